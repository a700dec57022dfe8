package com.fennoto.cjs.trade.rsaservice;

/**
 * 交易行情连接信息接口
 *
 */
public interface TradeNetInfoListener {
	
	/**
	 * 交易连接成功 
	 */
	public void onTradeConnected();
	
	/**
	 * 交易连接断开 
	 */
	public void onTradeDisconnected();
	
    /**
     * 交易连接中断
     */
    public void onTradeInterrupted();
    
    /**
     * 正在连接交易  
     */
    public void onTradeConnecting();
    
    /**
     *交易正在关闭
     */
    public void onTradeDisconnecting();
    
    /**
     * 交易连接超时
     */
    public void onTradeConnectTimeout();
    
    /**
     *交易连接错误 
     */
    public void onTradeConnectFailed();

}
