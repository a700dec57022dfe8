/*
 * Builds the trade server list shared through GlobalUtil.tradeServerList for the broker set in
 * GlobalUtil.currBrokerKey and currBrokerPrefix, which getClassName assigns and every
 * resource-name lookup depends on. parserServerList downloads a server description, splits it into
 * "cms_server_" blocks and stores new ip/port pairs in the trade_servers table. When no content
 * arrives, it fills the list from the broker's resource array instead. initServerInfo creates that
 * table if needed and loads it into the shared list, or falls back to the same resource array when
 * the table is empty.
 */
package com.fennoto.pub;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.DBProvider;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.HttpConn;

public class InitInfo extends BaseActivity {
	/**
	 * Reset to 0 at the end of every parserServerList call.
	 */
	protected int serverIndex;
	/**
	 * Holds "ip:port" of the most recently parsed cms_server_ block; each block overwrites it.
	 */
	protected String ipAddPort;
	public void parserServerList(DBProvider DatabaseProvider,Resources res,
			Context ctx) {
		String tradeServerUpdateURL;
		// GlobalUtil.ISUAT selects the "_uat" URL resource, otherwise the production one, both
		// under the current broker prefix.
		if (GlobalUtil.ISUAT) {
			tradeServerUpdateURL = res.getString(GlobalUtil.getResourcesID(res,GlobalUtil.currBrokerPrefix+"trade_server_update_url_uat","string"));
		}else{
			tradeServerUpdateURL = res.getString(GlobalUtil.getResourcesID(res,GlobalUtil.currBrokerPrefix+"trade_server_update_url","string"));
		}

		HttpConn conn = new HttpConn();
		String content = conn.getInput(tradeServerUpdateURL);
		try{
			// Takes the downloaded characters back as ISO-8859-1 bytes and decodes them as GBK,
			// then lowercases the text so the lowercase markers and property names below match;
			// any exception is swallowed and the text stays as it was.
			content = new String(content.getBytes("ISO-8859-1"), "GBK");
			content = content.toLowerCase();
		}catch(Exception ee){
		}
		String sql;
		// The table is emptied before parsing, so after this call it holds only servers from this
		// download, or nothing if the download failed.
		DatabaseProvider.execSQL("delete from trade_servers");
		if (content != null) {
			String key;
			String serverName, serverPort, serverIp;
			String sLine;
			// Each block runs from just after one marker to the next marker or the end of the
			// text; "cms_server_a ... cms_server_b ..." yields two blocks, the second taking the
			// rest of the content.
			int index = content.indexOf("cms_server_");
			while (index > -1) {
				index += "cms_server_".length();
				int next = content.indexOf("cms_server_", index);
				if (next > index) {
					sLine = content.substring(index, next);
					index = next;
				} else {
					sLine = content.substring(index);
					index = -1;
				}
				sLine = StringUtil.delBlank(sLine);
				key = getProperty(sLine, "key");
				
				serverName = getProperty(sLine, "servername");
				serverIp = getProperty(sLine, "serverip");
				serverPort = getProperty(sLine, "serverport");
				// A missing or blank port is stored as "80".
				if (serverPort == null || "".equals(serverPort.trim()))
					serverPort = "80";
				
				getIpAddPort(serverIp, serverPort);
							
				// A pair already present is skipped, so for a duplicate ip and port within one
				// download the first block's key and name are kept; all values are quoted with
				// sqlEscapeString.
				sql = "select servername,serverip,serverport from trade_servers where serverip="
						+ DatabaseUtils.sqlEscapeString(serverIp) + " and serverport="
						+ DatabaseUtils.sqlEscapeString(serverPort);
				Cursor c = DatabaseProvider.query(sql, null);
				if (c == null || c.getCount() == 0) {
					sql = "insert into trade_servers(serverkey,servername,serverip,serverport) values("
							+ DatabaseUtils.sqlEscapeString(key) + ", "
							+ DatabaseUtils.sqlEscapeString(serverName)
							+ ","
							+ DatabaseUtils.sqlEscapeString(serverIp)
							+ ","
							+ DatabaseUtils.sqlEscapeString(serverPort) + ");";
					DatabaseProvider.execSQL(sql);
				}
				c.close();
			}
			
			//parse cms_hk_server
			
			if ("TFS".equalsIgnoreCase(GlobalUtil.currBrokerKey)) {
			// Only for broker key TFS: "cms_hk_server_" blocks are split the same way, and each
			// one overwrites the saved HK service string "ip|port|name", so the last block wins.
			index = content.indexOf("cms_hk_server_");
			while (index > -1) {
				index += "cms_hk_server_".length();
				int next = content.indexOf("cms_hk_server_", index);
				if (next > index) {
					sLine = content.substring(index, next);
					index = next;
				} else {
					sLine = content.substring(index);
					index = -1;
				}
				sLine = StringUtil.delBlank(sLine);
				
				key = getProperty(sLine, "key");
				serverName = getProperty(sLine, "servername");
				serverIp = getProperty(sLine, "serverip");
				serverPort = getProperty(sLine, "serverport");
				GlobalUtil.mSharePreferenceUtil.setHKService(serverIp + "|"
						+ serverPort+"|"+serverName);
			}
			}
		} else {
			//if get the server list from server failue,so use local server list
			GlobalUtil.tradeServerList.clear();
			// Resource entries have the form "ip|port|name"; "host|8002|Main" gives ip "host",
			// port 8002, name "Main", with 7709 passed to NumberUtil.getInt as the default port.
			CharSequence[] tradeServerValues;
			if (GlobalUtil.ISUAT) {
				tradeServerValues = res.getStringArray(GlobalUtil.getResourcesID(res,GlobalUtil.currBrokerPrefix+"trade_serverlist_uat","array"));
			}else{
				tradeServerValues = res.getStringArray(GlobalUtil.getResourcesID(res,GlobalUtil.currBrokerPrefix+"trade_serverlist","array"));				
			}
			GlobalUtil.tradeServerList.clear();
			ServerInfo serverInfo;
			for (int i = 0; i < tradeServerValues.length; i++) {
				serverInfo = new ServerInfo();
				String info = tradeServerValues[i].toString();
				int first = info.indexOf("|");
				serverInfo.serverIp = info.substring(0, first);
				int second = info.indexOf("|", first + 1);
				serverInfo.serverPort = NumberUtil.getInt(
						info.substring(first + 1, second), 7709, 10);
				serverInfo.serverName = info.substring(second + 1);
				// For broker CPY in traditional Chinese, the display name goes through
				// GlobalUtil.getFantiCPY.
				if ("CPY".equals(GlobalUtil.currBrokerKey) && GlobalUtil.language == GlobalUtil.TRADITIONAL_CHINESE) {
				serverInfo.serverName = GlobalUtil.getFantiCPY(serverInfo.serverName);
				}
				GlobalUtil.tradeServerList.add(serverInfo);
			}
		}
		
		serverIndex = 0;
	}
	
