package com.fennoto.common.market;

import java.util.HashMap;
import java.util.Map;

/**
 * 经纪商名称缓存: broker short and full names by broker code, filled from the server's replies. A code
 * counts as requested once its name is held, so it is not asked for again.
 */
public class BrokersMap {
	private static BrokersMap instance;
	private Map<Integer, String> simpleNames = new HashMap<Integer, String>();
	private Map<Integer, String> fullNames = new HashMap<Integer, String>();

	public static synchronized BrokersMap getInstance() {
		if (instance == null) {
			instance = new BrokersMap();
		}
		return instance;
	}

	public synchronized void putSimpleName(int code, String name) {
		simpleNames.put(code, name);
	}

	public synchronized void putFullName(int code, String name) {
		fullNames.put(code, name);
	}

	public synchronized boolean isSimpleRequested(int code) {
		return simpleNames.containsKey(code);
	}

	public synchronized boolean isFullRequested(int code) {
		return fullNames.containsKey(code);
	}

	public synchronized String getSimpleName(int code) {
		return simpleNames.get(code);
	}

	public synchronized String getFullName(int code) {
		return fullNames.get(code);
	}
}
