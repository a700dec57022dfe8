package com.fennoto.common.market;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 券商信息: the brokers offered at login, in the order they were first put, with their simplified
 * (1) and traditional (2) Chinese names and their icon bytes.
 */
public class BrokersInfoMap {
	private List<String> brokersCodeList = new ArrayList<String>();
	private Map<String, String> chsNames = new HashMap<String, String>();
	private Map<String, String> chtNames = new HashMap<String, String>();
	private Map<String, byte[]> icons = new HashMap<String, byte[]>();

	private void addCode(String code) {
		if (!brokersCodeList.contains(code)) {
			brokersCodeList.add(code);
		}
	}

	public void putName(String code, String name, int lang) {
		addCode(code);
		(lang == GlobalUtil.SIMPLE_CHINESE ? chsNames : chtNames).put(code, name);
	}

	public void putIcon(String code, byte[] icon) {
		addCode(code);
		icons.put(code, icon);
	}

	public byte[] getIcon(String code) {
		return icons.get(code);
	}

	public String getName(String code, int lang) {
		return (lang == GlobalUtil.SIMPLE_CHINESE ? chsNames : chtNames).get(code);
	}

	/** The name in the current language; English, which has no name of its own, and a missing name fall back to the other one. */
	public String getName(String code) {
		int lang = GlobalUtil.language == GlobalUtil.SIMPLE_CHINESE ? GlobalUtil.SIMPLE_CHINESE : GlobalUtil.TRADITIONAL_CHINESE;
		String name = getName(code, lang);
		return name != null ? name : getName(code, GlobalUtil.SIMPLE_CHINESE + GlobalUtil.TRADITIONAL_CHINESE - lang);
	}

	public List getBrokersCodeList() {
		return brokersCodeList;
	}
}
