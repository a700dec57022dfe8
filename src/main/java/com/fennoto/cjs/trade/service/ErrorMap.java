/*
 * Maps trade error codes, given as numeric strings such as "-107", to readable messages in
 * simplified or traditional Chinese. One shared instance holds two HashMaps, one per script, and
 * each is built the first time it is needed. getErrorMsg picks the script from GlobalUtil.language
 * and fills that table through initErrorMap if it is still null. It then looks the code up;
 * initErrorMap reads the same global again to choose which table to build.
 */
package com.fennoto.cjs.trade.service;

import com.fennoto.common.market.service.GlobalUtil;

import java.util.HashMap;
import java.util.Map;

public class ErrorMap {
	
	/**
	 * The single shared instance, created on the first getInstance call and returned by every
	 * later call.
	 */
	private static ErrorMap errorMap;
	
	/**
	 * Each table stays null until a lookup in its script needs it, so a script that is never
	 * looked up is never built.
	 */
	private Map<String, String> errorMap_zh_CN = null;
	private Map<String, String> errorMap_zh_TW = null;
	
	private ErrorMap(){}
	
	/**
	 * The first call builds the instance and later calls get the same object, so its tables
	 * persist for the life of the class.
	 */
	public static ErrorMap getInstance(){
		if(errorMap == null)
			errorMap = new ErrorMap();
		
		return errorMap;
	}
	
	/**
	 * Returns the message for errCode in the current language, or null when the code is not a key,
	 * because HashMap.get returns null for absent keys. Keys are exact strings, so "-107" matches
	 * but "107" or " -107" does not.
	 */
	public String getErrorMsg(String errCode){
		int syslang = GlobalUtil.language;
		String errMsg = "";
		// Language 0 or 1 selects simplified Chinese; every other value, such as 2, falls to the
		// traditional table.
		switch (syslang) {
		case 0: case 1:
			if(this.errorMap_zh_CN == null)
				this.initErrorMap(1);
			errMsg = this.errorMap_zh_CN.get(errCode);
			break;
		// Example: with GlobalUtil.language at 2, the traditional table is built on first use, and
		// "-107" then yields its insufficient-funds text.
		default:
			if(this.errorMap_zh_TW == null)
				this.initErrorMap(2);
			errMsg = this.errorMap_zh_TW.get(errCode);
			break;
		}
		return errMsg;
	}
	
