package com.fennoto.common.market;

import org.junit.Test;

/**
 * The README's start: `mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false` starts the stand-ins,
 * runs StartActivity through the first-run dialogs, logs in on the delayed server and prints the main menu.
 * Its name is outside surefire's default includes, so `mvn test` skips it.
 */
public class AppStart extends AppTest {

	@Test
	public void start() {
		MainActivity main = loginDelayed();
		System.out.println("Main menu (" + main.getString(com.velverio.cjs.R.string.app_name) + ", delayed service):");
		for (String entry : menuEntries(main)) System.out.println("  " + entry);
	}
}