	/**
	 * Clears the shared list first so repeated calls do not append duplicates.
	 */
	public void initServerInfo(DBProvider DatabaseProvider,Resources res) {
		GlobalUtil.tradeServerList.clear();
		// Creating the table if missing lets the select below work on first run, before any
		// download has stored servers.
		String sql = "create table if not exists trade_servers(sid integer primary key autoincrement,serverkey varchar(15),servername varchar(100),serverip varchar(20),serverport int);";
		DatabaseProvider.execSQL(sql);

		// Ordering by sid keeps the servers in insertion order, which is download order.
		sql = "select sid,servername,serverip,serverport from trade_servers order by sid";
		ServerInfo serverInfo;
		Cursor c = DatabaseProvider.query(sql, null);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			int count = c.getCount();
			for (int i = 0; i < count; i++) {
				serverInfo = new ServerInfo();
				serverInfo.serverName = c.getString(1);
				if ("CPY".equals(GlobalUtil.currBrokerKey) && GlobalUtil.language == GlobalUtil.TRADITIONAL_CHINESE) {
					serverInfo.serverName = GlobalUtil.getFantiCPY(serverInfo.serverName);
					}
				serverInfo.serverIp = c.getString(2);
				serverInfo.serverPort = c.getInt(3);
				GlobalUtil.tradeServerList.add(serverInfo);
				c.moveToNext();
			}
		} else {
			CharSequence[] tradeServerValues;
			if (GlobalUtil.ISUAT) {
				tradeServerValues = res.getStringArray(GlobalUtil.getResourcesID(res,GlobalUtil.currBrokerPrefix+"trade_serverlist_uat","array"));
			}else{
				tradeServerValues = res.getStringArray(GlobalUtil.getResourcesID(res,GlobalUtil.currBrokerPrefix+"trade_serverlist","array"));				
			}

			for (int i = 0; i < tradeServerValues.length; i++) {
				serverInfo = new ServerInfo();
				String info = tradeServerValues[i].toString();
				int first = info.indexOf("|");
				serverInfo.serverIp = info.substring(0, first);
				int second = info.indexOf("|", first + 1);
				serverInfo.serverPort = NumberUtil.getInt(
						info.substring(first + 1, second), 7709, 10);
				serverInfo.serverName = info.substring(second + 1);
				if ("CPY".equals(GlobalUtil.currBrokerKey) && GlobalUtil.language == GlobalUtil.TRADITIONAL_CHINESE) {
					serverInfo.serverName = GlobalUtil.getFantiCPY(serverInfo.serverName);
					}
				GlobalUtil.tradeServerList.add(serverInfo);
			}
		}
		c.close();
	}
	/**
	 * get the last broker that selected by user,return the broker index in spinner
	 * @param tradeBrokerValues
	 * @param DatabaseProvider
	 * @return broker index
	 */
	public int getBrokerIndex(CharSequence[] tradeBrokerValues, DBProvider DatabaseProvider) {
		// Stays 0 when no selection is saved or the saved code is not in the array.
		int brokerIndex = 0;
		String brokerCode = null;
		String sql;
		// Only the first row of trade_brokers_selection is read.
		sql = "select brokercode from trade_brokers_selection limit 1";
		Cursor c = DatabaseProvider.query(sql, null);
		if (c != null && c.getCount() > 0) {
			if (c.moveToNext()) {
				brokerCode = c.getString(0);
			}
		}
		c.close();
		if (brokerCode != null) {
			for (int i = 0; i < tradeBrokerValues.length; i++) {
				// String.equals matches an element only when it is a String with the same text,
				// compared case-sensitively.
				if (brokerCode.equals(tradeBrokerValues[i])) {
					brokerIndex = i;
					break;
				}
			}
		}
		return brokerIndex;
	}
	
	/**
	 * get the real class name that used at login
	 * @param className
	 * @param res
	 * @return the login class name
	 */
	public String getClassName(String className,Resources res){
		// An empty name falls back to TSCI; otherwise "CPY" becomes prefix "cpy_", so the login
		// class is read from resource "cpy_trade_loginclassname".
		if (className.equals("")) {
			GlobalUtil.currBrokerKey = "TSCI";
			GlobalUtil.currBrokerPrefix = "tsci_";
		} else {
			GlobalUtil.currBrokerKey = className;
			GlobalUtil.currBrokerPrefix = className.toLowerCase() + "_";
		}
		GlobalUtil.tradeLoginClassName = res.getString(GlobalUtil
				.getResourcesID(res, GlobalUtil.currBrokerPrefix
						+ "trade_loginclassname", "string"));
		return GlobalUtil.tradeLoginClassName;
	}
	
	private void getIpAddPort(String serverIp, String serverPort) {
		StringBuilder ipAddPortBuilder = new StringBuilder();

		ipAddPortBuilder.append(serverIp).append(":").append(serverPort);
		ipAddPort = ipAddPortBuilder.toString();
	}
	/**
	 * Walks sData line by line on CRLF and returns the text after the first "name=" found, trimmed
	 * and with one surrounding pair of double quotes removed; servername="Main" yields Main, and
	 * an absent name yields "".
	 */
	private String getProperty(String sData, String sProName) {
		String sLine;
		String sResult = "";
		String sTempName = sProName + "=";
		int x = sData.indexOf("\r\n");
		if (sData.length() > 1 && !sData.endsWith("\r\n"))
			sData += "\r\n";
		while (x > -1) {
			sLine = sData.substring(0, x);
			int p = sLine.indexOf(sTempName);
			if (p > -1) {
				sResult = sLine.substring(p + sTempName.length()).trim();
				if (sResult.startsWith("\"") && sResult.endsWith("\"")
						&& sResult.length() > 1)
					sResult = sResult.substring(1, sResult.length() - 1);
				break;
			}
			sData = sData.substring(x + 2);
			x = sData.indexOf("\r\n");
		}

		return sResult;
	}
	
	/**
	 * For each of the first length codes, looks up a drawable named by the lowercased code, with a
	 * blank code mapped to "tsci"; length must not exceed the array size.
	 */
	public int[] getSpinnerIcon(int length,CharSequence[] tradeBrokerValues,Resources res) {
		String logoName;
		int[] resIds = new int[length];
		for(int i=0;i<length;i++) {
			logoName = (String) tradeBrokerValues[i];
			if (logoName.trim().equals("")) {
				logoName = "TSCI";
			}
			logoName = logoName.toLowerCase();
			resIds[i] = GlobalUtil.getResourcesID(res, 
					logoName, "drawable");
		}
		return resIds;
		
	}
}