	/**
	 * Fills the table for the script chosen by GlobalUtil.language with a fixed set of codes; each
	 * call replaces that table with a fresh map.
	 */
	private void initErrorMap(int language){
		
		switch (GlobalUtil.language) {
		case 0: case 1:
			// Both branches register the same codes, so a new error code must be added to each
			// table to be found in both languages.
			this.errorMap_zh_CN = new HashMap<String, String>();
			this.errorMap_zh_CN.put("-1", "未知错误");
			this.errorMap_zh_CN.put("-2", "账户被锁定");
			this.errorMap_zh_CN.put("-3", "无效密码");
			this.errorMap_zh_CN.put("-4", "没找到账户");
			this.errorMap_zh_CN.put("-5", "连接服务器错误");
			this.errorMap_zh_CN.put("-6", "无效登录状态");
			this.errorMap_zh_CN.put("-7", "会话id超时无效");
			this.errorMap_zh_CN.put("-8", "重复登录被踢出");
			this.errorMap_zh_CN.put("-60", "交易服务器未连接");
			this.errorMap_zh_CN.put("-61", "交易服务器未连接");
			this.errorMap_zh_CN.put("-62", "打包错误");
			this.errorMap_zh_CN.put("-63", "发送数据错误");
			this.errorMap_zh_CN.put("-64", "等待应答超时");
			this.errorMap_zh_CN.put("-65", "指缓存中没有数据");
			this.errorMap_zh_CN.put("-66", "传递参数错误");
			this.errorMap_zh_CN.put("-67", "内存不足，申请空间失败");
			this.errorMap_zh_CN.put("-68", "创建trade id失败");
			this.errorMap_zh_CN.put("-69", "没交易会话");
			this.errorMap_zh_CN.put("-70", "没调用play");
			// Several codes share a message: -1, -71 and -101 all read as unknown error, and -60
			// and -61 both give the trade-server-not-connected text.
			this.errorMap_zh_CN.put("-71", "未知错误");
			this.errorMap_zh_CN.put("-72", "用户名和会话id不匹配");
			this.errorMap_zh_CN.put("-101", "未知错误");
			this.errorMap_zh_CN.put("-102", "股票代码为空");
			this.errorMap_zh_CN.put("-103", "单数量不能为0");
			this.errorMap_zh_CN.put("-104", "获取报价失败");
			this.errorMap_zh_CN.put("-105", "订单价格不能为0");
			this.errorMap_zh_CN.put("-106", "交易密码错误");
			this.errorMap_zh_CN.put("-107", "资金不够");
			this.errorMap_zh_CN.put("-108", "持有股不够");
			this.errorMap_zh_CN.put("-109", "未找到订单");
			this.errorMap_zh_CN.put("-110", "单数量不合法");
			this.errorMap_zh_CN.put("-111", "未找到持有股票");
			this.errorMap_zh_CN.put("-112", "订单已完成");
			this.errorMap_zh_CN.put("-113", "订单被拒绝，已收市");
			this.errorMap_zh_CN.put("-114", "获取证券类型失败");
			this.errorMap_zh_CN.put("-115", "本账户不能进行此类证券类型的交易,请确认您当前的账户类型（股票账户/窝轮账户）");
			this.errorMap_zh_CN.put("-116", "下单失败");
			this.errorMap_zh_CN.put("-130", "订单ID不存在");
			this.errorMap_zh_CN.put("-131", "账户ID不存在");
			this.errorMap_zh_CN.put("-209", "修改密码信息错误");
			this.errorMap_zh_CN.put("-208", "下单信息错误");
			this.errorMap_zh_CN.put("-207", "后台服务器不可用");
			this.errorMap_zh_CN.put("-206", "未能支持的软件类型");
			this.errorMap_zh_CN.put("-205", "通讯协议版本不能匹配");
			this.errorMap_zh_CN.put("-204", "交易密码错误");
			this.errorMap_zh_CN.put("-203", "修改密码失败");
			this.errorMap_zh_CN.put("-202", "因为重复登录被踢出");
			this.errorMap_zh_CN.put("-201", "初始化错误");
			this.errorMap_zh_CN.put("-32", "没有数据");
			// -8888 and -9999 give date-range messages for queries: the start time must be before
			// the end time, and only one month of data may be queried while the market is open.
			this.errorMap_zh_CN.put("-8888", "开始时间必须小于结束时间");
			this.errorMap_zh_CN.put("-9999", "开市期间只允许查询一个月内数据");
			break;
		default:
			this.errorMap_zh_TW = new HashMap<String, String>();
			this.errorMap_zh_TW.put("-1", "未知錯誤");
			this.errorMap_zh_TW.put("-2", "賬戶被鎖定");
			this.errorMap_zh_TW.put("-3", "無效密碼");
			this.errorMap_zh_TW.put("-4", "沒找到賬戶");
			this.errorMap_zh_TW.put("-5", "連接服務器錯誤");
			this.errorMap_zh_TW.put("-6", "無效登錄狀態");
			this.errorMap_zh_TW.put("-7", "會話id超時無效");
			this.errorMap_zh_TW.put("-8", "重復登錄被踢出");
			this.errorMap_zh_TW.put("-60", "交易服務器未連接");
			this.errorMap_zh_TW.put("-61", "交易服務器未連接");
			this.errorMap_zh_TW.put("-62", "打包錯誤");
			this.errorMap_zh_TW.put("-63", "發送數據錯誤");
			this.errorMap_zh_TW.put("-64", "等待應答超時");
			this.errorMap_zh_TW.put("-65", "指緩存中沒有數據");
			this.errorMap_zh_TW.put("-66", "傳遞參數錯誤");
			this.errorMap_zh_TW.put("-67", "內存不足，申請空間失敗");
			this.errorMap_zh_TW.put("-68", "創建trade id失敗");
			this.errorMap_zh_TW.put("-69", "沒交易會話");
			this.errorMap_zh_TW.put("-70", "沒調用play");
			this.errorMap_zh_TW.put("-71", "未知錯誤");
			this.errorMap_zh_TW.put("-72", "用戶名和會話id不匹配");
			this.errorMap_zh_TW.put("-101", "未知錯誤");
			this.errorMap_zh_TW.put("-102", "股票代碼為空");
			this.errorMap_zh_TW.put("-103", "單數量不能為0");
			this.errorMap_zh_TW.put("-104", "獲取報價失敗");
			this.errorMap_zh_TW.put("-105", "訂單價格不能為0");
			this.errorMap_zh_TW.put("-106", "交易密碼錯誤");
			this.errorMap_zh_TW.put("-107", "資金不夠");
			this.errorMap_zh_TW.put("-108", "持有股不夠");
			this.errorMap_zh_TW.put("-109", "未找到訂單");
			this.errorMap_zh_TW.put("-110", "單數量不合法");
			this.errorMap_zh_TW.put("-111", "未找到持有股票");
			this.errorMap_zh_TW.put("-112", "訂單已完成");
			this.errorMap_zh_TW.put("-113", "訂單被拒絕，已收市");
			this.errorMap_zh_TW.put("-114", "獲取證券類型失敗");
			this.errorMap_zh_TW.put("-115", "本賬戶不能進行此類證券類型的交易,請確認您當前的賬戶類型（股票賬戶/窩輪賬戶）");
			this.errorMap_zh_TW.put("-116", "下單失敗");
			this.errorMap_zh_TW.put("-130", "訂單ID不存在");
			this.errorMap_zh_TW.put("-131", "賬戶ID不存在");
			this.errorMap_zh_TW.put("-209", "修改密碼信息錯誤");
			this.errorMap_zh_TW.put("-208", "下單信息錯誤");
			this.errorMap_zh_TW.put("-207", "後臺服務器不可用");
			this.errorMap_zh_TW.put("-206", "未能支持的軟件類型");
			this.errorMap_zh_TW.put("-205", "通訊協議版本不能匹配");
			this.errorMap_zh_TW.put("-204", "交易密碼錯誤");
			this.errorMap_zh_TW.put("-203", "修改密碼失敗");
			this.errorMap_zh_TW.put("-202", "因為重復登錄被踢出");
			this.errorMap_zh_TW.put("-201", "初始化錯誤");
			this.errorMap_zh_TW.put("-32", "沒有數據");
			this.errorMap_zh_TW.put("-8888", "開始時間必須小於結束時間");
			this.errorMap_zh_TW.put("-9999", "開市期間只允許查詢一個月內數據");
			break;
		}
	}

}
