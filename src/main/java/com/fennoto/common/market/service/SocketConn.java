package com.fennoto.common.market.service;

import android.util.Log;

import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.exception.ConnectionException;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.service.GlobalUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Vector;

/**
 * One client connection to the server at index. TEMPORARY connections write a queued request
 * and then read one reply per entry. PERMANENT ones write from a separate thread and keep reading
 * on this one.
 */
public class SocketConn implements Runnable {
	
	/** 临时 */
	public static final int TEMPORARY = 0;
	/** 永久 */
	public static final int PERMANENT = 1;
	/** 连接状态 */
	public boolean isConnected = false;
	private DataService listener;
	private List<ServerInfo> servers;
	public Socket socket;
	private Vector<byte[]> dataVector;
	private int index;
	/** 连接类型*/
	private int type;
	private OutputStream os;
	private InputStream is;
	private Thread netThread = null;
	/**
	 * A read blocking longer than 30 s throws an IOException that receive() ignores. Any other
	 * IOException or the end of the stream closes the connection; NetInfoBroadcast replays the login.
	 */
	private static final int readTimeout = 30 * 1000;
	
	/**
	 * On failure isConnected stays false and ConnectionException is thrown.
	 */
	public SocketConn(int conn_type, int index, final DataService listener) throws ConnectionException {
		this(conn_type, index, GlobalUtil.serverList);
		this.listener = listener;
	}

	protected SocketConn(int conn_type, int index, List<ServerInfo> servers) throws ConnectionException {
		this.type = conn_type;
		this.index = index;
		this.servers = servers;
		if (dataVector == null) {
			dataVector = new Vector<byte[]>();
		}
		try {
			ServerInfo server = servers.get(index);
			socket = new Socket(server.serverIp, server.serverPort);
			socket.setSoTimeout(readTimeout);
			os = socket.getOutputStream();
			is = socket.getInputStream();
			isConnected = true;
		} catch (Exception e) {
			isConnected = false;
			Log.e("SocketConn", "SocketConn:" + e);
			throw new ConnectionException("" + e);
		}
	}

	public boolean isConnected() {
		return isConnected;
	}
	
	public Socket getSocket()
	{
		return socket;
	}
	
	public void setSocket(Socket s)
	{
		socket=s;
	}
	
	public void setType(int ty)
	{
		type=ty;
	}

	/**
	 * A reply starts with a 4-byte length that counts the header itself: 20 means 16 body bytes
	 * follow. Returns null for a length of 4 or less, or on any exception.
	 */
	public byte[] sendAndReceive(byte[] datas) {
		byte[] buf = null;
		try {
			os.write(datas);
			os.flush();
			GlobalUtil.totalSendFlow += datas.length;
			byte[] b = readBody(is, 4);
			int len = NumberUtil.byteArrayToInt(b, 0, b.length);
			if (len > 4) {
				buf = readBody(is, len - 4);
				GlobalUtil.totalReceiveFlow += len;
			}
		} catch (Exception e) {
			Log.e("SocketConn", "sendAndReceive:" + e);			
		}
		return buf;
	}

	/**
	 * The PERMANENT writer thread starts only when the queue was empty. The reader thread starts
	 * when netThread is null.
	 */
	public synchronized void send(byte[] datas) {
		if (dataVector.isEmpty()) {
			dataVector.add(datas);
			if (type == PERMANENT) {
				// 永久连接
				new Thread() {
					public void run() {
						while (true) {
							synchronized (SocketConn.this) {
								if (dataVector.isEmpty()) {
									return;
								}
							}
							send();
						}
					}
				}.start();
			}			
		} else {
			dataVector.add(datas);
		}
		if (netThread == null) {
			netThread = new Thread(this);
			netThread.start();
		}
	}

	/**
	 * The head entry is removed only after the write succeeds, so a failed request stays queued
	 * for the next attempt; once closeAll() has run, a failed write drops the queue.
	 */
	private void send() {
		byte[] datas = dataVector.elementAt(0);
		try {
			os.write(datas);
			os.flush();
			dataVector.removeElementAt(0);
			GlobalUtil.totalSendFlow += datas.length;
		} catch (Exception e) {
			Log.e("SocketConn", "send:" + e);
			if (!isConnected) {
				dataVector.clear();
			} else if (socket == null || socket.isClosed() || !socket.isConnected()) {
				closeAll();
				openSocket();
			}
		}
	}

	private void receive() {
		try {
			// A read may return fewer bytes than asked for; readBody repeats until all four header
			// bytes arrive or the stream ends.
			byte[] b = readBody(is, 4);
			if (b == null) {
				throw new EOFException();
			}
			int len = NumberUtil.byteArrayToInt(b, 0, b.length);
			if (len > 4) {
				len -= 4;

				// 读取完整的数据包体
				byte[] buf = readBody(is, len);
				if (buf == null) {
					throw new EOFException();
				}
				GlobalUtil.totalReceiveFlow += len + 4;
				deliver(buf);
			}
		} catch (IOException e) {
			Log.e("SocketConn", "receive:" + e);
			if (!(e instanceof SocketTimeoutException)) {
				closeAll();
			}
		}
	}

	protected void deliver(byte[] body) {
		listener.receiveResponse(body);
	}

	/**
	 * Reads exactly len bytes in pieces of at most 8192; 20000 bytes take at least three reads.
	 * Returns null if the stream ends first.
	 */
	private static byte[] readBody(InputStream in, int len) throws IOException {
		int chunkSize = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = len;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				return null;
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Replays the stored login. A state of 0 at reply offset 42 means success, and the session id
	 * is then copied from offset 46.
	 */
	protected void openSocket() {
		try {
			ServerInfo server = servers.get(index);
			socket = new Socket(server.serverIp, server.serverPort);
			socket.setSoTimeout(readTimeout);
			os = socket.getOutputStream();
			is = socket.getInputStream();
			isConnected = true;
			byte[] buf = sendAndReceive(GlobalUtil.userLoginInfo);
			int state = NumberUtil.byteArrayToInt(buf, 42, 4);
			if (state == 0) {
				NumberUtil.subArray(buf, GlobalUtil.sessionId, 46);
				GlobalUtil.loginSucc = 0;
			}
		} catch (Exception e) {
			Log.e("SocketConn", "openSocket:" + e);
		}
	}

	/**
	 * An exception from one close skips the remaining closes.
	 */
	public void closeAll() {
		isConnected = false;
		try {
			if (os != null) {
				os.close();
				os = null;
			}
			if (is != null) {
				is.close();
				is = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (Exception e) {
			Log.e("SocketConn", "closeAll:" + e);
		}
	}

	@Override
	public void run() {
		// 连接状态检查
		if (socket == null || socket.isClosed() || !socket.isConnected()) {
			closeAll();
			openSocket();
		}

		if (this.type == TEMPORARY) {
			// 临时连接
			while (true) {
				synchronized (this) {
					if (dataVector.isEmpty()) {
						// Cleared so the next send() starts a fresh worker thread.
						netThread = null;
						break;
					}
				}
				send();
				receive();
			}
		} else {
			// 长连接
			while (this.socket != null) {
				receive();
			}
		}
	}

}
