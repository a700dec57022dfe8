/*
 * Wraps the private preferences file "market_settings". Every setter writes one key and calls
 * commit(). Getters return "" for a code list that was never stored and 0 for a checksum that was
 * never stored.
 */
package com.fennoto.common.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The Stock Connect code lists with their checksums, and the HK service, kept across starts. */
public class SharePreferenceUtil {

	private final SharedPreferences sp;

	public SharePreferenceUtil(Context context) {
		sp = context.getSharedPreferences("market_settings", Context.MODE_PRIVATE);
	}

	public String getHGT() {
		return sp.getString("HGT", "");
	}

	public void setHGT(String codes) {
		// commit() writes to disk before it returns, unlike apply(), so it can block the calling
		// thread. The same holds for every setter below.
		sp.edit().putString("HGT", codes).commit();
	}

	public String getSGT() {
		return sp.getString("SGT", "");
	}

	public void setSGT(String codes) {
		sp.edit().putString("SGT", codes).commit();
	}

	public long getHGTChecksum() {
		return sp.getLong("HGTChecksum", 0);
	}

	public void setHGTChecksum(long checksum) {
		sp.edit().putLong("HGTChecksum", checksum).commit();
	}

	public long getSGTChecksum() {
		return sp.getLong("SGTChecksum", 0);
	}

	public void setSGTChecksum(long checksum) {
		sp.edit().putLong("SGTChecksum", checksum).commit();
	}

	public void setHKService(String service) {
		sp.edit().putString("HKService", service).commit();
	}
}
