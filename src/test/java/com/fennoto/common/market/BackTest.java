/*
 * Checks that back on a list screen starts the screen opened before it: IndexList and then
 * HistoryList are built after startApp, and back on HistoryList must start IndexList.
 */
package com.fennoto.common.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.Test;
import org.robolectric.Robolectric;

public class BackTest extends AppTest {

	@Test
	public void backReturnsToTheScreenOpenedBefore() {
		// startApp clears BaseActivity's screen stack, so only the two lists built here are on it.
		startApp();
		Robolectric.buildActivity(IndexList.class).setup();
		HistoryList history = Robolectric.buildActivity(HistoryList.class).setup().get();
		history.onBackPressed();
		Intent back = shadowOf(history).getNextStartedActivity();
		assertEquals(IndexList.class.getName(), back.getComponent().getClassName());
	}
}
