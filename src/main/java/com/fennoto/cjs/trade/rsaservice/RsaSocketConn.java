package com.fennoto.cjs.trade.rsaservice;

import com.fennoto.common.market.exception.ConnectionException;
import com.fennoto.common.market.service.GlobalUtil;
import com.fennoto.common.market.service.SocketConn;

/**
 * The trade server connection: SocketConn's queue and framing on GlobalUtil.tradeServerList, each
 * frame body going to RSADataServiceImpl.receiveResponse. It never replays the market login; a
 * closed trade connection stays closed until the trade login makes a new one.
 */
public class RsaSocketConn extends SocketConn {

	private RSADataServiceImpl listener;

	public RsaSocketConn(int type, int serverIndex, RSADataServiceImpl l) throws ConnectionException {
		super(type, serverIndex, GlobalUtil.tradeServerList);
		listener = l;
	}

	@Override
	protected void deliver(byte[] body) {
		listener.receiveResponse(body);
	}

	@Override
	protected void openSocket() {
	}
}
