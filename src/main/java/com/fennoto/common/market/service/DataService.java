/*
 * Client side of a binary market-data protocol carried over a socket. It builds fixed-layout
 * request frames, sends them through a SocketConn, and decodes the replies and pushes that arrive
 * through receiveResponse. A request method stores its model object in the shared model field
 * before sending. receiveResponse picks a parser by the reply's protocol number, and most parsers
 * fill the model only if it has the expected type and is still at state 0, then set its state to
 * 1. run() polls model.state every 20 ms and posts message 0 to the handler once the model is
 * filled, has failed or has timed out, while push packets patch the model held by the current
 * screen and call back into that screen. Each login runs preLogin first, which replaces the
 * connection, and then stores the 33-byte session id in GlobalUtil for the frames that carry it.
 */
package com.fennoto.common.market.service;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import com.fennoto.common.common.util.Const;
import com.fennoto.common.common.util.LogUtil;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.BaseActivity;
import com.fennoto.common.market.BrokersMap;
import com.fennoto.common.market.DetailList;
import com.fennoto.common.market.DetailTrend;
import com.fennoto.common.market.ExitHandler;
import com.fennoto.common.market.KLineActivity;
import com.fennoto.common.market.PriceDetail;
import com.fennoto.common.market.TeletextActivity;
import com.fennoto.common.market.VersionHandler;
import com.fennoto.common.market.exception.ConnectionException;
import com.fennoto.common.market.model.Broker;
import com.fennoto.common.market.model.BrokerList;
import com.fennoto.common.market.model.IndexPriceChildren;
import com.fennoto.common.market.model.KLine;
import com.fennoto.common.market.model.KLineChildren;
import com.fennoto.common.market.model.MainModel;
import com.fennoto.common.market.model.MultiStock;
import com.fennoto.common.market.model.MultiStockChildren;
import com.fennoto.common.market.model.NewsCategory;
import com.fennoto.common.market.model.NewsCategoryChildren;
import com.fennoto.common.market.model.NewsDetail;
import com.fennoto.common.market.model.NewsList;
import com.fennoto.common.market.model.NewsListChildren;
import com.fennoto.common.market.model.NewsMine;
import com.fennoto.common.market.model.Rank;
import com.fennoto.common.market.model.RankChildren;
import com.fennoto.common.market.model.SectionDetail;
import com.fennoto.common.market.model.ServerInfo;
import com.fennoto.common.market.model.StockCode;
import com.fennoto.common.market.model.StockCodeChildren;
import com.fennoto.common.market.model.StockInfo;
import com.fennoto.common.market.model.StockPrice;
import com.fennoto.common.market.model.StockPriceChildren;
import com.fennoto.common.market.model.StockSection;
import com.fennoto.common.market.model.StockSectionChildren;
import com.fennoto.common.market.model.TimerGraphics;
import com.fennoto.common.market.model.TimerGraphicsChildren;
import com.fennoto.common.market.model.Trade;
import com.fennoto.common.market.model.TradeChildren;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

/**
 * Reached through the static dataService field. Every request, parser and push method reads and
 * writes the same conn, model and currActivity fields, and pushHGTorSGT is the only method
 * declared synchronized.
 */
public class DataService implements Runnable {
    /**
     * Single instance created by getInstance; it stays null until the first call.
     */
    public static DataService dataService = null;
    /**
     * Last frame built by sendProperties. clickPriceLogin writes these bytes on its own socket
     * after its login succeeds, so sendProperties has to have run before any click-price request
     * that gets that far.
     */
    private byte[] propertiesDatas;
    /**
     * Passed to the SocketConn constructor in preLogin. Changing it through getInstance takes
     * effect only at the next login, when preLogin builds a new connection.
     */
    private int index;
    public static final int BROKER_COUNT_PER_TIME = 40;
    /**
     * Wall-clock milliseconds of the last packet handed to receiveResponse. It is set before any
     * validation, so even a packet that is then dropped updates it.
     */
    public long activeTime;
    /**
     * The market connection. preLogin closes and replaces it on every login, and the request
     * methods send on it only when it is non-null and connected.
     */
    public SocketConn conn = null;
    /**
     * Wait counter for run(). It is reset to 0 when run starts and raised by 2 on each 20 ms pass.
     */
    public int timer = 0;
    /**
     * Screen that push packets update. receiveResponse refreshes it from
     * BaseActivity.getCurrentActivity before each push dispatch, and requestItemChannel clears it
     * when action is 0.
     */
    public Activity currActivity;
    /**
     * Receives message 0 from run() and from the trade-screen branches of the push parsers. Those
     * branches use it directly, so a handler must be set before a trade screen receives quotes.
     */
    private Handler handler = null;
    /**
     * Request currently waiting for a reply. Request methods replace it unless
     * GlobalUtil.modelLock is set, reply parsers check its type and state before filling it, and
     * run() waits on its state.
     */
    public MainModel model;



    /**
     * Private, so instances come only from getInstance.
     */
    private DataService(int index) {
        this.index = index;
    }

    /**
     * Returns the shared instance and creates it on the first call. A later call with a different
     * index only updates the field, and the live connection keeps the index it was built with
     * until preLogin runs again.
     */
    public static DataService getInstance(int index) {
        if (dataService == null) {
            dataService = new DataService(index);
        } else {
            if (dataService.index != index) {
                dataService.index = index;
            }
        }
        return dataService;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 登录
     */
    public int login(String userId, String pwd, String ip) {
        // Returns 0 on success. It returns preLogin's nonzero code if the handshake fails, the
        // server's code if the server rejects the login, and 1 when no reply arrives or anything
        // throws. On success the session id is stored in GlobalUtil and the connection is switched
        // to PERMANENT.
        int succ = 0;

        try {
            String terminalType = "Mobile";

            // preLogin closes any current connection and opens a new one, so each login starts on
            // a fresh socket. A nonzero result from it is returned unchanged.
            succ = preLogin();

            if (succ != 0) {
                return succ;
            }

            // The frame is kept in GlobalUtil.userLoginInfo as well as sent. The 86 bytes are laid
            // out as: length 0-3, protocol 4-5, terminal type 6-15, version double 16-23, user id
            // 24-43, password 44-63, language 64-65 and client address 66-85.
            GlobalUtil.userLoginInfo = new byte[86];

            // The length field holds the whole frame size, 86, which matches the array allocated
            // above.
            byte[] lenData = NumberUtil.intToByteArray(86, 4);
            // The protocol is the only difference from loginTrade (15074) and loginGroup (15073);
            // the rest of the frame is identical.
            byte[] protocalData = NumberUtil.intToByteArray(15002, 2);
            byte[] utData = NumberUtil.fillBytesByZero(terminalType.getBytes(), 10);
            byte[] versionData = NumberUtil.doubleToByte(0.01);
            byte[] idData = NumberUtil.reverseBytes(NumberUtil.fillBytesByZero(userId.getBytes(), 20));
            byte[] pwdData = NumberUtil.reverseBytes(NumberUtil.fillBytesByZero(pwd.getBytes(), 20));
            byte[] lanData = NumberUtil.intToByteArray(GlobalUtil.language, 2);
            byte[] ipData = NumberUtil.fillBytesByZero(ip.getBytes(), 20);

            NumberUtil.arrayCopy(lenData, GlobalUtil.userLoginInfo, 0);
            NumberUtil.arrayCopy(protocalData, GlobalUtil.userLoginInfo, 4);
            NumberUtil.arrayCopy(utData, GlobalUtil.userLoginInfo, 6);
            NumberUtil.arrayCopy(versionData, GlobalUtil.userLoginInfo, 16);
            NumberUtil.arrayCopy(idData, GlobalUtil.userLoginInfo, 24);
            NumberUtil.arrayCopy(pwdData, GlobalUtil.userLoginInfo, 44);
            NumberUtil.arrayCopy(lanData, GlobalUtil.userLoginInfo, 64);
            NumberUtil.arrayCopy(ipData, GlobalUtil.userLoginInfo, 66);
            // loginSucc is set to -1 and the session buffer is replaced before sending. A failed
            // or thrown login therefore leaves the client marked as logged out with an empty
            // 33-byte session.
            GlobalUtil.loginSucc = -1;
            GlobalUtil.sessionId = new byte[33];
            // The reply comes back as the return value and is decoded here, not through
            // receiveResponse's dispatch.
            byte[] buf = conn.sendAndReceive(GlobalUtil.userLoginInfo);
            if (buf != null) {
                // In the reply the result code sits at offset 42 and the 33-byte session id starts
                // at 46. A result of 0 means the login was accepted.
                succ = NumberUtil.byteArrayToInt(buf, 42, 4);
                if (succ == 0) {
                    NumberUtil.subArray(buf, GlobalUtil.sessionId, 46);
                    GlobalUtil.loginSucc = 0;
                    // preLogin left the connection TEMPORARY for the handshake, and only a
                    // successful login switches it back to PERMANENT.
                    conn.setType(SocketConn.PERMANENT);
                }
            } else {
                // A null reply is reported as 1, the same code that an exception produces.
                succ = 1;
            }

        } catch (Exception e) {
            // Any exception ends here, including one raised while reading a reply that is too
            // short. The client is marked as logged out and 1 is returned.
            GlobalUtil.loginSucc = -1;
            succ = 1;
            Log.w("DataService", "" + e);
        }

        return succ;
    }


    /**
     * 登录
     */
    public int loginTrade(String userId, String pwd, String ip) {
        // Same steps and return codes as login(String, String, String); only the protocol number
        // at offset 4 differs.
        int succ = 0;

        try {
            String terminalType = "Mobile";

            succ = preLogin();

            if (succ != 0) {
                return succ;
            }

            GlobalUtil.userLoginInfo = new byte[86];

            byte[] lenData = NumberUtil.intToByteArray(86, 4);
            // 15074 marks this login variant; every other field and offset matches the 86-byte
            // layout used by login.
            byte[] protocalData = NumberUtil.intToByteArray(15074, 2);
            byte[] utData = NumberUtil.fillBytesByZero(terminalType.getBytes(), 10);
            byte[] versionData = NumberUtil.doubleToByte(0.01);
            byte[] idData = NumberUtil.reverseBytes(NumberUtil.fillBytesByZero(userId.getBytes(), 20));
            byte[] pwdData = NumberUtil.reverseBytes(NumberUtil.fillBytesByZero(pwd.getBytes(), 20));
            byte[] lanData = NumberUtil.intToByteArray(GlobalUtil.language, 2);
            byte[] ipData = NumberUtil.fillBytesByZero(ip.getBytes(), 20);

            NumberUtil.arrayCopy(lenData, GlobalUtil.userLoginInfo, 0);
            NumberUtil.arrayCopy(protocalData, GlobalUtil.userLoginInfo, 4);
            NumberUtil.arrayCopy(utData, GlobalUtil.userLoginInfo, 6);
            NumberUtil.arrayCopy(versionData, GlobalUtil.userLoginInfo, 16);
            NumberUtil.arrayCopy(idData, GlobalUtil.userLoginInfo, 24);
            NumberUtil.arrayCopy(pwdData, GlobalUtil.userLoginInfo, 44);
            NumberUtil.arrayCopy(lanData, GlobalUtil.userLoginInfo, 64);
            NumberUtil.arrayCopy(ipData, GlobalUtil.userLoginInfo, 66);
            GlobalUtil.loginSucc = -1;
            GlobalUtil.sessionId = new byte[33];
            byte[] buf = conn.sendAndReceive(GlobalUtil.userLoginInfo);
            if (buf != null) {
                succ = NumberUtil.byteArrayToInt(buf, 42, 4);
                if (succ == 0) {
                    NumberUtil.subArray(buf, GlobalUtil.sessionId, 46);
                    GlobalUtil.loginSucc = 0;
                    conn.setType(SocketConn.PERMANENT);
                }
            } else {
                succ = 1;
            }

        } catch (Exception e) {
            GlobalUtil.loginSucc = -1;
            succ = 1;
            Log.w("DataService", "" + e);
        }

        return succ;
    }

    /**
     * 登录
     */
    public int loginGroup(String userId, String pwd, String ip) {
        // Same as login(String, String, String) except for the protocol at offset 4 and an
        // explicit reset of loginSucc when the server rejects the login.
        int succ = 0;

        try {
            String terminalType = "Mobile";

            succ = preLogin();

            if (succ != 0) {
                return succ;
            }

            GlobalUtil.userLoginInfo = new byte[86];

            byte[] lenData = NumberUtil.intToByteArray(86, 4);
            // 15073 identifies this variant; the frame keeps the same 86-byte layout.
            byte[] protocalData = NumberUtil.intToByteArray(15073, 2);
            byte[] utData = NumberUtil.fillBytesByZero(terminalType.getBytes(), 10);
            byte[] versionData = NumberUtil.doubleToByte(0.01);
            byte[] idData = NumberUtil.reverseBytes(NumberUtil.fillBytesByZero(userId.getBytes(), 20));
            byte[] pwdData = NumberUtil.reverseBytes(NumberUtil.fillBytesByZero(pwd.getBytes(), 20));
            byte[] lanData = NumberUtil.intToByteArray(GlobalUtil.language, 2);
            byte[] ipData = NumberUtil.fillBytesByZero(ip.getBytes(), 20);

            NumberUtil.arrayCopy(lenData, GlobalUtil.userLoginInfo, 0);
            NumberUtil.arrayCopy(protocalData, GlobalUtil.userLoginInfo, 4);
            NumberUtil.arrayCopy(utData, GlobalUtil.userLoginInfo, 6);
            NumberUtil.arrayCopy(versionData, GlobalUtil.userLoginInfo, 16);
            NumberUtil.arrayCopy(idData, GlobalUtil.userLoginInfo, 24);
            NumberUtil.arrayCopy(pwdData, GlobalUtil.userLoginInfo, 44);
            NumberUtil.arrayCopy(lanData, GlobalUtil.userLoginInfo, 64);
            NumberUtil.arrayCopy(ipData, GlobalUtil.userLoginInfo, 66);
            GlobalUtil.loginSucc = -1;
            GlobalUtil.sessionId = new byte[33];
            byte[] buf = conn.sendAndReceive(GlobalUtil.userLoginInfo);
            if (buf != null) {
                succ = NumberUtil.byteArrayToInt(buf, 42, 4);
                if (succ == 0) {
                    NumberUtil.subArray(buf, GlobalUtil.sessionId, 46);
                    GlobalUtil.loginSucc = 0;
                    conn.setType(SocketConn.PERMANENT);
                } else {
                    GlobalUtil.loginSucc = -1;
                }
            } else {
                succ = 1;
            }

        } catch (Exception e) {
            GlobalUtil.loginSucc = -1;
            succ = 1;
            Log.e("DataService", "" + e);
        }

        return succ;
    }

    /**
     * Sends a prebuilt login frame after the preLogin handshake. A null or empty frame returns 1
     * without touching the connection. The frame is sent as given, and the reply is decoded with
     * the same offsets as in the other logins: result at 42, session from 46.
     */
    public int login(byte[] userLoginData) {
        int succ = 1;

        if (userLoginData != null && userLoginData.length > 0) {
            try {

                succ = preLogin();

                if (succ != 0) {
                    return succ;
                }

                GlobalUtil.loginSucc = -1;
                GlobalUtil.sessionId = new byte[33];
                byte[] buf = conn.sendAndReceive(userLoginData);
                if (buf != null) {
                    succ = NumberUtil.byteArrayToInt(buf, 42, 4);
                    if (succ == 0) {
                        NumberUtil.subArray(buf, GlobalUtil.sessionId, 46);
                        GlobalUtil.loginSucc = 0;
                        conn.setType(SocketConn.PERMANENT);
                    } else {
                        GlobalUtil.loginSucc = -1;
                    }
                } else {
                    succ = 1;
                }
            } catch (Exception e) {
                GlobalUtil.loginSucc = -1;
                succ = 1;
                Log.e("DataService", "" + e);
                e.printStackTrace();
            }
        }

        return succ;
    }

    /**
     * 登录前的处理
     */
    private int preLogin() {
        // Handshake that every login runs first. It builds a fixed 54-byte frame with protocol
        // 15000 and replaces conn with a new SocketConn. It returns the last four bytes of the
        // reply as an int, or -100 when the new socket is not connected.
        int succ = 0;

        // 验证登录
        byte[] lenData = NumberUtil.intToByteArray(54, 4);
        byte[] protocalData = NumberUtil.intToByteArray(15000, 2);
        // The client type is padded to 20 bytes, twice the width of the terminal field in the
        // login frame. The later fields therefore shift: version at 26, id at 34 and password at
        // 44.
        byte[] utData = NumberUtil.fillBytesByZero("ThirdPartyProxy".getBytes(), 20);
        byte[] versionData = NumberUtil.doubleToByte(0.01);
        // Fixed id and password strings, each zero-filled to 10 bytes and passed through
        // reverseBytes in the same way as the user credentials in the login frames.
        byte[] idData = NumberUtil.reverseBytes(NumberUtil.fillBytesByZero("test".getBytes(), 10));
        byte[] pwdData = NumberUtil.reverseBytes(NumberUtil.fillBytesByZero("123456".getBytes(), 10));

        byte[] allDatas = new byte[54];

        NumberUtil.arrayCopy(lenData, allDatas, 0);
        NumberUtil.arrayCopy(protocalData, allDatas, 4);
        NumberUtil.arrayCopy(utData, allDatas, 6);
        NumberUtil.arrayCopy(versionData, allDatas, 26);
        NumberUtil.arrayCopy(idData, allDatas, 34);
        NumberUtil.arrayCopy(pwdData, allDatas, 44);
        // socket连接
        try {
            // The old connection is closed before the new one is opened, so every login drops the
            // current socket together with any push traffic on it.
            if (conn != null) {
                conn.closeAll();
            }
            // The new connection receives the current index and this service.
            conn = new SocketConn(SocketConn.PERMANENT, index, this);
        } catch (ConnectionException e) {
            e.printStackTrace();
        }

        if (conn.isConnected()) {
            // The handshake goes out on a TEMPORARY connection; the login methods switch it to
            // PERMANENT only after the server accepts the user.
            conn.setType(SocketConn.TEMPORARY);
            byte[] buf = conn.sendAndReceive(allDatas);
            // The status is read from the last four bytes of the reply, whatever its length; for a
            // 40-byte reply it comes from offset 36.
            succ = NumberUtil.byteArrayToInt(buf, buf.length - 4, 4);
        } else {
            // -100 marks a socket that was not connected after it was constructed.
            succ = -100;
        }
        return succ;
    }


    /**
     * 终止连接
     */
    public void logout(String terminalType, String clientIp) {

        // Fire-and-forget frame of 119 bytes. It carries protocol 30002, the session at 6-38, the
        // login id at 39-68, the terminal type at 69-88 and the client address at 89-118. No reply
        // is awaited, and neither the local session nor loginSucc is cleared.
        byte[] lenData = NumberUtil.intToByteArray(119, 4);// 包长度
        byte[] protocalData = NumberUtil.intToByteArray(30002, 2);
        // GlobalUtil.sessionId must already hold the 33-byte session from login, because it is
        // copied to offset 6 as is.
        byte[] sessData = GlobalUtil.sessionId;
        byte[] userData = NumberUtil.fillBytesByZero(GlobalUtil.loginId.getBytes(), 30);
        byte[] terminalData = NumberUtil.fillBytesByZero(terminalType.getBytes(), 20);
        byte[] ipData = NumberUtil.fillBytesByZero(clientIp.getBytes(), 30);


        byte[] allDatas = new byte[119];

        NumberUtil.arrayCopy(lenData, allDatas, 0);
        NumberUtil.arrayCopy(protocalData, allDatas, 4);
        NumberUtil.arrayCopy(sessData, allDatas, 6);
        NumberUtil.arrayCopy(userData, allDatas, 39);
        NumberUtil.arrayCopy(terminalData, allDatas, 69);
        NumberUtil.arrayCopy(ipData, allDatas, 89);

        // Nothing is sent while modelLock is set or when there is no live connection.
        if (!GlobalUtil.modelLock && conn != null && conn.isConnected()) {
            conn.send(allDatas);
        }
    }

    /**
     * Sends a 10-byte keep-alive frame: the length, the ping protocol from Const, and infoId at
     * offset 6. The frame carries no session id and updates no model.
     */
    public void checkSocket(int infoId) {
        byte[] lenData = NumberUtil.intToByteArray(10, 4);// 包长度
        byte[] protocalData = NumberUtil.intToByteArray(Const.PING_REQUEST_CODE, 2);
        byte[] infoData = NumberUtil.intToByteArray(infoId, 4);

        byte[] allDatas = new byte[10];

        NumberUtil.arrayCopy(lenData, allDatas, 0);
        NumberUtil.arrayCopy(protocalData, allDatas, 4);
        NumberUtil.arrayCopy(infoData, allDatas, 6);

        // Same gating as the other senders: nothing goes out while GlobalUtil.modelLock is set or
        // while the socket is down.
        if (!GlobalUtil.modelLock && conn != null && conn.isConnected()) {
            conn.send(allDatas);
        }
    }


    /**
     * 请求服务包
     */
    public void getServicePkg() {
        // Requests the user's service packages with protocol 30009 in a 40-byte frame.
        // receiveResponse passes replies with protocol 30010 to analysServicePkg, which writes
        // GlobalUtil.servicePkg.
        byte[] lenData = NumberUtil.intToByteArray(40, 4);// 包长度
        byte[] protocalData = NumberUtil.intToByteArray(30009, 2);
        byte[] sessData = GlobalUtil.sessionId;
        byte[] userData = NumberUtil.fillBytesByZero(GlobalUtil.loginId.getBytes(), 30);

        byte[] allDatas = new byte[40];
        System.out.println("##########################   GlobalUtil.loginId   " + GlobalUtil.loginId);
        NumberUtil.arrayCopy(lenData, allDatas, 0);
        NumberUtil.arrayCopy(protocalData, allDatas, 4);
        NumberUtil.arrayCopy(sessData, allDatas, 6);
        NumberUtil.arrayCopy(userData, allDatas, 10);

        if (!GlobalUtil.modelLock && conn != null && conn.isConnected()) {
            System.out.println("##########################    getServicePkg");
            System.out.println("##########################    " + allDatas.length);
            conn.send(allDatas);
        }
    }

    /**
     * Requests a code list with protocol 15082: Flag as one byte at offset 6 and Checksum as eight
     * bytes at offset 7, 15 bytes in all with no session id. Replies with protocol 15083 go to
     * pushHGTorSGT, which records the returned checksum and stores the codes when the reply's
     * state is 1.
     */
    public void getHGTorSGT(int Flag, long Checksum) {
        byte[] lenData = NumberUtil.intToByteArray(15, 4);// 包长度
        byte[] protocalData = NumberUtil.intToByteArray(15082, 2);
        // Flag takes a single byte, so only its lowest byte is sent.
        byte[] flagData = NumberUtil.intToByteArray(Flag, 1);
        byte[] checkSumData = NumberUtil.longToByteArray(Checksum, 8);

        byte[] allDatas = new byte[15];

        NumberUtil.arrayCopy(lenData, allDatas, 0);
        NumberUtil.arrayCopy(protocalData, allDatas, 4);
        NumberUtil.arrayCopy(flagData, allDatas, 6);
        NumberUtil.arrayCopy(checkSumData, allDatas, 7);

        if (!GlobalUtil.modelLock && conn != null && conn.isConnected()) {
            System.out.println("##########################    getHGTorSGT");
            System.out.println("##########################    " + allDatas.length);
            conn.send(allDatas);
        }
    }

    /**
     * 请求交易服务包
     */
    public void getServicePkgTrade() {
        // Same 40-byte frame as getServicePkg but with protocol 30067. receiveResponse passes
        // 30068 replies to analysServicePkg too, so both replies write the same
        // GlobalUtil.servicePkg slots.
        byte[] lenData = NumberUtil.intToByteArray(40, 4);// 包长度
        byte[] protocalData = NumberUtil.intToByteArray(30067, 2);
        byte[] sessData = GlobalUtil.sessionId;
        byte[] userData = NumberUtil.fillBytesByZero(GlobalUtil.loginId.getBytes(), 30);

        byte[] allDatas = new byte[40];
        System.out.println("##############222############   GlobalUtil.loginId   " + GlobalUtil.loginId);
        NumberUtil.arrayCopy(lenData, allDatas, 0);
        NumberUtil.arrayCopy(protocalData, allDatas, 4);
        NumberUtil.arrayCopy(sessData, allDatas, 6);
        NumberUtil.arrayCopy(userData, allDatas, 10);

        if (!GlobalUtil.modelLock && conn != null && conn.isConnected()) {
            System.out.println("#######2222###################    getServicePkg");
            System.out.println("########222##################    " + allDatas.length);
            conn.send(allDatas);
        }
    }

    /**
     * 版本检查
     */
    public void checkVersion(String softType) {

        // The name is sent together with its byte length, so the frame grows with it. A 7-byte
        // softType gives 43 + 7 = 50 bytes, with the language at 39, the 2-byte name length at 41
        // and the name from 43. Replies with protocol 15054 go to checkVersion(byte[]).
        byte[] nameData = softType.getBytes();
        byte[] sizeData = NumberUtil.intToByteArray(nameData.length, 2);

        int len = nameData.length + 43;
        byte[] lenData = NumberUtil.intToByteArray(len, 4);// 包长度
        byte[] protocalData = NumberUtil.intToByteArray(15053, 2);
        byte[] sessData = GlobalUtil.sessionId;
        byte[] lanData = NumberUtil.intToByteArray(GlobalUtil.language, 2);

        byte[] allDatas = new byte[len];

        NumberUtil.arrayCopy(lenData, allDatas, 0);
        NumberUtil.arrayCopy(protocalData, allDatas, 4);
        NumberUtil.arrayCopy(sessData, allDatas, 6);
        NumberUtil.arrayCopy(lanData, allDatas, 39);
        NumberUtil.arrayCopy(sizeData, allDatas, 41);
        NumberUtil.arrayCopy(nameData, allDatas, 43);

        if (!GlobalUtil.modelLock && conn != null && conn.isConnected()) {
            conn.send(allDatas);
        }
    }

    /**
     * 注册与客户端推送相关信息
     */
    public void sendProperties(String machineType, String osType, String softType, String softVersion, String proxy) {
        // Registers five name/value properties: a 43-byte header, then for each pair a 2-byte name
        // length, the name, a 2-byte value length and the value. The length fields come from
        // String.length(), while the copied bytes come from getBytes(), so the two agree only when
        // every character encodes to one byte.
        byte[] machineTypeNameLenData = NumberUtil.intToByteArray("MachineType".length(), 2);
        byte[] machineTypeNameData = "MachineType".getBytes();
        byte[] machineTypeValLenData = NumberUtil.intToByteArray(machineType.length(), 2);
        byte[] machineTypeValData = machineType.getBytes();

        byte[] osTypeNameLenData = NumberUtil.intToByteArray("OsType".length(), 2);
        byte[] osTypeNameData = "OsType".getBytes();
        byte[] osTypeValLenData = NumberUtil.intToByteArray(osType.length(), 2);
        byte[] osTypeValData = osType.getBytes();

        byte[] softTypeNameLenData = NumberUtil.intToByteArray("SoftType".length(), 2);
        byte[] softTypeNameData = "SoftType".getBytes();
        byte[] softTypeValLenData = NumberUtil.intToByteArray(softType.length(), 2);
        byte[] softTypeValData = softType.getBytes();

        byte[] softVersionNameLenData = NumberUtil.intToByteArray("SoftVersion".length(), 2);
        byte[] softVersionNameData = "SoftVersion".getBytes();
        byte[] softVersionValLenData = NumberUtil.intToByteArray(softVersion.length(), 2);
        byte[] softVersionValData = softVersion.getBytes();

        byte[] proxyNameLenData = NumberUtil.intToByteArray("Proxy".length(), 2);
        byte[] proxyNameData = "Proxy".getBytes();
        byte[] proxyValLenData = NumberUtil.intToByteArray(proxy.length(), 2);
        byte[] proxyValData = proxy.getBytes();


        // The fixed names add 41 bytes and the twenty length fields add 20, so total is 104 plus
        // the value bytes. Values of 1, 1, 1, 3 and 0 bytes give a total of 110.
        int total = machineTypeNameLenData.length
                + machineTypeNameData.length
                + machineTypeValLenData.length
                + machineTypeValData.length

                + osTypeNameLenData.length
                + osTypeNameData.length
                + osTypeValLenData.length
                + osTypeValData.length

                + softTypeNameLenData.length
                + softTypeNameData.length
                + softTypeValLenData.length
                + softTypeValData.length

                + softVersionNameLenData.length
                + softVersionNameData.length
                + softVersionValLenData.length
                + softVersionValData.length

                + proxyNameLenData.length
                + proxyNameData.length
                + proxyValLenData.length
                + proxyValData.length

                + 43;

        byte[] lenData = NumberUtil.intToByteArray(total, 4);
        byte[] protocalData = NumberUtil.intToByteArray(15047, 2);
        byte[] sessData = GlobalUtil.sessionId;
        byte[] lanData = NumberUtil.intToByteArray(GlobalUtil.language, 2);
        // The count at offset 41 is always 5, which matches the five pairs written below.
        byte[] countData = NumberUtil.intToByteArray(5, 2);


        // Stored in the field rather than a local because clickPriceLogin replays this frame on
        // its own socket. The field is updated even when nothing is sent here.
        propertiesDatas = new byte[total];

        NumberUtil.arrayCopy(lenData, propertiesDatas, 0);
        NumberUtil.arrayCopy(protocalData, propertiesDatas, 4);
        NumberUtil.arrayCopy(sessData, propertiesDatas, 6);
        NumberUtil.arrayCopy(lanData, propertiesDatas, 39);
        NumberUtil.arrayCopy(countData, propertiesDatas, 41);


        // startIndex walks the pairs in the order MachineType, OsType, SoftType, SoftVersion,
        // Proxy. Each step adds the length of what was just copied, so the pairs sit back to back
        // from offset 43.
        int startIndex = 0;

        // MachineType
        NumberUtil.arrayCopy(machineTypeNameLenData, propertiesDatas, 43);
        startIndex = machineTypeNameLenData.length + 43;
        NumberUtil.arrayCopy(machineTypeNameData, propertiesDatas, startIndex);
        startIndex += machineTypeNameData.length;
        NumberUtil.arrayCopy(machineTypeValLenData, propertiesDatas, startIndex);
        startIndex += machineTypeValLenData.length;
        NumberUtil.arrayCopy(machineTypeValData, propertiesDatas, startIndex);
        startIndex += machineTypeValData.length;

        // OsType
        NumberUtil.arrayCopy(osTypeNameLenData, propertiesDatas, startIndex);
        startIndex += osTypeNameLenData.length;
        NumberUtil.arrayCopy(osTypeNameData, propertiesDatas, startIndex);
        startIndex += osTypeNameData.length;
        NumberUtil.arrayCopy(osTypeValLenData, propertiesDatas, startIndex);
        startIndex += osTypeValLenData.length;
        NumberUtil.arrayCopy(osTypeValData, propertiesDatas, startIndex);
        startIndex += osTypeValData.length;

        // SoftType
        NumberUtil.arrayCopy(softTypeNameLenData, propertiesDatas, startIndex);
        startIndex += softTypeNameLenData.length;
        NumberUtil.arrayCopy(softTypeNameData, propertiesDatas, startIndex);
        startIndex += softTypeNameData.length;
        NumberUtil.arrayCopy(softTypeValLenData, propertiesDatas, startIndex);
        startIndex += softTypeValLenData.length;
        NumberUtil.arrayCopy(softTypeValData, propertiesDatas, startIndex);
        startIndex += softTypeValData.length;

        // SoftVersion
        NumberUtil.arrayCopy(softVersionNameLenData, propertiesDatas, startIndex);
        startIndex += softVersionNameLenData.length;
        NumberUtil.arrayCopy(softVersionNameData, propertiesDatas, startIndex);
        startIndex += softVersionNameData.length;
        NumberUtil.arrayCopy(softVersionValLenData, propertiesDatas, startIndex);
        startIndex += softVersionValLenData.length;
        NumberUtil.arrayCopy(softVersionValData, propertiesDatas, startIndex);
        startIndex += softVersionValData.length;

        // Proxy
        NumberUtil.arrayCopy(proxyNameLenData, propertiesDatas, startIndex);
        startIndex += proxyNameLenData.length;
        NumberUtil.arrayCopy(proxyNameData, propertiesDatas, startIndex);
        startIndex += proxyNameData.length;
        NumberUtil.arrayCopy(proxyValLenData, propertiesDatas, startIndex);
        startIndex += proxyValLenData.length;
        // The last value ends exactly at total, so every byte of the frame is written.
        NumberUtil.arrayCopy(proxyValData, propertiesDatas, startIndex);

        if (!GlobalUtil.modelLock && conn != null && conn.isConnected()) {
            conn.send(propertiesDatas);
        }
    }

	

	/**
	 * Frame layout shared by most requests here: 4-byte total length at 0, 2-byte protocol number
	 * at 4, session id from 6 up to 38, then request fields from 39. The length value is the whole
	 * array size, header included.
	 */
	public void searchCode(StockCode sc){
		//构造待发送的数据
		sc.reqLan = GlobalUtil.language;
		
		// 54 = 4 length + 2 protocol + 33 session + 11 key + 2 max + 2 language; the value must
		// match the allocated array below.
		byte[] lenData=NumberUtil.intToByteArray(54, 4);
		// receiveResponse routes replies with protocol 15005 to searchCode(byte[]), which fills
		// the StockCode stored in model below.
		byte[] protocalData=NumberUtil.intToByteArray(15004, 2);
		byte[] sessData=GlobalUtil.sessionId;
		// The key takes the 11-byte slot 39 to 49. getBytes uses the platform default charset, so
		// non-ASCII keys use more bytes per character.
		byte[] keyData=NumberUtil.fillBytesByZero(sc.reqKey.getBytes(), 11);
		// reqMax fills the 2-byte slot at 50-51 and the language fills 52-53, ending the 54-byte
		// frame.
		byte[] maxData=NumberUtil.intToByteArray(sc.reqMax, 2);
		byte[] lanData=NumberUtil.intToByteArray(sc.reqLan, 2);
		
		byte[] allDatas=new byte[54];
		
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(maxData, allDatas, 50);
		NumberUtil.arrayCopy(lanData, allDatas, 52);
		
		// While modelLock is set, the request is built but the current model is kept and nothing
		// is sent.
		if (!GlobalUtil.modelLock) {
			// The model is replaced even when there is no live connection, so it can point at a
			// request that was never sent.
			model = sc;

			if (conn != null && conn.isConnected()) {
				//日志中隐去session
				byte[] logData = allDatas.clone();
				Arrays.fill(logData, 6, 39, (byte) 0);
				LogUtil.i("smx", "search request data: "
						+ Arrays.toString(logData));
				conn.send(allDatas);
			}
		}
	}
	
	//查询
	public void searchCodeExt(StockCode sc){
		// Overwrites the caller's language with the global setting on every call.
		sc.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData = NumberUtil.intToByteArray(74, 4);
		// Replies with protocol 15038 are parsed by searchCodeEXT, which reads the result rows
		// from offset 74 instead of 54.
		byte[] protocalData = NumberUtil.intToByteArray(15037, 2);
		byte[] sessData = GlobalUtil.sessionId;
		byte[] keyData = NumberUtil.fillBytesByZero(sc.reqKey.getBytes(), 11);
		byte[] maxData = NumberUtil.intToByteArray(sc.reqMax, 2);
		byte[] lanData = NumberUtil.intToByteArray(sc.reqLan, 2);
		// Market codes take a 20-byte slot at 54 to 73, which makes the frame 74 bytes instead of
		// 54.
		byte[] marketCodes = NumberUtil.fillBytesByZero(sc.marketCodes.getBytes(), 20);

		byte[] allDatas = new byte[74];
		// 复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(maxData, allDatas, 50);
		NumberUtil.arrayCopy(lanData, allDatas, 52);
		NumberUtil.arrayCopy(marketCodes, allDatas, 54);
		
		if(!GlobalUtil.modelLock){
			model=sc;

			if (conn != null && conn.isConnected()) {
				// Here the frame is sent before it is logged, the reverse of searchCode.
				conn.send(allDatas);
				
				//日志中隐去session
				byte[] logData = allDatas.clone();
				Arrays.fill(logData, 6, 39, (byte) 0);
				LogUtil.i("smx", "search ext request data: "
						+ Arrays.toString(logData));
			}
		}
	}
	//查询价格
	public void searchPrice(StockPrice sp){
		// A request type of 0 is replaced by 3 on the caller's object, so the default is visible
		// after the call.
		if(sp.reqType == 0){
			sp.reqType = 3;
		}
		
		sp.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(54, 4);
		// receiveResponse hands 15007 replies to searchStockPrice, 15008 replies to
		// searchIndexPrice and 15064 replies to searchStockPriceL10. All three expect the
		// StockPrice that is stored in model here.
		byte[] protocalData=NumberUtil.intToByteArray(15006, 2);
		byte[] sessData=GlobalUtil.sessionId;
		// reqCode, not reqKey as in searchCode, fills the 11-byte key slot at 39-49.
		byte[] keyData=NumberUtil.fillBytesByZero(sp.reqCode.getBytes(), 11);
		// Type goes in the 2-byte slot at 50, where searchCode puts the max count.
		byte[] typeData=NumberUtil.intToByteArray(sp.reqType, 2);
		byte[] lanData=NumberUtil.intToByteArray(sp.reqLan, 2);
		
		byte[] allDatas=new byte[54];
		
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(typeData, allDatas, 50);
		NumberUtil.arrayCopy(lanData, allDatas, 52);
		
		if(!GlobalUtil.modelLock){
			model=sp;

			if (conn != null && conn.isConnected()) {
				conn.send(allDatas);
			}
		}
	}
	//查询逐笔
	public void searchTrade(Trade t){
		t.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(54, 4);
		
		// Replies arrive as 15070, and each of their trade records carries two extra broker bytes;
		// searchTrade(byte[], int) sizes the records from that protocol number.
		int number = 15069;
		byte[] protocalData=NumberUtil.intToByteArray(number, 2);
		
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData=NumberUtil.fillBytesByZero(t.reqKey.getBytes(), 11);
		byte[] maxData=NumberUtil.intToByteArray(t.reqMax, 2);
		byte[] lanData=NumberUtil.intToByteArray(t.reqLan, 2);
		
		byte[] allDatas=new byte[54];
		
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(maxData, allDatas, 50);
		NumberUtil.arrayCopy(lanData, allDatas, 52);
		
		if(!GlobalUtil.modelLock){
			model=t;

			if (conn != null && conn.isConnected()) {
				conn.send(allDatas);
			}
		}
	}
	
	/**
	 * No language field here; 56 = 50 header and key + 2 type + 2 param + 2 max.
	 */
	public void searchTimerGraphics(TimerGraphics tg){
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(56, 4);
		// receiveResponse sends 15013 replies to searchTimerGraphics and 15015 replies to
		// searchKLine. Each parser checks the model's type, so the model stored here decides which
		// reply can fill it.
		byte[] protocalData=NumberUtil.intToByteArray(15012, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData=NumberUtil.fillBytesByZero(tg.reqCode.getBytes(), 11);
		// reqType, reqParam and reqMax take two bytes each at 50, 52 and 54, which ends the frame
		// at 56.
		byte[] typeData=NumberUtil.intToByteArray(tg.reqType, 2);
		byte[] paramData=NumberUtil.intToByteArray(tg.reqParam, 2);
		byte[] maxData=NumberUtil.intToByteArray(tg.reqMax, 2);
		
		byte[] allDatas=new byte[56];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(typeData, allDatas, 50);
		NumberUtil.arrayCopy(paramData, allDatas, 52);
		NumberUtil.arrayCopy(maxData, allDatas, 54);
		
		if(!GlobalUtil.modelLock){
			model=tg;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	//查询KLine
	public void searchKLine(KLine k){
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(56, 4);
		// Same protocol number and layout as searchTimerGraphics; only the model stored differs.
		byte[] protocalData=NumberUtil.intToByteArray(15012, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData=NumberUtil.fillBytesByZero(k.reqCode.getBytes(), 11);
		byte[] typeData=NumberUtil.intToByteArray(k.reqType, 2);
		byte[] paramData=NumberUtil.intToByteArray(k.reqParam, 2);
		byte[] maxData=NumberUtil.intToByteArray(k.reqMax, 2);
		
		byte[] allDatas=new byte[56];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(typeData, allDatas, 50);
		NumberUtil.arrayCopy(paramData, allDatas, 52);
		NumberUtil.arrayCopy(maxData, allDatas, 54);
		
		if(!GlobalUtil.modelLock){
			model=k;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchRank(Rank r){
		r.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(46, 4);
		// Replies with protocol 15017 go to searchRank(byte[]), which accepts only a reply whose
		// echoed code, group and sort match this request.
		byte[] protocalData=NumberUtil.intToByteArray(15016, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] lanData=NumberUtil.intToByteArray(r.reqLan, 2);
		
		// Code, group and sort are 1 byte each at 41, 42 and 43, so only their lowest byte fits.
		// Language sits at 39, before these fields, not after a key as in the 54-byte requests.
		byte[] codeData=NumberUtil.intToByteArray(r.reqCode,1);
		byte[] typeData=NumberUtil.intToByteArray(r.reqGroup, 1);
		byte[] sortData=NumberUtil.intToByteArray(r.reqSort, 1);
		byte[] maxData=NumberUtil.intToByteArray(r.reqMax, 2);
		
		byte[] allDatas=new byte[46];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(codeData, allDatas, 41);
		NumberUtil.arrayCopy(typeData, allDatas, 42);
		NumberUtil.arrayCopy(sortData, allDatas, 43);
		NumberUtil.arrayCopy(maxData, allDatas, 44);
		
		if(!GlobalUtil.modelLock){
			model=r;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	
	
	public void searchMultiStock(MultiStock ms){
		// 43 fixed bytes, then one 11-byte code per stock: 3 codes give 43 + 33 = 76 bytes.
		int len=43+ms.reqSize*11;
		ms.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(len, 4);
		byte[] allDatas=new byte[len];
		//加入长度
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		//加入协议号，session，语言，股票数量
		byte[] protocalData=NumberUtil.intToByteArray(15033,2);
		// Replies with protocol 15034 go to searchMultiStock(byte[]), which finds the reply's
		// state and rows from reqSize again, so reqSize must stay unchanged until the reply
		// arrives.
		NumberUtil.arrayCopy(protocalData, allDatas, 4);

		NumberUtil.arrayCopy(GlobalUtil.sessionId, allDatas, 6);
		
		byte[] lanData=NumberUtil.intToByteArray(ms.reqLan, 2);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		
		// The count at 41 is reqSize, and the codes follow at 43, 54, 65 and so on, 11 bytes
		// apart.
		byte[] sizeData=NumberUtil.intToByteArray(ms.reqSize, 2);
		NumberUtil.arrayCopy(sizeData, allDatas, 41);
		//加入股票代码
		for(int i=0;i<ms.reqSize;i++){
			// codes must hold at least reqSize entries and none may be null, or this throws before
			// anything is sent.
			byte[] keyData=NumberUtil.fillBytesByZero(ms.codes[i].getBytes(), 11);
			NumberUtil.arrayCopy(keyData, allDatas, 43+11*i);
		}
		if(!GlobalUtil.modelLock){
			model=ms;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchMultiStockData(MultiStock ms){
		// The frame is sized from codes.length while the count field at 41 carries reqSize, so the
		// two only agree when reqSize equals codes.length.
		int len=43+ms.codes.length*11;
		ms.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(len, 4);
		byte[] allDatas=new byte[len];
		//加入长度
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		//加入协议号，session，语言，股票数量
		byte[] protocalData = NumberUtil.intToByteArray(15035, 2);
		// Replies with protocol 15036 go to searchMultiStockData, which only updates the children
		// that searchMultiStock already built.
		NumberUtil.arrayCopy(protocalData, allDatas, 4);

		NumberUtil.arrayCopy(GlobalUtil.sessionId, allDatas, 6);
		
		byte[] lanData=NumberUtil.intToByteArray(ms.reqLan, 2);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		
		byte[] sizeData=NumberUtil.intToByteArray(ms.reqSize, 2);
		NumberUtil.arrayCopy(sizeData, allDatas, 41);
		//加入股票代码
		for(int i=0;i<ms.codes.length;i++){
			if(ms!=null){
				byte[] keyData=NumberUtil.fillBytesByZero(ms.codes[i].getBytes(), 11);
				NumberUtil.arrayCopy(keyData, allDatas, 43+11*i);
			}
		}
		if(!GlobalUtil.modelLock){
			model=ms;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchNewsCategory(NewsCategory nc){
		nc.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(41, 4);
		// 41 bytes: the header, the session and the language at 39. Replies with protocol 15040 go
		// to searchNewsCategory.
		byte[] protocalData=NumberUtil.intToByteArray(15039, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] lanData=NumberUtil.intToByteArray(nc.reqLan, 2);
		
		byte[] allDatas=new byte[41];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		
		if(!GlobalUtil.modelLock){
			model=nc;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchNewsList(NewsList nl){
		nl.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(51, 4);
		// 51 bytes: the language at 39, a 4-byte category id at 41, a 4-byte start position at 45
		// and a 2-byte count at 49. Replies with protocol 15042 go to searchNewsList.
		byte[] protocalData=NumberUtil.intToByteArray(15041, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] lanData=NumberUtil.intToByteArray(nl.reqLan, 2);
		
		
		byte[] codeData=NumberUtil.intToByteArray(nl.newsClassifyId,4);
		byte[] posData=NumberUtil.intToByteArray(nl.fromPos, 4);
		byte[] numData=NumberUtil.intToByteArray(nl.reqNum, 2);
		
		
		byte[] allDatas=new byte[51];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(codeData, allDatas, 41);
		NumberUtil.arrayCopy(posData, allDatas, 45);
		NumberUtil.arrayCopy(numData, allDatas, 49);
		
		if(!GlobalUtil.modelLock){
			model=nl;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchStockNews(NewsMine sn){
		sn.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(59, 4);
		// 59 bytes: the language at 39, the 11-byte code at 41, a one-byte type at 52, the start
		// position at 53 and the count at 57. Replies with protocol 15046 go to searchStockNews.
		byte[] protocalData=NumberUtil.intToByteArray(15045, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] lanData=NumberUtil.intToByteArray(sn.reqLan, 2);
		
		
		byte[] codeData=NumberUtil.fillBytesByZero(sn.reqCode.getBytes(), 11);
		// mineType gets a single byte, so only its lowest byte fits.
		byte[] typeAreaData=NumberUtil.intToByteArray(sn.mineType, 1);
		byte[] posData=NumberUtil.intToByteArray(sn.fromPos, 4);
		byte[] numData=NumberUtil.intToByteArray(sn.reqNum, 2);
		
		
		byte[] allDatas=new byte[59];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(codeData, allDatas, 41);
		NumberUtil.arrayCopy(typeAreaData, allDatas, 52);
		
		NumberUtil.arrayCopy(posData, allDatas, 53);
		NumberUtil.arrayCopy(numData, allDatas, 57);
		
		if(!GlobalUtil.modelLock){
			model=sn;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	public void searchNewsDetail(NewsDetail nd){
		nd.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(49, 4);
		// 49 bytes: the language at 39, the news id at 41 and the issue date at 45.
		// searchNewsDetail(byte[]) handles the 15044 reply.
		byte[] protocalData=NumberUtil.intToByteArray(15043, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] lanData=NumberUtil.intToByteArray(nd.reqLan, 2);
		
		byte[] idData=NumberUtil.intToByteArray(nd.newsId, 4);
		byte[] dateData=NumberUtil.intToByteArray(nd.issueDate, 4);
		
		byte[] allDatas=new byte[49];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		
		NumberUtil.arrayCopy(idData, allDatas, 41);
		NumberUtil.arrayCopy(dateData, allDatas, 45);
		
		if(!GlobalUtil.modelLock){
			model=nd;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	/**
	 * 查询行业数据
	 */
	public void searchStockSection(StockSection ss){
		ss.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(52, 4);
		// 52 bytes, with the language at 39 and the code at 41-51, so the language comes before
		// the key, the reverse of searchCode. Replies with protocol 15056 go to
		// searchStockSection.
		byte[] protocalData=NumberUtil.intToByteArray(15055, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData = NumberUtil.fillBytesByZero(ss.reqCode.getBytes(), 11);
		byte[] lanData=NumberUtil.intToByteArray(ss.reqLan, 2);
		
		byte[] allDatas=new byte[52];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(keyData, allDatas, 41);
		
		if(!GlobalUtil.modelLock){
			model=ss;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	public void searchSectionDetail(SectionDetail sd){
		sd.reqLan=GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(54, 4);
		// Same as searchStockSection plus a 2-byte sectionId at 52, which gives 54 bytes. Replies
		// with protocol 15058 go to searchSectionDetail(byte[]).
		byte[] protocalData=NumberUtil.intToByteArray(15057, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData = NumberUtil.fillBytesByZero(sd.reqCode.getBytes(), 11);
		byte[] lanData=NumberUtil.intToByteArray(sd.reqLan, 2);
		byte[] indexData = NumberUtil.intToByteArray(sd.sectionId, 2);
		
		byte[] allDatas=new byte[54];
		//复制数据
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(keyData, allDatas, 41);
		NumberUtil.arrayCopy(indexData, allDatas, 52);
		
		if(!GlobalUtil.modelLock){
			model=sd;
			
			if(conn!=null&&conn.isConnected())
				conn.send(allDatas);
		}
	}
	
	//通过HTTP获取新闻内容
	public String getNewsFromWeb(String url){
		// This local connection hides the socket field; each call makes a new HTTP connection and
		// does not use or change the socket.
		HttpConn conn=new HttpConn();
		return conn.getInput(url);
	}
	
	//查询
	public void searchStockInfo(StockInfo sc){
		// A request type of 0 is replaced by 3 on the caller's object, as in searchPrice.
		if(sc.reqType == 0){
			sc.reqType = 3;
		}
		
		sc.reqLan = GlobalUtil.language;
		
		//构造待发送的数据
		byte[] lenData=NumberUtil.intToByteArray(54, 4);
		// Same 54-byte layout as searchPrice, with a different protocol number.
		byte[] protocalData=NumberUtil.intToByteArray(15029, 2);
		byte[] sessData=GlobalUtil.sessionId;
		byte[] keyData=NumberUtil.fillBytesByZero(sc.reqCode.getBytes(), 11);
		byte[] typeData=NumberUtil.intToByteArray(sc.reqType, 2);
		byte[] lanData=NumberUtil.intToByteArray(sc.reqLan, 2);
		
		byte[] allDatas=new byte[54];
		
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(keyData, allDatas, 39);
		NumberUtil.arrayCopy(typeData, allDatas, 50);
		NumberUtil.arrayCopy(lanData, allDatas, 52);
		
		if(!GlobalUtil.modelLock){
			model=sc;
			
			if(conn!=null&&conn.isConnected()){
				conn.send(allDatas);
			}
		}
	}





	/**
	 * 捞取单独一个产品的基本资料和和技财务资料, 只发送code过去，Quicker Code版本
	 * 
	 * @param model
	 *            需要封装reqCode请求商品
	 */
	public void searchStockInfoClose(StockInfo model) {
		// The parameter shadows the model field, which is why the assignment below uses
		// this.model.
		if (model.reqType == 0) {
			model.reqType = 3;
		}
		model.reqLan = GlobalUtil.language;
		byte[] lenData = NumberUtil.intToByteArray(54, 4);
		byte[] protocalData = NumberUtil.intToByteArray(15031, 2);
		byte[] sessData = GlobalUtil.sessionId;// session id
		byte[] lanData = NumberUtil.intToByteArray(model.reqLan, 2);
		// A fixed 2-byte value of 1 sits at 41 and the 11-byte code at 43-53, a different layout
		// from searchStockInfo, which puts the key at 39. Replies with protocol 15032 only update
		// GlobalUtil.preClose, through searchStockInfoClose(byte[]).
		byte[] keyData1 = NumberUtil.intToByteArray(1, 2);
		byte[] keyData = NumberUtil.fillBytesByZero(model.reqCode.getBytes(), 11);
		byte[] allDatas = new byte[54];
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(sessData, allDatas, 6);
		NumberUtil.arrayCopy(lanData, allDatas, 39);
		NumberUtil.arrayCopy(keyData1, allDatas, 41);
		NumberUtil.arrayCopy(keyData, allDatas, 43);

		if (!GlobalUtil.modelLock) {
			this.model = model;
			if (conn != null && conn.isConnected()) {
				conn.send(allDatas);
			}
		}
	}


	/**
	 * 订阅或取消商品的推送频道，channelType 为 3 时按 8 发送
	 */
	public void requestItemChannel(String mCode, int action, int channelType) {
		// action 0 clears currActivity, so pushes have no screen to update until receiveResponse
		// sets it again on the next packet.
		if (action == 0) {
			currActivity = null;
		}
		// A channel type of 3 is sent as 8; every other value passes through unchanged.
		if (channelType == 3) {
			channelType = 8;
		}
		// 22 bytes with no session id: the code at 6-16, a one-byte action at 17 and a 4-byte
		// channel at 18-21. model is left alone, because the answers arrive as push packets rather
		// than as one reply to wait for.
		byte[] lenData = NumberUtil.intToByteArray(22, 4);
		byte[] protocalData = NumberUtil.intToByteArray(11005, 2);
		byte[] codeData = NumberUtil.fillBytesByZero(mCode.getBytes(), 11);
		byte[] actionData = NumberUtil.intToByteArray(action, 1);
		byte[] channelData = NumberUtil.intToByteArray(channelType, 4);
		byte[] allDatas = new byte[22];
		NumberUtil.arrayCopy(lenData, allDatas, 0);
		NumberUtil.arrayCopy(protocalData, allDatas, 4);
		NumberUtil.arrayCopy(codeData, allDatas, 6);
		NumberUtil.arrayCopy(actionData, allDatas, 17);
		NumberUtil.arrayCopy(channelData, allDatas, 18);

		if (!GlobalUtil.modelLock) {
			if (conn != null && conn.isConnected()) {
				conn.send(allDatas);
			}
		}
	}


	/**
	 * 根据不同数据源类型调起不用的方法
	 * 
	 * @param result
	 */
	public void receiveResponse(byte[] result) {
		// The timestamp is taken first, so activeTime reflects every arrival, even a packet
		// shorter than 2 bytes that is then dropped.
		activeTime = System.currentTimeMillis();

		byte[] datas = result;
		if (datas == null || datas.length < 2)
			return;
		// Received frames start with the protocol and lack the 4-byte length that outgoing frames
		// carry; the session follows at 2-34. Reply offsets are therefore four less than the
		// matching request offsets: the search key sent at 39 comes back at 35.
		final int protocal = NumberUtil.byteArrayToInt(datas, 0, 2);

		System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>  protocal:"+protocal);
		// Forced-logout notice. It is acted on only when the 30-byte login id matches
		// GlobalUtil.loginId and the reason is 0 or 1. Otherwise the packet falls through to the
		// normal dispatch below.
		if (protocal == 30004) {// 用户被T
			String loginId = NumberUtil.byteToString(datas, 2, 30, "UTF-8");
			NumberUtil.byteToString(datas, 32, 20, "UTF-8");
			int reason = NumberUtil.byteArrayToInt(datas, 52, 4);
	
			if (loginId.equals(GlobalUtil.loginId)) {
		
				if (reason == 0 || reason == 1) {
						ExitHandler handler = ExitHandler.getInstance(null);
						handler.setReason(reason);
						handler.sendEmptyMessage(0);
	
					return;
				}
			}
		}
	// Everything after the logout check, pushes and replies alike, requires a completed login.
	if (GlobalUtil.loginSucc == 0) {
		// Pushes need a visible screen. With no screen this switch is skipped, but the reply
		// handling below still runs.
		if (BaseActivity.getCurrentActivity() != null) {
			// Refreshed on every packet, so a screen change is seen by the next push.
			currActivity = BaseActivity.getCurrentActivity();
			switch (protocal) {
			case 11007:
				pushFloat(datas);
				break;
			case 11009:
				pushBidAsk(datas);
				break;
			case 11010:
				pushShareTurnover(datas);
				break;
			case 11011:
				pushLastSnapShot(datas);
				break;
			case 11012:
				pushBidAsk1(datas);
				break;
			// 11041 carries ten price levels and 11022 carries five. Both share pushBidAsk5Ext,
			// which takes the protocol to tell them apart.
			case 11041:
			case 11022: //五档摆盘
				pushBidAsk5Ext(datas, protocal);
				break;

			case 11013:
				pushBidAsk5(datas);
				break;
			// 11040 ticks include a 2-byte broker number, which pushTradeTick reads when it gets
			// this protocol.
			case 11040:
				pushTradeTick(datas, protocal);
				break;
			case 11018:// 买卖经纪最近一次更新
				pushBrokerList(datas);
				break;
		
			// Broker-name replies are handled in this switch rather than in the reply switch, so
			// they are decoded only while a screen is visible.
			case 15052:
				queryBrokerNames(datas);
				break;
			case 11023:
				pushInt(datas);
				break;
			case 11021:
				pushBidAsk1Ext(datas);
				break;
			case 15083://沪港通/深港通代码列表
				pushHGTorSGT(datas);
				break; 
			// Both service-package replies share one parser.
			case 30010://用户所属服务包
				analysServicePkg(datas);
				break;
			case 30068: // 功能列表
				analysServicePkg(datas);
				break;
			default:
				break;
			}
		}
		// 35 bytes is the protocol plus the 33-byte session, the smallest size any reply parser
		// below reads from.
		if (datas == null || datas.length < 35) {
			return;
		}

		// sessionFlag only records that GlobalUtil holds a 33-byte session; the packet's session
		// bytes are not compared with it.
		byte[] sessionId = new byte[33];
		NumberUtil.subArray(datas, sessionId, 2);
		int sessionFlag = 0;
		byte[] sess = GlobalUtil.sessionId;
		if (!(sess == null || sess.length != sessionId.length)) {
			sessionFlag = sessionId.length;
		}	
		
		// Version replies are decoded even when no model is waiting.
		if(protocal==15054){
		 checkVersion(datas);// 检测版本
		}		
		
		// Replies need a pending model. Most parsers then check the model's type and state
		// themselves, so a reply whose model has been replaced meanwhile is ignored.
		if (sessionFlag == sessionId.length && model != null) {
			
			switch (protocal) {
			case 15008:// 指数价格递推*
				searchIndexPrice(datas);
				break;
			// Only 15007 reaches searchStockPrice from here; 15064 goes to searchStockPriceL10
			// further down.
			case 15007:// 商品递推*
				searchStockPrice(datas, protocal);
				break;
			case 11024:// 获取商品的盘前盘后相关数据*
				searchItemMessageInTeletxt(datas);
				break;
			case 15005:// 输入信息查询商品*
				searchCode(datas);
				break;
			// 15070 and 15011 share one parser; the protocol number tells it whether each record
			// is 20 or 18 bytes long.
			case 15070:// 新的成交
				searchTrade(datas, protocal);
				break;
			case 15034:// 按股票代码搜索
				searchMultiStock(datas);
				break;
			case 15032: // BBO Level1 + 基本技财资讯
				
				searchStockInfoClose(datas);
				break;
			case 15030:// 个股资讯REQ
				searchStockInfo(datas);
				break;
			case 15036:
				searchMultiStockData(datas);
				break;
			case 15038:
				searchCodeEXT(datas);
				break;
			case 15011:// 获取成交纪录REQ
				searchTrade(datas, protocal);
				break;
			case 15013:// 分时REQ
				searchTimerGraphics(datas);
				break;
			case 15015:// K线
				searchKLine(datas);
				break;
			case 15017:// 排名REQ
				searchRank(datas);
				break;
			case 15064:// 请求10档价
				searchStockPriceL10(datas, protocal);
				break;
			case 15050:// 捞取经纪列表
				queryBrokerList(datas);
				break;
			case 15040:// 新闻类别
				searchNewsCategory(datas);
				break;
			case 15046: // 个股新闻
				searchStockNews(datas);
				break;
			case 15042:// 新闻列表
				searchNewsList(datas);
				break;
			case 15044:// 新闻详情
				searchNewsDetail(datas);
				break;
			case 15056:// 获取商品分类
				searchStockSection(datas);
				break;
			case 15058:// 获取商品类别REQ
				searchSectionDetail(datas);
				break;

			}
		}
	}
	}


	/**
	 * Decodes a code-list reply: a market byte at 2, a 64-bit checksum at 3-10, a state at 11, a
	 * count at 15 and 11-byte codes from 19. Being synchronized, it never decodes two such packets
	 * at the same time.
	 */
	public synchronized void pushHGTorSGT(byte[] datas){
		if (datas == null || datas.length < 19) {
			return;
		}
		int market = NumberUtil.byteArrayToInt(datas, 2, 1);
		// The low 32 bits come from offset 3 and the high 32 bits from offset 7. The low word is
		// masked so its sign bit cannot spill into the high half: a low word of 0xFFFFFFFF and a
		// high word of 1 give 0x1FFFFFFFF.
		long Checksum = (NumberUtil.byteArrayToInt(datas, 3, 4) & 0xFFFFFFFFL) | ((long) NumberUtil.byteArrayToInt(datas, 7, 4) << 32);
		int ResponseState=NumberUtil.byteArrayToInt(datas, 11, 4);
		
		// Checksum and state go to GlobalUtil for every packet, even when the list is not saved
		// below.
		GlobalUtil.DEFAULT_Checksum=Checksum;
		GlobalUtil.ResponseState=ResponseState;
		
		int num=NumberUtil.byteArrayToInt(datas, 15, 4);
		// The count is capped by what the packet holds: 44 bytes fit (44 - 19) / 11 = 2 codes,
		// even if the count field says more.
		int maxNum = (datas.length - 19) / 11;
		if (num > maxNum) {
			num = maxNum;
		}
		// Codes are trimmed and joined with no separator, so each one adds at most 11 characters
		// to the stored string.
		String stockCode="";
		for(int i=0;i<num;i++){
			stockCode+=NumberUtil.byteToString(datas, 19+i*11, 11, "UTF-8").trim();		
		}
		// Saved only when the state is 1: market 1 writes the first preference pair and market 0
		// the second. Any other market or state stores nothing.
		if(market==1 && GlobalUtil.ResponseState == 1)
		{
			GlobalUtil.mSharePreferenceUtil.setHGTChecksum(GlobalUtil.DEFAULT_Checksum);
			GlobalUtil.mSharePreferenceUtil.setHGT(stockCode);
		}else if(market==0 && GlobalUtil.ResponseState == 1)
		{
			GlobalUtil.mSharePreferenceUtil.setSGTChecksum(GlobalUtil.DEFAULT_Checksum);
			GlobalUtil.mSharePreferenceUtil.setSGT(stockCode);
		}
	}

	/**
	 * 解析用户所属服务包，最多记录 5 个服务包 ID
	 * @param data
	 */
	public void analysServicePkg(byte[] data){
		// Reads a 30-byte name at 6 and drops it. The count is at 38, and each package entry takes
		// 12 bytes from offset 40, of which only the first 4 are read, so entries sit at 40, 52,
		// 64 and so on.
		NumberUtil.byteToString(data, 6, 30,"UTF-8").trim();
    	
    	int spnum=NumberUtil.byteArrayToInt(data, 38, 2);// 服务包个数
    	int startIndex = 40;
    	
    	// Stops at the count, at 5 entries, or at the first entry whose 4 bytes do not fit. Slots
    	// beyond the count keep the values of an earlier reply.
    	for(int i=0;i<spnum && i<5 && startIndex+i*12+4<=data.length;i++){
    		GlobalUtil.servicePkg[i]=NumberUtil.byteArrayToInt(data, startIndex+i*12, 4);  // 最多记录5个
    		System.out.println("analys    GlobalUtil.servicePkg[i]"+GlobalUtil.servicePkg[i]);
    	}
	
	}
	/**
	 * 检测版本，服务端版本较新时提示升级
	 * @param datas
	 */
	  public void checkVersion(byte[] datas){
		  System.out.println(datas.toString());
	        // The reply echoes the name with its 2-byte length at 37, so the result field moves
	        // with the name: a 7-byte name puts the result at 37 + 2 + 7 = 46.
	        int dataIndex = 37;
	        
	        int l=NumberUtil.byteArrayToInt(datas, dataIndex, 2);
	        dataIndex+=l;
	        dataIndex+=2;
	        int result=NumberUtil.byteArrayToInt( datas, dataIndex, 4);
		 	// On result 0 the session is refreshed, the result and one further 4-byte field are
		 	// skipped, and a version string with a 2-byte length follows.
		 	if(result==0){
				// set for session
				NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
				dataIndex+=4;
				
				NumberUtil.byteArrayToInt(datas, dataIndex, 4);
				  dataIndex+=4;
				int versionSize=NumberUtil.byteArrayToInt(datas, dataIndex, 2);
					dataIndex+=2;
					String tmpVersion=NumberUtil.byteToString(datas, dataIndex, versionSize, "UTF-8");
				  // The server's version is kept even when it is not newer, so softVersionUpdate
				  // always holds the value from the last reply.
				  GlobalUtil.softVersionUpdate=tmpVersion;
				GlobalUtil.softVersion.compareTo(tmpVersion);
				// GlobalUtil.compareVersion decides; a negative result posts message 0 to the
				// VersionHandler instance.
				if(GlobalUtil.compareVersion(GlobalUtil.softVersion,tmpVersion)<0){//如果当前版本小于服务端返回的最新版本,弹出对话框版本需要升级
				VersionHandler tempHandler=VersionHandler.getInstance(null);
					tempHandler.sendEmptyMessage(0);
				 }
			}
	  }
	
	/**
	 * Decodes a 15005 reply into the pending StockCode. It gives up on a nonzero state at 50, on a
	 * model of another type or one already filled, and on an echoed key that differs from reqKey.
	 * In those cases the model stays at state 0 and run() keeps waiting.
	 */
	private void searchCode(byte[] datas) {
		
		LogUtil.i("smx", "search result: " + Arrays.toString(datas));
		
		// 服务器返回错误
		int state = NumberUtil.byteArrayToInt(datas, 50, 4);
		if (state != 0)
			return;
		if (model != null && model instanceof StockCode && model.state == 0) {
			// set for session
			NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
			// The key echoed at 35 is the one sent at 39. The comparison uses the raw 11-byte
			// string, so that string must decode to exactly reqKey.
			String tempKey = NumberUtil.byteToString(datas, 35, 11, "UTF-8");
			StockCode statusModel = (StockCode) model;
			if (!tempKey.equals(statusModel.reqKey))
				return;
			Vector<StockCodeChildren> newDatas = new Vector<StockCodeChildren>();

			// Rows are 45 bytes starting at 54: an 11-byte code, a 32-byte name, one accuracy byte
			// and one type byte. The loop runs while a row's start offset lies inside the packet.
			int index = 54;
			while (index < datas.length) {
				StockCodeChildren newChild = new StockCodeChildren();
				newChild.code = NumberUtil.byteToString(datas, index, 11, "UTF-8").trim();
				index += 11;
				newChild.name = NumberUtil.byteToString(datas, index, 32, "UTF-8").trim();
				index += 32;
				newChild.accuracy = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				newChild.type = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				// Both branches add the row, so every decoded row ends up in the list.
				if (GlobalUtil.ISSHOWUSSTOCKMARKET && 'N' == newChild.code.charAt(0)) {
					newDatas.add(newChild);
					continue;
				}
				newDatas.add(newChild);
			}
			Vector<StockCodeChildren> oldVector = statusModel.subList;
			statusModel.subList = newDatas;
			statusModel.resKey = tempKey;
			// Setting state to 1 is what ends the wait in run().
			statusModel.state = 1;
			oldVector.removeAllElements();

			if (!GlobalUtil.modelLock) {
				model = statusModel;
			}
		}
	}

	/**
	 * Same decoding as searchCode(byte[]), with the offsets shifted by the 20-byte market field:
	 * the state at 70 and the rows from 74.
	 */
	private void searchCodeEXT(byte[] datas) {
		// 服务器返回错误
		int state = NumberUtil.byteArrayToInt(datas, 70, 4);
		if (state != 0)
			return;
		// 数据解析
		if (model != null && model instanceof StockCode && model.state == 0) {
			// set for session
			NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
			String tempKey = NumberUtil.byteToString(datas, 35, 11, "UTF-8");
			StockCode statusModel = (StockCode) model;
			if (!tempKey.equals(statusModel.reqKey))
				return;
			Vector<StockCodeChildren> newDatas = new Vector<StockCodeChildren>();

			int index = 74;
			while (index < datas.length) {
				StockCodeChildren newChild = new StockCodeChildren();
				newChild.code = NumberUtil.byteToString(datas, index, 11, "UTF-8").trim();
				index += 11;
				newChild.name = NumberUtil.byteToString(datas, index, 32, "UTF-8").trim();
				index += 32;
				newChild.accuracy = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				newChild.type = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				if (GlobalUtil.ISSHOWUSSTOCKMARKET && 'N' == newChild.code.charAt(0)) {
					newDatas.add(newChild);
					continue;
				}
				newDatas.add(newChild);
			}
			Vector<StockCodeChildren> oldVector = statusModel.subList;
			statusModel.subList = newDatas;
			statusModel.resKey = tempKey;
			statusModel.state = 1;
			oldVector.removeAllElements();

			if (!GlobalUtil.modelLock) {
				model = statusModel;
			}
		}
	}

	/**
	 * Decodes a quote reply into the pending StockPrice. With protocol 15064 each side carries ten
	 * price, volume and broker levels, followed by a lot size; with any other protocol five levels
	 * are read.
	 */
	private void searchStockPrice(byte[] datas, int protocal) {
		boolean is5 = false;
		if (protocal == 15064){
			is5 = true;
		}
		// 服务端返回错误信息
		int state = NumberUtil.byteArrayToInt(datas, 35, 4);

		// The state is read before this check; a model of another type, or one already filled,
		// leaves the packet unused.
		if (model == null || !(model instanceof StockPrice) || model.state != 0) {
			return;
		}
		if (state == 0) {
			// set for session
			NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);

			StockPrice statusModel = (StockPrice) model;
			StockPriceChildren newModel = null;
			// The five-level record needs bytes up to offset 239 and the ten-level one up to 343.
			// Only the start offset is compared with the packet length.
			int index = 39;
			if (index < datas.length) {
				newModel = new StockPriceChildren();
				newModel.date = NumberUtil.byteArrayToInt(datas, index, 4);
				index += 4;
				newModel.time = NumberUtil.byteArrayToInt(datas, index, 4);
				index += 4;
				newModel.code = NumberUtil.byteToString(datas, index, 11, "UTF-8");
				index += 11;
				newModel.name = NumberUtil.byteToString(datas, index, 32, "UTF-8");
				index += 32;
				newModel.accuracy = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				newModel.prvClosePrice = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.openPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.highPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.lowPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.nominalPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.share = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.turnover = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;// 一档BP
				newModel.buyPrice2 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyPrice3 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyPrice4 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyPrice5 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				
				if(is5){
					newModel.buyPrice6 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyPrice7 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyPrice8 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyPrice9 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyPrice10 = NumberUtil.byteToFloat(datas, index);
					index += 4;
				}
				
				newModel.buyVolume = NumberUtil.byteToFloat(datas, index);
				index += 4;// 一档BV
				newModel.buyVolume2 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyVolume3 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyVolume4 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.buyVolume5 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				if(is5){
					newModel.buyVolume6 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyVolume7 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyVolume8 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyVolume9 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.buyVolume10 = NumberUtil.byteToFloat(datas, index);
					index += 4;
				}
				
				newModel.sellPrice = NumberUtil.byteToFloat(datas, index);
				index += 4;// 一档AP
				newModel.sellPrice2 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellPrice3 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellPrice4 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellPrice5 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				
				if(is5){
					newModel.sellPrice6 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellPrice7 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellPrice8 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellPrice9 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellPrice10 = NumberUtil.byteToFloat(datas, index);
					index += 4;
				}
				
				newModel.sellVolume = NumberUtil.byteToFloat(datas, index);
				index += 4;// 一档AV
				newModel.sellVolume2 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellVolume3 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellVolume4 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				newModel.sellVolume5 = NumberUtil.byteToFloat(datas, index);
				index += 4;
				
				if(is5){
					newModel.sellVolume6 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellVolume7 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellVolume8 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellVolume9 = NumberUtil.byteToFloat(datas, index);
					index += 4;
					newModel.sellVolume10 = NumberUtil.byteToFloat(datas, index);
					index += 4;
				}
				
		
				newModel.neiPan = NumberUtil.byteArrayToInt(datas, index, 4);
				index += 4;
				newModel.waiPan = NumberUtil.byteArrayToInt(datas, index, 4);
				index += 4;
				newModel.buyBrokers = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.buyBrokers2 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.buyBrokers3 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.buyBrokers4 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.buyBrokers5 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				if(is5){
					newModel.buyBrokers6 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.buyBrokers7 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.buyBrokers8 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.buyBrokers9 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.buyBrokers10 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
				}
				newModel.sellBrokers = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.sellBrokers2 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.sellBrokers3 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.sellBrokers4 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				newModel.sellBrokers5 = NumberUtil.byteArrayToInt(datas, index, 2);
				index += 2;
				
				if(is5){
					newModel.sellBrokers6 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.sellBrokers7 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.sellBrokers8 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.sellBrokers9 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
					newModel.sellBrokers10 = NumberUtil.byteArrayToInt(datas, index, 2);
					index += 2;
				}
				
				newModel.tickCount = NumberUtil.byteArrayToInt(datas, index, 4);
				index += 4;// 笔数
				newModel.itemType = NumberUtil.byteArrayToInt(datas, index, 1);
				index += 1;
				newModel.pe = NumberUtil.byteToFloat(datas, index);
				index += 4;// 本益比
				newModel.liangBi = NumberUtil.byteToFloat(datas, index);
				index += 4;// 量比
				
				
				if(is5){
					newModel.lotSize = NumberUtil.byteArrayToInt(datas, index, 4);
					index += 4;
				}
			}

			// Masking replaces the child with a new object that holds only code and name, so every
			// price field reads as the default of a fresh StockPriceChildren.
			if (!GlobalUtil.isDelayedService && !GlobalUtil.hasUSAServicePkg()) {
				if (newModel != null && newModel.code.startsWith("N")) {
					StockPriceChildren newTmp = newModel;
					newModel = new StockPriceChildren();
					newModel.code = newTmp.code;
					newModel.name = newTmp.name;
				}
			}

			// A reply whose length does not exceed 39 sets child to null and still marks the model
			// filled.
			statusModel.child = newModel;
			statusModel.state = 1;
			statusModel.resProtocal = protocal;
			statusModel.protocal = protocal;

			if (!GlobalUtil.modelLock) {
				model = statusModel;
			}
		} else if (state == -1) {
			// -1 ends the wait without touching child, so the screen keeps the previous quote. Any
			// other nonzero state leaves the model pending until run() times out.
			model.state = 1;
		}
	}




	/**
	 * Ten-level variant used for 15064 replies. It checks the model before looking at the error
	 * code and applies no masking to N codes; the record layout matches searchStockPrice.
	 */
	private void searchStockPriceL10(byte[] datas, int protocal) {
		boolean is10 = false;
		if (protocal == 15064) {
			is10 = true;
		}
		int errorCode = NumberUtil.byteArrayToInt(datas, 35, 4);
		if (null != model && model instanceof StockPrice && model.state == 0) {
			StockPrice stockPrice;
			if (errorCode == 0) {
				NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
				stockPrice = (StockPrice) model;
				StockPriceChildren child = null;
				// 35 + 4 skips the protocol, the session and the error code.
				int startIndex = 35 + 4;
				if (startIndex < datas.length) {
					child = new StockPriceChildren();
					child.date = NumberUtil.byteArrayToInt(datas,
							startIndex, 4);
					startIndex += 4;
					child.time = NumberUtil.byteArrayToInt(datas,
							startIndex, 4);
					startIndex += 4;
					child.code = NumberUtil.byteToString(datas, startIndex,
							11, "UTF-8");
					startIndex += 11;
					child.name = NumberUtil.byteToString(datas, startIndex,
							32, "UTF-8");
					startIndex += 32;
					child.accuracy = NumberUtil.byteArrayToInt(datas,
							startIndex, 1);
					startIndex += 1;
					child.prvClosePrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.openPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.highPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.lowPrice = NumberUtil
							.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.nominalPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.share = NumberUtil
							.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.turnover = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;

					child.buyPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyPrice2 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyPrice3 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyPrice4 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyPrice5 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;

					if (is10) {
						child.buyPrice6 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyPrice7 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyPrice8 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyPrice9 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyPrice10 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
					}

					child.buyVolume = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyVolume2 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyVolume3 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyVolume4 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.buyVolume5 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;

					if (is10) {
						child.buyVolume6 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyVolume7 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyVolume8 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyVolume9 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.buyVolume10 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
					}

					child.sellPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellPrice2 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellPrice3 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellPrice4 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellPrice5 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;

					if (is10) {
						child.sellPrice6 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellPrice7 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellPrice8 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellPrice9 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellPrice10 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
					}

					child.sellVolume = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellVolume2 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellVolume3 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellVolume4 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.sellVolume5 = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;

					if (is10) {
						child.sellVolume6 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellVolume7 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellVolume8 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellVolume9 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
						child.sellVolume10 = NumberUtil.byteToFloat(datas,
								startIndex);
						startIndex += 4;
					}

					child.neiPan = NumberUtil.byteArrayToInt(datas,
							startIndex, 4);
					startIndex += 4;

					child.waiPan = NumberUtil.byteArrayToInt(datas,
							startIndex, 4);
					startIndex += 4;

					child.buyBrokers = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.buyBrokers2 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.buyBrokers3 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.buyBrokers4 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.buyBrokers5 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;

					if (is10) {
						child.buyBrokers6 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.buyBrokers7 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.buyBrokers8 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.buyBrokers9 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.buyBrokers10 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
					}

					child.sellBrokers = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.sellBrokers2 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.sellBrokers3 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.sellBrokers4 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;
					child.sellBrokers5 = NumberUtil.byteArrayToInt(datas,
							startIndex, 2);
					startIndex += 2;

					if (is10) {
						child.sellBrokers6 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.sellBrokers7 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.sellBrokers8 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.sellBrokers9 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
						child.sellBrokers10 = NumberUtil.byteArrayToInt(
								datas, startIndex, 2);
						startIndex += 2;
					}

					child.tickCount = NumberUtil.byteArrayToInt(datas,
							startIndex, 4);
					startIndex += 4;

					child.itemType = NumberUtil.byteArrayToInt(datas,
							startIndex, 1);
					startIndex += 1;
					child.pe = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.liangBi = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					if (is10) {
						child.lotSize = NumberUtil.byteArrayToInt(datas,
								startIndex, 4);
						startIndex += 4;
					}
				}
				stockPrice.child = child;
				stockPrice.state = 1;
				stockPrice.resProtocal = protocal;
				stockPrice.protocal = protocal;
				if (!GlobalUtil.modelLock) {
					model = stockPrice;
				}

			} else if (errorCode == -1) {
				model.state = 1;
			}
		}
	}

	/**
	 * Decodes a 15008 index reply. After the common header and the seven prices come three 4-byte
	 * counts (rise, unchg, down) and liangBi, so the record ends before offset 135. The child is
	 * an IndexPriceChildren, which the push parsers pick by checking resProtocal 15008.
	 */
	private void searchIndexPrice(byte[] datas) {
		int errorCode = NumberUtil.byteArrayToInt(datas, 35, 4);
		if (null != model && model instanceof StockPrice && model.state == 0) {
			StockPrice stockPrice;
			if (errorCode == 0) {
				stockPrice = (StockPrice) model;
				NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
				IndexPriceChildren child = null;
				int startIndex = 35 + 4;
				if (startIndex < datas.length) {
					child = new IndexPriceChildren();
					child.date = NumberUtil.byteArrayToInt(datas, startIndex, 4);
					startIndex += 4;
					child.time = NumberUtil.byteArrayToInt(datas, startIndex, 4);
					startIndex += 4;
					child.code = NumberUtil.byteToString(datas, startIndex, 11,
							"UTF-8");
					startIndex += 11;
					child.name = NumberUtil.byteToString(datas, startIndex, 32,
							"UTF-8");
					startIndex += 32;
					child.accuracy = NumberUtil.byteArrayToInt(datas,
							startIndex, 1);
					startIndex += 1;
					child.prvClosePrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.openPrice = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.highPrice = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.lowPrice = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.nominalPrice = NumberUtil.byteToFloat(datas,
							startIndex);
					startIndex += 4;
					child.share = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.turnover = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;
					child.rise = NumberUtil.byteArrayToInt(datas, startIndex, 4);
					startIndex += 4;
					child.unchg = NumberUtil.byteArrayToInt(datas, startIndex, 4);
					startIndex += 4;
					child.down = NumberUtil.byteArrayToInt(datas, startIndex, 4);
					startIndex += 4;
					child.liangBi = NumberUtil.byteToFloat(datas, startIndex);
					startIndex += 4;

				}

				// Without delayed service or a USA package, "N" codes keep only code and name
				if (GlobalUtil.isDelayedService || GlobalUtil.hasUSAServicePkg()) {
				} else {
					if (child != null && child.code.startsWith("N")) {
						IndexPriceChildren tmp = child;
						child = new IndexPriceChildren();
						child.code = tmp.code;
						child.name = tmp.name;
					}
				}

				stockPrice.child = child;
				stockPrice.state = 1;
				// The protocol is fixed at 15008 here because the push parsers use it to decide
				// the child's class before casting.
				stockPrice.resProtocal = 15008;
				stockPrice.protocal = 15008;
				if (!GlobalUtil.modelLock) {
					model = stockPrice;
				}

			} else if (errorCode == -1) {
				model.state = 1;
			}
		}
	}

	/**
	 * Decodes trade records into the pending Trade. The protocol is written to the model before
	 * the error code is checked, so even a failed reply records which protocol answered.
	 */
	private void searchTrade(byte[] datas, int protocal) {
		int errorCode = NumberUtil.byteArrayToInt(datas, 50, 4);
		if (null != model && model instanceof Trade && model.state == 0) {
			model.protocal = protocal;
			if (errorCode == 0) {
				int startIndex1 = 50 + 4;
				Trade trade = (Trade) model;
				NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
				Vector<TradeChildren> tempVector;
				TradeChildren child;

				tempVector = new Vector<TradeChildren>();
				// Records under 15070 are 20 bytes: time 4, type 1, price 4, share 4, turnover 4,
				// direction 1 and a 2-byte broker. Other protocols leave out the broker, giving 18
				// bytes. The loop reads only whole records.
				int size = protocal == 15070 ? 20 : 18;
				while (startIndex1 + size <= datas.length) {
					child = new TradeChildren();
					child.time = NumberUtil.byteArrayToInt(datas, startIndex1, 4);
					startIndex1 += 4;
					child.type = NumberUtil
							.byteArrayToInt(datas, startIndex1, 1);
					startIndex1 += 1;
					child.price = NumberUtil
							.byteToFloat(datas, startIndex1);
					startIndex1 += 4;
					child.share = NumberUtil.byteToFloat(datas, startIndex1);
					startIndex1 += 4;
					child.turnover = NumberUtil.byteToFloat(datas, startIndex1);
					startIndex1 += 4;
					child.direction = NumberUtil.byteArrayToInt(datas,
							startIndex1, 1);
					startIndex1 += 1;
					if (protocal == 15070) {
						child.brokerNo = NumberUtil.byteArrayToInt(datas, startIndex1,
								2);
						startIndex1 += 2;
					}
					// Without delayed service or a USA package, "N" keys get no trades
					if (GlobalUtil.isDelayedService || GlobalUtil.hasUSAServicePkg()) {
					} else {
						// The record has already been consumed when it is skipped, so the offset
						// stays aligned with the next record.
						if (trade.reqKey.startsWith("N")) {
							continue;
						}
					}
					tempVector.add(child);
				}

				Vector<TradeChildren> tempVector2 = trade.subList;
				// With delayed service, keys starting with E keep only the last four records in
				// packet order, so 10 records lose the first 6.
				if (GlobalUtil.isDelayedService && trade.reqKey.charAt(0) == 'E') {
					int limitSize = 4;
					if (tempVector.size() > limitSize) {
						int rmCount = tempVector.size() - limitSize;
						for (int i = 0; i < rmCount; i++)
							tempVector.remove(0);
						trade.subList = tempVector;
					} else {
						trade.subList = tempVector;
					}
				} else {
					trade.subList = tempVector;
				}
				// Four bytes left after the records are read as the previous close; fewer leave
				// the model's value unchanged.
				if (startIndex1 + 4 <= datas.length) {
					trade.prvClosePrice = NumberUtil.byteToFloat(datas,
							startIndex1);
				}
				trade.state = 1;
				tempVector2.removeAllElements();
				if (!GlobalUtil.modelLock) {
					model = trade;
				}

			} else if (errorCode == -1) {
				model.state = 1;
			}
		}
	}

	/**
	 * Decodes an intraday reply. The count is at 50 and the state at 52, and 17-byte points start
	 * at 56 (time, price, share, turnover, direction). They are followed by the previous close,
	 * date and time, then a 2-byte count of session pairs and the HHMMSS session boundaries. Gaps
	 * between points are filled with placeholder minutes, so the chart has one entry per minute
	 * inside the sessions.
	 */
	private void searchTimerGraphics(byte[] datas) {
		int errorCode = NumberUtil.byteArrayToInt(datas, 52, 4);
		if (null != model && model instanceof TimerGraphics && model.state == 0) {
			if (errorCode == 0) {
				NumberUtil.subArray(datas, GlobalUtil.sessionId, 2);
				TimerGraphics timerGraphics = (TimerGraphics) model;

				Vector<TimerGraphicsChildren> tempVector = new Vector<TimerGraphicsChildren>();
				int length = NumberUtil.byteArrayToInt(datas, 50, 2);
				int index = 56;
				int[] times = null;
				// A zero count or a truncated tail skips all parsing: subList becomes empty,
				// timeRange keeps its old value, and the model is still marked filled.
				if (length > 0 && isTimerGraphicsComplete(datas, length)) {
					for (int i = 0; i < length; i++) {
						TimerGraphicsChildren child = new TimerGraphicsChildren();
						child.time = NumberUtil.byteArrayToInt(datas, index, 4);
						index += 4;
						child.price = NumberUtil.byteToFloat(datas, index);
						index += 4;
						child.share = NumberUtil
								.byteToFloat(datas, index);
						index += 4;
						child.turnover = NumberUtil.byteToFloat(datas, index);
						index += 4;
						child.direction = NumberUtil.byteArrayToInt(datas,
								index, 1);
						index += 1;
						tempVector.add(child);
					}

					timerGraphics.prvClosePrice = NumberUtil.byteToFloat(
							datas, index);
					index += 4;
					timerGraphics.date = NumberUtil.byteArrayToInt(datas,
							index, 4);
					index += 4;
					timerGraphics.time = NumberUtil.byteArrayToInt(datas,
							index, 4);
					index += 4;
					Calendar c = Calendar.getInstance();
					// isTimerGraphicsComplete has already checked this, so times is always set
					// here with at least two values.
					if (index + 2 < datas.length) {
						length = NumberUtil.byteArrayToInt(datas, index, 2);
						// The count is of pairs, and the boundaries come as start/end pairs; for
						// example 93000, 120000, 130000, 160000 describe two sessions with a break
						// from 120000 to 130000.
						length *= 2;
						index += 2;
						times = new int[length];
						for (int i = 0; i < length; i++) {
							times[i] = NumberUtil.byteArrayToInt(datas, index, 4);
							index += 4;
						}
					}

					timerGraphics.timeRange = times;
					Vector<TimerGraphicsChildren> newsItems = new Vector<TimerGraphicsChildren>();
					// offset points at the start of the current session pair in times. The checks
					// below look at the break right after it (offset+1 to offset+2) and the break
					// after the following session (offset+3 to offset+4).
					int offset = 0;
					int lastTime = times[offset + 0];
					for (int i = 0; i < tempVector.size(); i++) {
						TimerGraphicsChildren child = tempVector.get(i);
						// Points at or before the current session's start get no padding in front
						// of them.
						if (child.time > times[offset + 0]) {
							if (i == 0) {
								// For the first point, padding starts one minute before the
								// session opens. With an open of 93000 and a first point at 93300,
								// beginTime is 92900, the difference is 4, and setTimeRanger adds
								// 93000, 93100 and 93200.
								int time20 = times[offset + 0];
								c.set(Calendar.HOUR_OF_DAY, time20 / 10000);
								time20 = time20 % 10000;
								c.set(Calendar.MINUTE, time20 / 100 - 1);
								c.set(Calendar.SECOND, time20 % 100);
								int beginTime = c.get(Calendar.HOUR_OF_DAY)
										* 10000
										+ c.get(Calendar.MINUTE)
										* 100
										+ c.get(Calendar.SECOND);
								// The first point lies in the second session. The first session is
								// padded through times[1], with diff + 1 so that the closing
								// minute itself is included; the second session is then padded
								// from one minute before its open up to the point.
								if (times.length > offset + 2 && child.time >= times[offset + 2]) {
									int diffTime20 = getTimeDiff(c, beginTime,
											times[offset + 1]);
									setTimeRanger(c, diffTime20 + 1, beginTime,
											timerGraphics.prvClosePrice, newsItems);
									time20 = times[offset + 2];
									c.set(Calendar.HOUR_OF_DAY, time20 / 10000);
									time20 = time20 % 10000;
									c.set(Calendar.MINUTE, time20 / 100 - 1);
									c.set(Calendar.SECOND, time20 % 100);
									beginTime = c.get(Calendar.HOUR_OF_DAY)
											* 10000
											+ c.get(Calendar.MINUTE)
											* 100
											+ c.get(Calendar.SECOND);
									diffTime20 = getTimeDiff(c, beginTime,
											child.time);
									setTimeRanger(c, diffTime20, beginTime,
											timerGraphics.prvClosePrice, newsItems);
								} else {
									int diffTime20 = getTimeDiff(c, beginTime,
											child.time);
									setTimeRanger(c, diffTime20, beginTime,
											timerGraphics.prvClosePrice, newsItems);
								}
							} else {
								// Between two real points the gap is measured in whole minutes,
								// and a gap of 1 needs no padding.
								int diffTime20 = getTimeDiff(c, lastTime,
										child.time);
								// The gap spans the later break (offset+3 to offset+4). It is
								// padded up to the session close, then from one minute before the
								// next open.
								if (times.length > offset + 4 && lastTime <= times[offset + 3] && child.time >= times[offset + 4]) {
									int firstTime0 = times[offset + 3];
									int firstTime1 = times[offset + 4];
									diffTime20 = getTimeDiff(c, lastTime,
											firstTime0);
									// diff + 1 includes the closing minute, as in the first-point
									// case. The 0f passed here is ignored because the list is
									// already non-empty, so the last point's price repeats.
									if (diffTime20 > 1) {
										setTimeRanger(c, diffTime20 + 1,
												lastTime, 0f, newsItems);
									}
									c.set(Calendar.HOUR_OF_DAY, firstTime1 / 10000);
									firstTime1 = firstTime1 % 10000;
									c.set(Calendar.MINUTE, firstTime1 / 100 - 1);
									c.set(Calendar.SECOND, firstTime1 % 100);
									int beginTime = c.get(Calendar.HOUR_OF_DAY)
											* 10000
											+ c.get(Calendar.MINUTE)
											* 100
											+ c.get(Calendar.SECOND);
									diffTime20 = getTimeDiff(c, beginTime,
											child.time);
									if (diffTime20 > 1) {
										setTimeRanger(c, diffTime20,
												beginTime,
												timerGraphics.prvClosePrice,
												newsItems);
									}

								} else if (times.length > offset + 2 && lastTime <= times[offset + 1]
										&& child.time >= times[offset + 2]) {
									// The same padding across the nearer break, from
									// times[offset+1] to times[offset+2].
									int firstTime0 = times[offset + 1];
									int firstTime1 = times[offset + 2];
									diffTime20 = getTimeDiff(c, lastTime, firstTime0);
									if (diffTime20 > 1) {
										setTimeRanger(c, diffTime20 + 1, lastTime, 0f, newsItems);
									}
									c.set(Calendar.HOUR_OF_DAY, firstTime1 / 10000);
									firstTime1 = firstTime1 % 10000;
									c.set(Calendar.MINUTE, firstTime1 / 100 - 1);
									c.set(Calendar.SECOND, firstTime1 % 100);
									int beginTime = c.get(Calendar.HOUR_OF_DAY) * 10000
											+ c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
									diffTime20 = getTimeDiff(c, beginTime, child.time);
									if (diffTime20 > 1) {
										setTimeRanger(c, diffTime20, beginTime, timerGraphics.prvClosePrice, newsItems);
									}
								} else if (diffTime20 > 1) {
									// Plain gap inside one session: from 100000 to 100300 the
									// difference is 3, and 100100 and 100200 are added.
									setTimeRanger(c, diffTime20, lastTime, 0f, newsItems);
								}
							}
						}
						newsItems.add(child);
						lastTime = child.time;
						// Once the last point passes the close of the session after the next
						// break, offset moves forward by one pair, provided another pair exists,
						// so the break checks follow the day forward.
						if (times.length > offset + 3 && lastTime > times[offset + 3]) {
							if (times.length > offset + 5) {
								offset += 2;
							}
						}
					}
					// Pads after the last point toward the reply's own time. With lastTime 100000
					// and a time of 100500 inside a session, dif is 5 and 100100 to 100400 are
					// added. When the time lies past the last boundary or inside a break, the
					// distance to the relevant close minus 1 is used: a lastTime of 115500 and a
					// close of 120000 add 115600 to 115800.
					if (lastTime < timerGraphics.time) {
						int dif = 0;
						if (timerGraphics.time > times[times.length - 1]) {
							dif = getTimeDiff(c, lastTime, times[times.length - 1]) - 1;
						} else {
							// The search stops at times.length - 2, so with a single session pair
							// the loop does not run, and dif stays 0 unless the time is past the
							// close.
							for (int i = 0; i < times.length - 2; i += 2) {
								if (timerGraphics.time >= times[i]
										&& timerGraphics.time <= times[i + 1]) {
									dif = getTimeDiff(c, lastTime,
											timerGraphics.time);
									break;
								} else if (timerGraphics.time > times[i + 1]
										&& timerGraphics.time < times[i + 2]) {
									dif = getTimeDiff(c, lastTime, times[i + 1]) - 1;
									break;
								} else {
									continue;
								}
							}
						}
						if (dif > 0)
							setTimeRanger(c, dif, lastTime, 0f, newsItems);
					}

					tempVector = newsItems;
				}

				Vector<TimerGraphicsChildren> tempVector2 = timerGraphics.subList;
				// Codes starting with N get an empty list when there is neither delayed service
				// nor a US package, after all the padding work above.
				if (GlobalUtil.isDelayedService || GlobalUtil.hasUSAServicePkg()) {
				} else {
					if (timerGraphics.reqCode.startsWith("N")) {
						tempVector = new Vector<TimerGraphicsChildren>();
					}
				}
				timerGraphics.subList = tempVector;
				timerGraphics.state = 1;
				tempVector2.removeAllElements();
				if (!GlobalUtil.modelLock) {
					model = timerGraphics;
				}

			} else if (errorCode == -1) {
				model.state = 1;
			}
		}
	}

	/**
	 * Checks that the packet reaches past the fixed tail after count points: pos skips the 56
	 * header bytes, 17 bytes per point and the 12-byte close/date/time block. With count 2, pos is
	 * 102; a pair count of 2 there means 4 boundaries, so the packet must hold 102 + 2 + 16 = 120
	 * bytes.
	 */
	private boolean isTimerGraphicsComplete(byte[] datas, int count) {
		int pos = 56 + count * 17 + 12;
		// Requires at least one byte beyond the 2-byte pair count; a pair count of zero is
		// rejected below.
		if (pos + 2 >= datas.length) {
			return false;
		}
		int rangeCount = NumberUtil.byteArrayToInt(datas, pos, 2) * 2;
		return rangeCount > 0 && pos + 2 + rangeCount * 4 <= datas.length;
	}

	/**
	 * 计算两个时间(HHmmss)之间的分钟数差
	 */
	private int getTimeDiff(Calendar c, int t1, int t2) {
		// Both times are set on the same Calendar and keep its date, so only the time of day
		// matters. From 93000 to 100000 the result is 30, and an earlier t2 gives a negative
		// count.
		c.set(Calendar.HOUR_OF_DAY, t1 / 10000);
		t1 = t1 % 10000;
		c.set(Calendar.MINUTE, t1 / 100);
		c.set(Calendar.SECOND, t1 % 100);

		long time = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, t2 / 10000);
		t2 = t2 % 10000;
		c.set(Calendar.MINUTE, t2 / 100);
		c.set(Calendar.SECOND, t2 % 100);
		long time2 = c.getTimeInMillis();
		// The millisecond difference is divided and truncated, so 90 seconds count as 1 minute.
		int dif = (int) (time2 - time) / 60000;
		return dif;
	}



    /**
     * Appends count - 1 placeholder points, one minute apart, after lastTime given as HHMMSS.
     * Price and direction repeat the last existing point, or use the passed price with direction 0
     * on an empty list; share and turnover stay 0. A count of 1 or less adds nothing.
     */
    private void setTimeRanger(Calendar c, int count, int lastTime, float price, Vector<TimerGraphicsChildren> subList) {
	int direction = 0;
	if (subList.size() > 0) {
	    TimerGraphicsChildren tempChild = subList.get(subList.size() - 1);
	    price = tempChild.price;
	    direction = tempChild.direction;
	}

	for (int i = 1; i < count; i++) {
	    // Seconds carry through unchanged, so a lastTime of 93030 yields 93130, 93230 and so on.
	    c.set(Calendar.HOUR_OF_DAY, (lastTime / 10000));
	    lastTime = lastTime % 10000;
	    // Calendar is lenient by default, so minute 60 rolls into the next hour: 105900 becomes
	    // 110000, while 113000 becomes 113100. Only the time of day is kept, so 235900 rolls to
	    // 000000.
	    c.set(Calendar.MINUTE, (lastTime / 100) + 1);
	    c.set(Calendar.SECOND, lastTime % 100);
	    int result = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
	    lastTime = result;

	    TimerGraphicsChildren tempChild = new TimerGraphicsChildren();
	    tempChild.time = result;
	    tempChild.price = price;
	    tempChild.direction = direction;
	    tempChild.share = 0;
	    tempChild.turnover = 0;
	    subList.add(tempChild);
	}
    }

    /**
     * Fills the pending KLine from a 15015 reply. The bars' date values are what pushFloat,
     * pushShareTurnover and pushLastSnapShot compare against later when they patch the newest bar.
     */
    private void searchKLine(byte[] data) {
	int length = data.length;
	// The state is read before the type check, and only a KLine model still at state 0 is updated.
	int state = NumberUtil.byteArrayToInt(data, 52, 4);

	if (model != null) {
	    if (model instanceof KLine) {
		if (model.state == 0) {
		    if (state == 0) {
			KLine tempModel = (KLine) model;

			Vector<KLineChildren> tVector = new Vector<KLineChildren>();
			NumberUtil.subArray(data, GlobalUtil.sessionId, 2);
			int index = 56;

			// Each bar is a fixed 28-byte record of seven 4-byte fields starting at offset 56; a
			// trailing partial record is ignored.
			while (index + 28 <= length) {
			    KLineChildren child = new KLineChildren();

			    child.date = NumberUtil.byteArrayToInt(data, index, 4);
			    index += 4;
			    child.openPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.highPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.lowPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.closePrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.share = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.turnover = NumberUtil.byteToFloat(data, index);
			    index += 4;

			    tVector.add(child);
			}

			Vector<KLineChildren> cVector = tempModel.subList;

			// Codes starting with "N" get no data without delayed service or a US package
			if (!GlobalUtil.isDelayedService && !GlobalUtil.hasUSAServicePkg() && tempModel.reqCode.startsWith("N"))
			    tVector = new Vector<KLineChildren>();

			tempModel.subList = tVector;
			tempModel.state = 1;

			// The old vector is cleared only after the new one is installed. Code still holding
			// the previous subList reference sees it emptied and must read tempModel.subList
			// again; the other list parsers follow the same order.
			cVector.removeAllElements();

			if (!GlobalUtil.modelLock) {
			    model = tempModel;
			}
		    } else if (state == -1) {
			// -1 ends the wait and keeps the previous bars; any other nonzero state leaves the
			// model pending.
			model.state = 1;
		    }
		}
	    }
	}
    }

    /**
     * Fills the pending Rank from a 15017 reply. The state at 42 is checked first, and the session
     * id is copied for any Rank model before the echoed fields are compared.
     */
    private void searchRank(byte[] data) {
	int length = data.length;
	int state = NumberUtil.byteArrayToInt(data, 42, 4);

	if (state == 0) {
	    if (model instanceof Rank) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		char code = (char) NumberUtil.byteArrayToInt(data, 37, 1);
		char group = (char) NumberUtil.byteArrayToInt(data, 38, 1);
		char sort = (char) NumberUtil.byteArrayToInt(data, 39, 1);
		Rank tempModel = (Rank) model;

		// The code, group and sort echoed at offsets 37 to 39 must match the request, so a late
		// response for another ranking is dropped and the model keeps waiting.
		if (model.state == 0 && tempModel.reqCode == code && tempModel.reqGroup == group && tempModel.reqSort == sort) {
		    Vector<RankChildren> tVector = new Vector<RankChildren>();
		    int index = 46;

		    // Each row is 57 bytes: an 11-byte code, a 32-byte name, two 1-byte fields and three
		    // 4-byte floats.
		    while (index + 57 <= length) {
			RankChildren child = new RankChildren();

			child.code = NumberUtil.byteToString(data, index, 11, "UTF-8");
			index += 11;
			child.name = NumberUtil.byteToString(data, index, 32, "UTF-8");
			index += 32;
			child.accuracy = NumberUtil.byteArrayToInt(data, index, 1);
			index += 1;
			child.type = NumberUtil.byteArrayToInt(data, index, 1);
			index += 1;
			child.prvClosePrice = NumberUtil.byteToFloat(data, index);
			index += 4;
			child.nominalPrice = NumberUtil.byteToFloat(data, index);
			index += 4;
			child.indicator = NumberUtil.byteToFloat(data, index);
			index += 4;

			// Without delayed service or a US package, N codes keep their code and name but report
			// zero prices and a zero indicator.
			if (!GlobalUtil.isDelayedService && !GlobalUtil.hasUSAServicePkg() && child.code.startsWith("N")) {
			    child.prvClosePrice = 0;
			    child.nominalPrice = 0;
			    child.indicator = 0;
			}
			tVector.add(child);
		    }

		    Vector<RankChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;
		    tempModel.resCode = code;
		    tempModel.resGroup = group;
		    tempModel.resSort = sort;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    /**
     * Fills the pending MultiStock with names from a 15034 reply. Each 34-byte row is a 32-byte
     * name, an accuracy byte and a type byte.
     */
    private void searchMultiStock(byte[] data) {
	if (model instanceof MultiStock) {
	    MultiStock tempModel = (MultiStock) model;
	    // The header grows 11 bytes per requested code, so with reqSize 3 the state sits at offset
	    // 72 and the rows start at 76.
	    int state = NumberUtil.byteArrayToInt(data, 39 + 11 * tempModel.reqSize, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    Vector<MultiStockChildren> tVector = new Vector<MultiStockChildren>();
		    int index = 43 + 11 * tempModel.reqSize;

		    for (int i = 0; i < tempModel.reqSize; i++) {
			if (!hasBytes(data, index, 34))
			    break;

			MultiStockChildren child = new MultiStockChildren();

			// Codes come from the request array by position, not from the packet; a truncated
			// packet yields fewer children than reqSize.
			child.code = tempModel.codes[i];
			child.name = NumberUtil.byteToString(data, index, 32, "UTF-8");
			index += 32;
			child.accuracy = NumberUtil.byteArrayToInt(data, index, 1);
			index += 1;
			child.type = NumberUtil.byteArrayToInt(data, index, 1);
			index += 1;

			tVector.add(child);
		    }

		    Vector<MultiStockChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    /**
     * Adds prices from a 15036 reply to the rows built by searchMultiStock. Each row is 68 bytes:
     * eleven floats, two ints, two 2-byte broker counts, a tick count and two more floats.
     */
    private void searchMultiStockData(byte[] data) {
	if (model instanceof MultiStock) {
	    MultiStock tempModel = (MultiStock) model;
	    // Here the header size comes from codes.length rather than reqSize, matching how
	    // searchMultiStockData(MultiStock) sized its request.
	    int state = NumberUtil.byteArrayToInt(data, 39 + 11 * tempModel.codes.length, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    int index = 43 + 11 * tempModel.codes.length;

		    // Fills the children built by searchMultiStock in place, so that packet must be parsed
		    // first; with an empty subList only the state changes. Codes starting with "N" without
		    // delayed service or a US package keep their previous price fields.
		    for (int i = 0; i < tempModel.subList.size(); i++) {
			MultiStockChildren child = tempModel.subList.get(i);

			if (GlobalUtil.isDelayedService || GlobalUtil.hasUSAServicePkg() || !child.code.startsWith("N")) {
			    // A short packet stops the loop; rows not reached keep their old values, and the
			    // model is still marked filled.
			    if (!hasBytes(data, index, 68))
				break;

			    child.prvClosePrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.openPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.highPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.lowPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.nominalPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.share = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.turnover = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.buyPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.buyVolumn = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.sellPrice = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.sellVolumn = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.neiPan = NumberUtil.byteArrayToInt(data, index, 4);
			    index += 4;
			    child.waiPan = NumberUtil.byteArrayToInt(data, index, 4);
			    index += 4;
			    child.buyBrokers = NumberUtil.byteArrayToInt(data, index, 2);
			    index += 2;
			    child.sellBrokers = NumberUtil.byteArrayToInt(data, index, 2);
			    index += 2;
			    child.tickCount = NumberUtil.byteArrayToInt(data, index, 4);
			    index += 4;
			    child.pe = NumberUtil.byteToFloat(data, index);
			    index += 4;
			    child.liangBi = NumberUtil.byteToFloat(data, index);
			    index += 4;
			} else {
			    index += 68;
			}
		    }

		    tempModel.state = 1;

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    /**
     * Fills the pending NewsCategory from a 15040 reply: the state at 37, the count at 41, then
     * for each category a 4-byte id and a name with a 2-byte length from 43.
     */
    private void searchNewsCategory(byte[] data) {
	if (model instanceof NewsCategory) {
	    NewsCategory tempModel = (NewsCategory) model;
	    int index = 37;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    Vector<NewsCategoryChildren> tVector = new Vector<NewsCategoryChildren>();
		    index += 4;

		    // The count comes from the packet; the loop stops at the first record that does not
		    // fit, so the list may be shorter than resNum.
		    int resNum = NumberUtil.byteArrayToInt(data, index, 2);

		    index += 2;

		    for (int i = 0; i < resNum; i++) {
			// 6 bytes cover the id and the name length. The name is checked separately, so a
			// negative or oversized length ends parsing.
			if (!hasBytes(data, index, 6))
			    break;

			NewsCategoryChildren child = new NewsCategoryChildren();

			child.categoryId = NumberUtil.byteArrayToInt(data, index, 4);
			index += 4;

			int stringLength = NumberUtil.byteArrayToInt(data, index, 2);

			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.categoryName = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			tVector.add(child);
		    }

		    Vector<NewsCategoryChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    /**
     * Fills the pending NewsList from a 15042 reply: the state at 47, the total records at 51, the
     * start position at 55, the count at 59, then variable-length records from 61.
     */
    private void searchNewsList(byte[] data) {
	if (model instanceof NewsList) {
	    NewsList tempModel = (NewsList) model;
	    int index = 47;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    Vector<NewsListChildren> tVector = new Vector<NewsListChildren>();
		    index += 4;
		    // totalRecords, resFromPos and resNum are written to the model before the records are
		    // parsed, so they reflect the reply even when the loop stops early.
		    tempModel.totalRecords = NumberUtil.byteArrayToInt(data, index, 4);
		    index += 4;
		    tempModel.resFromPos = NumberUtil.byteArrayToInt(data, index, 4);
		    index += 4;
		    tempModel.resNum = NumberUtil.byteArrayToInt(data, index, 2);
		    index += 2;

		    for (int i = 0; i < tempModel.resNum; i++) {
			// 12 bytes cover the id, date, time and source length; the source and title lengths
			// are checked on their own, and any truncated record is dropped.
			if (!hasBytes(data, index, 12))
			    break;

			NewsListChildren child = new NewsListChildren();

			child.newsId = NumberUtil.byteArrayToInt(data, index, 4);
			index += 4;
			child.issueDate = NumberUtil.byteArrayToInt(data, index, 4);

			// The month and day are taken from the last four decimal digits of issueDate, so a
			// value ending 0507 gives "05-07". Padding keeps both parts two digits.
			int rem = child.issueDate % 10000;
			String month = String.valueOf(rem / 100);

			if (month.length() < 2)
			    month = "0" + month;

			String day = String.valueOf(rem % 100);

			if (day.length() < 2)
			    day = "0" + day;

			child.issueDateStr = month + "-" + day;
			index += 4;

			// The 2-byte time is HHMM as a decimal, so 930 becomes "09:30".
			int shi = NumberUtil.byteArrayToInt(data, index, 2);

			rem = shi;

			String hour = String.valueOf(rem / 100);

			if (hour.length() < 2)
			    hour = "0" + hour;

			String minute = String.valueOf(rem % 100);

			if (minute.length() < 2)
			    minute = "0" + minute;

			child.issueTimeStr = hour + ":" + minute;
			index += 2;

			int stringLength = NumberUtil.byteArrayToInt(data, index, 2);

			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.source = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			if (!hasBytes(data, index, 2))
			    break;
			stringLength = NumberUtil.byteArrayToInt(data, index, 2);
			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.title = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			tVector.add(child);
		    }

		    Vector<NewsListChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    /**
     * Fills the pending NewsMine from a 15046 reply, producing the same NewsListChildren rows that
     * searchNewsList builds.
     */
    private void searchStockNews(byte[] data) {
	if (model instanceof NewsMine) {
	    NewsMine tempModel = (NewsMine) model;
	    // Same layout as searchNewsList, except the state sits at offset 55.
	    int index = 55;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    Vector<NewsListChildren> tVector = new Vector<NewsListChildren>();
		    index += 4;
		    tempModel.totalRecords = NumberUtil.byteArrayToInt(data, index, 4);
		    index += 4;
		    tempModel.resFromPos = NumberUtil.byteArrayToInt(data, index, 4);
		    index += 4;
		    tempModel.resNum = NumberUtil.byteArrayToInt(data, index, 2);
		    index += 2;

		    for (int i = 0; i < tempModel.resNum; i++) {
			if (!hasBytes(data, index, 12))
			    break;

			NewsListChildren child = new NewsListChildren();

			child.newsId = NumberUtil.byteArrayToInt(data, index, 4);
			index += 4;
			child.issueDate = NumberUtil.byteArrayToInt(data, index, 4);

			int rem = child.issueDate % 10000;
			String month = String.valueOf(rem / 100);

			if (month.length() < 2)
			    month = "0" + month;

			String day = String.valueOf(rem % 100);

			if (day.length() < 2)
			    day = "0" + day;

			child.issueDateStr = month + "-" + day;
			index += 4;

			int shi = NumberUtil.byteArrayToInt(data, index, 2);

			rem = shi;

			String hour = String.valueOf(rem / 100);

			if (hour.length() < 2)
			    hour = "0" + hour;

			String minute = String.valueOf(rem % 100);

			if (minute.length() < 2)
			    minute = "0" + minute;

			child.issueTimeStr = hour + ":" + minute;
			index += 2;

			int stringLength = NumberUtil.byteArrayToInt(data, index, 2);

			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.source = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			if (!hasBytes(data, index, 2))
			    break;
			stringLength = NumberUtil.byteArrayToInt(data, index, 2);
			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.title = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			tVector.add(child);
		    }

		    Vector<NewsListChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    /**
     * Fills the pending NewsDetail from a 15044 reply: the state at 45, a 4-byte text length at 49
     * and the text from 53.
     */
    public void searchNewsDetail(byte[] data) {
	if (model instanceof NewsDetail) {
	    NewsDetail tempModel = (NewsDetail) model;
	    int index = 45;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    index += 4;

		    int stringLength = NumberUtil.byteArrayToInt(data, index, 4);

		    index += 4;
		    // A length past the end of the packet, or a negative one, is clamped to the bytes that
		    // remain, so a truncated text is kept rather than dropped.
		    if (!hasBytes(data, index, stringLength))
			stringLength = Math.max(0, data.length - index);
		    tempModel.text = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
		    tempModel.state = 1;

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    }
	}
    }

    /**
     * Fills the pending StockSection from a 15056 reply: the state at 48, the count at 52, then
     * names with a 2-byte length each from 54.
     */
    private void searchStockSection(byte[] data) {
	if (model instanceof StockSection) {
	    StockSection tempModel = (StockSection) model;
	    int index = 48;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    Vector<StockSectionChildren> tVector = new Vector<StockSectionChildren>();
		    index += 4;

		    int resSectionNum = NumberUtil.byteArrayToInt(data, index, 2);

		    index += 2;

		    for (int i = 0; i < resSectionNum; i++) {
			if (!hasBytes(data, index, 2))
			    break;

			StockSectionChildren child = new StockSectionChildren();

			// sectionId is the position in the response, not an id read from the packet.
			child.sectionId = i;

			int stringLength = NumberUtil.byteArrayToInt(data, index, 2);

			index += 2;
			if (!hasBytes(data, index, stringLength))
			    break;
			child.sectionName = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
			index += stringLength;

			tVector.add(child);
		    }

		    Vector<StockSectionChildren> cVector = tempModel.subList;

		    tempModel.subList = tVector;
		    tempModel.state = 1;

		    cVector.removeAllElements();

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    } else {
		// Copying a nonzero state ends the wait in run(), unlike most list parsers, which leave
		// the model pending on a failed response.
		model.state = state;
	    }
	}
    }

    /**
     * Fills the pending SectionDetail from a 15058 reply: the state at 50, a 4-byte length at 54
     * and the text from 58.
     */
    public void searchSectionDetail(byte[] data) {
	if (model instanceof SectionDetail) {
	    SectionDetail tempModel = (SectionDetail) model;
	    int index = 50;
	    int state = NumberUtil.byteArrayToInt(data, index, 4);

	    if (state == 0) {
		NumberUtil.subArray(data, GlobalUtil.sessionId, 2);

		if (model.state == 0) {
		    index += 4;

		    int stringLength = NumberUtil.byteArrayToInt(data, index, 4);

		    index += 4;
		    // Same clamping as searchNewsDetail: a short packet keeps whatever text remains.
		    if (!hasBytes(data, index, stringLength))
			stringLength = Math.max(0, data.length - index);
		    tempModel.context = NumberUtil.byteToString(data, index, stringLength, "UTF-8");
		    tempModel.state = 1;

		    if (!GlobalUtil.modelLock) {
			model = tempModel;
		    }
		}
	    } else {
		model.state = state;
	    }
	}
    }

    /**
     * Fills the pending StockInfo from a 15030 reply. The state at 50 is read first but acted on
     * only after the model's type and state pass.
     */
    private void searchStockInfo(byte[] data) {
	int state = NumberUtil.byteArrayToInt(data, 50, 4);

	if (model != null) {
	    if (model instanceof StockInfo) {
		if (model.state == 0) {
		    if (state == 0) {
			NumberUtil.subArray(data, GlobalUtil.sessionId, 2);
			// Fixed layout from offset 54: a 32-byte name, a 10-byte currency code, two 1-byte
			// fields, a 4-byte lot size and three floats.
			int index = 54;

			StockInfo tempModel = (StockInfo) model;

			tempModel.name = NumberUtil.byteToString(data, index, 32, "UTF-8");
			index += 32;
			tempModel.currencyCode = NumberUtil.byteToString(data, index, 10, "UTF-8");
			index += 10;
			tempModel.accuracy = NumberUtil.byteArrayToInt(data, index, 1);
			index += 1;
			tempModel.itemType = NumberUtil.byteArrayToInt(data, index, 1);
			NumberUtil.byteToString(data, index, 1, "UTF-8");
			index += 1;
			tempModel.lotSize = NumberUtil.byteArrayToInt(data, index, 4);
			index += 4;
			tempModel.nominalPrice = NumberUtil.byteToFloat(data, index);
			index += 4;
			tempModel.buyPrice = NumberUtil.byteToFloat(data, index);
			index += 4;
			tempModel.sellPrice = NumberUtil.byteToFloat(data, index);
			index += 4;
			tempModel.state = 1;
			tempModel.resProtocal = 15030;

			if (!GlobalUtil.modelLock) {
			    model = tempModel;
			}
		    } else
			model.state = state;
		}
	    }
	}
    }

    private static boolean hasBytes(byte[] data, int index, int count) {
	// Written as index <= data.length - count so that index + count cannot overflow; a negative
	// count or index fails.
	return count >= 0 && index >= 0 && index <= data.length - count;
    }

    private void searchStockInfoClose(byte[] data) {
	// Reads the float at offset 54 without checking the state or whether a model is waiting.
	GlobalUtil.preClose = NumberUtil.byteToFloat(data, 54);
    }

    @Override
    public void run() {
	// Reset at the start, so every run gets the full wait. If model is null when run starts, the
	// handler is notified at once.
	timer = 0;

	try {
	    // Each pass sleeps 20 ms but adds 2, so the 30000 cap is 15000 passes, about 300 seconds.
	    // The wait ends early once a parser sets model.state to any nonzero value, or when model
	    // is null.
	    while (model != null && model.state == 0 && timer < 30000) {
		Thread.sleep(20);
		timer += 2;
	    }

	    // Message 0 is sent the same way for filled, failed and timed-out models, so the receiver
	    // has to inspect model.state itself. An interrupt lands in the catch and sends nothing.
	    if (handler != null) {
		handler.sendEmptyMessage(0);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

	
	
	/**
	 * 推送分时交易Tick
	 * @param recvData
	 */
	private void pushTradeTick(byte[] recvData, int protocal) {
		// Only protocol 11040 carries the extra 2-byte broker number after the direction byte. Any
		// other protocol leaves brokerNo unset.
		boolean isTenPrice = false;
		if(protocal == 11040) {
			isTenPrice = true;
		}
		if(currActivity instanceof TeletextActivity) {
			TeletextActivity activity = (TeletextActivity) currActivity;
			String code = NumberUtil.byteToString(recvData, 8, 11, "UTF-8");
			Trade trade = activity.getTrade();
			// trade.reqKey must equal the 11-byte code exactly; the tick is ignored while the
			// screen has no Trade.
			if(trade != null && trade.reqKey.equals(code)) {
				int index = 6;
				TradeChildren child = new TradeChildren();
				// The 2-byte time field becomes an HHMMSS-style integer: 1800 units per hour and
				// 30 per minute, with the remainder taking the last two digits. For example, 18931
				// gives 10, then 930 / 30 = 31 and 930 % 30 = 1, so 103101.
				int time = NumberUtil.byteArrayToInt(recvData, index, 2);
				//转换为时分秒形式的整数
				child.time = time / 1800 * 10000 + (time % 1800) / 30 * 100 + (time % 1800) % 30;
				// Tick layout: bytes 8-18 are the code, 19 the type, 20-23 the price float, 24-27
				// the share count, 28-31 the turnover float, 34 the direction, and 35-36 the
				// broker number when it is present.
				index = 8 + 11;
				child.type = NumberUtil.byteArrayToInt(recvData, index, 1);
				index++;
				child.price = NumberUtil.byteToFloat(recvData, index);
				index+=4;
				child.share = NumberUtil.byteArrayToInt(recvData, index, 4);
				index+=4;
				child.turnover = NumberUtil.byteToFloat(recvData, index);
				index = 32 + 2;
				child.direction = NumberUtil.byteArrayToInt(recvData, index, 1);
				// Any direction byte other than 0 or 1 is stored as 2.
				if(child.direction != 0 && child.direction != 1) {
					child.direction = 2;
				}
				index++;
				if(isTenPrice) {
					child.brokerNo = NumberUtil.byteArrayToInt(recvData, index, 2);
					index += 2;
				}
				// The screen receives the tick itself, and this method keeps no copy of it.
				activity.pushTradeChild(child);
			}
		}
		// This is a separate if, not an else-if, so the TeletextActivity check above does not stop
		// the DetailList or DetailTrend checks.
		if(currActivity instanceof DetailList) {
			DetailList activity = (DetailList) currActivity;
			String code = NumberUtil.byteToString(recvData, 8, 11, "UTF-8");
			Trade trade = activity.getTrade();
			if(trade != null && trade.reqKey.equals(code)) {
				int index = 6;
				TradeChildren child = new TradeChildren();
				int time = NumberUtil.byteArrayToInt(recvData, index, 2);
				child.time = time / 1800 * 10000 + (time % 1800) / 30 * 100 + (time % 1800) % 30;
				index = 8 + 11;
				child.type = NumberUtil.byteArrayToInt(recvData, index, 1);
				index++;
				child.price = NumberUtil.byteToFloat(recvData, index);
				index+=4;
				child.share = NumberUtil.byteArrayToInt(recvData, index, 4);
				index+=4;
				child.turnover = NumberUtil.byteToFloat(recvData, index);
				index = 32 + 2;
				child.direction = NumberUtil.byteArrayToInt(recvData, index, 1);
				if(child.direction != 0 && child.direction != 1) {
					child.direction = 2;
				}
				index++;
				if(isTenPrice) {
					child.brokerNo = NumberUtil.byteArrayToInt(recvData, index, 2);
					index += 2;
				}
				activity.pushTrade(child);
			}
		}
		else if(currActivity instanceof DetailTrend) {
			DetailTrend activity = (DetailTrend) currActivity;
			String code = NumberUtil.byteToString(recvData, 8, 11, "UTF-8");
			// The chart model comes from the screen, not from this.model, so a pending request
			// does not block tick updates.
			TimerGraphics timerGraphics = activity.getTimerGraphics();
			// timeRange is indexed from 0 to 3 below, so a chart without it takes no ticks.
			if(timerGraphics != null && timerGraphics.timeRange != null && timerGraphics.reqCode.equals(code)) {
				int index = 6;
				TimerGraphicsChildren child = new TimerGraphicsChildren();
				int time = NumberUtil.byteArrayToInt(recvData, index, 2);
				child.time = time / 1800 * 10000 + (time % 1800) / 30 * 100 + (time % 1800) % 30;
				index = 8 + 11;
				NumberUtil.byteArrayToInt(recvData, index, 1);
				index++;
				child.price = NumberUtil.byteToFloat(recvData, index);
				index += 4;
				child.share = NumberUtil.byteArrayToInt(recvData, index, 4);
				index += 4;
				child.turnover = NumberUtil.byteToFloat(recvData, index);
				index = 32 + 2;
				child.direction = NumberUtil.byteArrayToInt(recvData, index, 1);
				if(child.direction != 0 && child.direction != 1) {
					child.direction = 2;
				}
				index++;
				if (isTenPrice) {
					child.brokerNo = NumberUtil.byteArrayToInt(recvData, index, 2);
					index += 2;
				}
				
				Calendar c = Calendar.getInstance();
				// Ticks earlier than timeRange[0] are only summed into
				// GlobalUtil.timerGraphicsArray. The sum is added to a tick only when the list is
				// empty and that tick lands exactly on timeRange[0]; both sums are then reset to
				// 0.
				if(child.time < timerGraphics.timeRange[0]) {
					//开盘前的成交累计到第一个点
					GlobalUtil.timerGraphicsArray[0] += child.share;
					GlobalUtil.timerGraphicsArray[1] += child.turnover;
				} else {
					// An empty list means no intraday points exist yet, and the first tick decides
					// whether earlier minutes need filler points.
					if(timerGraphics.subList.size() == 0) {
						if(child.time == timerGraphics.timeRange[0]) {
							child.share += GlobalUtil.timerGraphicsArray[0];
							child.turnover += GlobalUtil.timerGraphicsArray[1];
							GlobalUtil.timerGraphicsArray[0] = 0;
							GlobalUtil.timerGraphicsArray[1] = 0;
						} else {
							// This finds one minute before timeRange[0]. The lenient Calendar
							// rolls a minute of -1 back into the previous hour, so 93000 gives
							// 92900 and 130000 gives 125900.
							int time_tmp = timerGraphics.timeRange[0];
							c.set(Calendar.HOUR_OF_DAY, time_tmp / 10000);
							time_tmp = time_tmp % 10000;
							c.set(Calendar.MINUTE, time_tmp / 100 - 1);
							c.set(Calendar.SECOND, time_tmp % 100);
							time_tmp = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
							// The first tick falls after the break (timeRange[2]). Points are
							// added up to timeRange[1] (timeDiff + 1 of them), then again from one
							// minute before timeRange[2] up to the tick.
							if (timerGraphics.timeRange.length > 2 && child.time >= timerGraphics.timeRange[2]) {
								int timeDiff = getTimeDiff(c, time_tmp, timerGraphics.timeRange[1]);
								// Padding here starts from an empty list, so prvClosePrice becomes
								// the price of the filler points.
								setTimeRanger(c, timeDiff + 1, time_tmp, timerGraphics.prvClosePrice, timerGraphics.subList);
								time_tmp = timerGraphics.timeRange[2];
								c.set(Calendar.HOUR_OF_DAY, time_tmp / 10000);
								time_tmp = time_tmp % 10000;
								c.set(Calendar.MINUTE, time_tmp / 100 - 1);
								c.set(Calendar.SECOND, time_tmp % 100);
								time_tmp = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
								timeDiff = getTimeDiff(c, time_tmp, child.time);
								setTimeRanger(c, timeDiff, time_tmp, timerGraphics.prvClosePrice, timerGraphics.subList);
							} else {
								int timeDiff = getTimeDiff(c, time_tmp, child.time);
								setTimeRanger(c, timeDiff, time_tmp, timerGraphics.prvClosePrice, timerGraphics.subList);
							}
						}
					} else {
						// Ticks inside the break between timeRange[1] and timeRange[2], or after
						// timeRange[3], are merged into the last point instead of adding a new
						// one. The list is non-empty in this branch.
						if(timerGraphics.timeRange.length > 3 ? (child.time > timerGraphics.timeRange[1] && child.time < timerGraphics.timeRange[2] 
								|| child.time > timerGraphics.timeRange[3]) : child.time > timerGraphics.timeRange[timerGraphics.timeRange.length - 1]) {
							// The tick's price replaces the last point's price and its share and
							// turnover are added, so the last point keeps growing while ticks fall
							// in these ranges.
							TimerGraphicsChildren tgc = timerGraphics.subList.get(timerGraphics.subList.size() - 1);
							tgc.price = child.price;
							tgc.share += child.share;
							tgc.turnover += child.turnover;
							activity.pushTimerGraphics(timerGraphics);
							return;
						}
						int children_timeTmp = timerGraphics.subList.get(timerGraphics.subList.size() - 1).time;
						// A tick at or before the last point is merged into the point with the
						// same time, searching from the end. If none matches, it falls through and
						// is appended, so the list is then out of time order.
						if(child.time <= children_timeTmp) {
							for(int i = timerGraphics.subList.size() - 1;i >= 0; i--) {
								TimerGraphicsChildren tgc = timerGraphics.subList.get(i);
								if(tgc.time == child.time) {
									tgc.price = child.price;
									tgc.share += child.share;
									tgc.turnover += child.turnover;
									activity.pushTimerGraphics(timerGraphics);
									return;
								}
							}
						} else {
							// Ticks later than the last point are measured in minutes from it: a
							// last point at 100000 and a tick at 100300 give 3, which adds two
							// fillers, 100100 and 100200.
							int timeDiff = getTimeDiff(c, children_timeTmp, child.time);
							// The gap crosses the break. It is padded up to timeRange[1] and then
							// from one minute before timeRange[2], so no points are added for the
							// break itself.
							if(timerGraphics.timeRange.length > 2 && children_timeTmp <= timerGraphics.timeRange[1] && child.time >= timerGraphics.timeRange[2]) {
								timeDiff = getTimeDiff(c, children_timeTmp, timerGraphics.timeRange[1]);
								// Padding is added only when the gap is more than 1. Here 0 is
								// passed as the price, where the other calls pass prvClosePrice.
								if(timeDiff > 1) {
									setTimeRanger(c, timeDiff + 1, children_timeTmp, 0, timerGraphics.subList);
								}
								int time_tmp = timerGraphics.timeRange[2];
								c.set(Calendar.HOUR_OF_DAY, time_tmp / 10000);
								time_tmp = time_tmp % 10000;
								c.set(Calendar.MINUTE, time_tmp / 100 - 1);
								c.set(Calendar.SECOND, time_tmp % 100);
								time_tmp = c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
								
								timeDiff = getTimeDiff(c, time_tmp, child.time);
								if(timeDiff > 1) {
									setTimeRanger(c, timeDiff, time_tmp, timerGraphics.prvClosePrice, timerGraphics.subList);
								}
							} else {
								if(timeDiff > 1) {
									// As in the padding above, the list is not empty here, so
									// setTimeRanger replaces the passed 0 with the last point's
									// price.
									setTimeRanger(c, timeDiff, children_timeTmp, 0, timerGraphics.subList);
								}
							}
						}
					}
					// A tick after the last point is appended after any padding, and the whole
					// model is handed back to the screen.
					timerGraphics.subList.add(child);
					activity.pushTimerGraphics(timerGraphics);
				}
			}
			
		}
	}
	
	/**
	 * 推送浮点数据解析
	 * @param recvData
	 */
	private void pushFloat(byte[] recvData) {
		// Float push layout: bytes 2-5 are the date, 6-9 are read and dropped, 10-20 are the code,
		// 21-22 the field type, and 23-26 the float value.
		String code = NumberUtil.byteToString(recvData, 10, 11, "UTF-8");
		// The cursor follows the same offsets the code read already used. The date read here is
		// compared only on the K-line path.
		int index = 2;
		int date = NumberUtil.byteArrayToInt(recvData, index, 4);
		index += 4;
		NumberUtil.byteArrayToInt(recvData, index, 4);
		index = 10 + 11;
		int type = NumberUtil.byteArrayToInt(recvData, index, 2);
		index += 2;
		float value = NumberUtil.byteToFloat(recvData, index);
		// The multi-stock list is updated for types 4-6 whatever screen is shown, but only while
		// its state is non-zero. Every entry with a matching code is updated.
		if(GlobalUtil.LEDMultiStock != null && GlobalUtil.LEDMultiStock.state != 0) {
			Vector<MultiStockChildren> multiStockChildrens = GlobalUtil.LEDMultiStock.subList;
			for(MultiStockChildren multiStockChildren : multiStockChildrens) {
				String stockCode = multiStockChildren.code;
				if(code.equals(stockCode)) {
					switch (type) {
					case 4:
						multiStockChildren.nominalPrice = value;
						break;
					case 5:
						multiStockChildren.share = value;
						break;
					case 6:
						multiStockChildren.turnover = value;
						break;
					}
				}
			}
		}
		// This is a separate if, so a TeletextActivity is still checked against the PriceDetail,
		// DetailTrend and KLineActivity branches below.
		if(currActivity instanceof TeletextActivity) {
			TeletextActivity activity = (TeletextActivity) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			// reqCode must equal the decoded 11-byte code exactly, and the screen must already
			// hold a StockPrice.
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				// The protocol decides the child's type: StockPriceChildren for 15007 and 15064,
				// IndexPriceChildren for 15008. Any other protocol is ignored. An unknown type
				// code leaves the child unchanged but still pushes it.
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 0:
						child.prvClosePrice = value;
						break;
					case 1:
						child.openPrice = value;
						break;
					case 2:
						child.highPrice = value;
						break;
					case 3:
						child.lowPrice = value;
						break;
					case 4:
						child.nominalPrice = value;
						break;
					case 5:
						child.share = value;
						break;
					case 6:
						child.turnover = value;
						break;
					case 7:
						child.buyPrice = value;
						break;
					case 8:
						child.sellPrice = value;
						break;
					}
					// The same object is put back; its fields were already changed in place.
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				} else if(stockPrice.resProtocal == 15008){//指数行情
					IndexPriceChildren child = (IndexPriceChildren) stockPrice.child;
					switch (type) {
					case 0://昨收
						child.prvClosePrice = value;
						break;
					case 1://今开
						child.openPrice = value;
						break;
					case 2://最高
						child.highPrice = value;
						break;
					case 3://最低
						child.lowPrice = value;
						break;
					case 4://现价
						child.nominalPrice = value;
						break;
					case 5://总手
						child.share = value;
						break;
					case 6://成交额
						child.turnover = value;
						break;
					default:
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}
		}
		
		// Only one of PriceDetail, DetailTrend or KLineActivity is handled, in this order.
		if(currActivity instanceof PriceDetail) {
			PriceDetail activity = (PriceDetail) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 0:
						child.prvClosePrice = value;
						break;
					case 1:
						child.openPrice = value;
						break;
					case 2:
						child.highPrice = value;
						break;
					case 3:
						child.lowPrice = value;
						break;
					case 4:
						child.nominalPrice = value;
						break;
					case 5:
						child.share = value;
						break;
					case 6:
						child.turnover = value;
						break;
					case 7:
						child.buyPrice = value;
						break;
					case 8:
						child.sellPrice = value;
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				} else if(stockPrice.resProtocal == 15008){//指数行情
					IndexPriceChildren child = (IndexPriceChildren) stockPrice.child;
					switch (type) {
					case 0:
						child.prvClosePrice = value;
						break;
					case 1:
						child.openPrice = value;
						break;
					case 2:
						child.highPrice = value;
						break;
					case 3:
						child.lowPrice = value;
						break;
					case 4:
						child.nominalPrice = value;
						break;
					case 5:
						child.share = value;
						break;
					case 6:
						child.turnover = value;
						break;
					default:
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}
		} else if(currActivity instanceof DetailTrend) {
			DetailTrend activity = (DetailTrend) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 0:
						child.prvClosePrice = value;
						break;
					case 1:
						child.openPrice = value;
						break;
					case 2:
						child.highPrice = value;
						break;
					case 3:
						child.lowPrice = value;
						break;
					case 4:
						child.nominalPrice = value;
						break;
					case 5:
						child.share = value;
						break;
					case 6:
						child.turnover = value;
						break;
					case 7:
						child.buyPrice = value;
						break;
					case 8:
						child.sellPrice = value;
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				} else if(stockPrice.resProtocal == 15008){//指数行情
					IndexPriceChildren child = (IndexPriceChildren) stockPrice.child;
					switch (type) {
					case 0://昨收
						child.prvClosePrice = value;
						break;
					case 1://今开
						child.openPrice = value;
						break;
					case 2://最高
						child.highPrice = value;
						break;
					case 3://最低
						child.lowPrice = value;
						break;
					case 4://现价
						child.nominalPrice = value;
						break;
					case 5://总手
						child.share = value;
						break;
					case 6://成交额
						child.turnover = value;
						break;
					default:
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}	
		} else if(currActivity instanceof KLineActivity) {
			KLineActivity activity = (KLineActivity) currActivity;
			KLine kline = activity.getKLine();
			// Only the last bar is updated, and only if its date equals the pushed date. Type 0
			// (previous close) does not apply to bars, and type 4 sets the close price.
			if(kline != null && kline.reqCode.equals(code) && kline.subList.size() > 0) {
				KLineChildren child = kline.subList.get(kline.subList.size() - 1);
				if(child.date == date) {
					switch (type) {
					case 1://今开
						child.openPrice = value;
						break;
					case 2://最高
						child.highPrice = value;
						break;
					case 3://最低
						child.lowPrice = value;
						break;
					case 4://收盘
						child.closePrice = value;
						break;
					case 5://总手
						child.share = value;
						break;
					case 6://成交额
						child.turnover = value;
						break;
					}
					activity.pushKLine(kline);
				}
			}
		}
	}
	
	/**
	 * 处理整数推送
	 * @param recvData
	 */
	private void pushInt(byte[] recvData) {
		// Same header as the float push. The value at 23-26 is a 4-byte int, and only type 9
		// (tickCount) is applied.
		String code = NumberUtil.byteToString(recvData, 10, 11, "UTF-8");
		int index = 2;
		NumberUtil.byteArrayToInt(recvData, index, 4);
		index += 4;
		NumberUtil.byteArrayToInt(recvData, index, 4);
		index = 10 + 11;
		int type = NumberUtil.byteArrayToInt(recvData, index, 2);
		index += 2;
		int value = NumberUtil.byteArrayToInt(recvData, index, 4);
		
		if(currActivity instanceof TeletextActivity) {
			TeletextActivity activity = (TeletextActivity) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				// Index quotes (15008) take no integer fields.
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 9:
						child.tickCount = value;
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}
		}
		
		if(currActivity instanceof PriceDetail) {
			PriceDetail activity = (PriceDetail) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 9:
						child.tickCount = value;
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}
		} else if(currActivity instanceof DetailTrend) {
			DetailTrend activity = (DetailTrend) currActivity;
			StockPrice stockPrice = activity.getStockPrice();
			if(stockPrice != null && stockPrice.reqCode.equals(code)) {
				if(stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren) stockPrice.child;
					switch (type) {
					case 9:
						child.tickCount = value;
						break;
					}
					stockPrice.child = child;
					activity.pushStockPrice(stockPrice);
				}
			}	
		}
	}
	
	

	/**
	 * 相应买卖动态
	 */
	private void pushBidAsk(byte[] bytes) {
		int _pos = 2;
		// The stock code is read at fixed offset 10, ahead of the cursor. The two 4-byte ints from
		// offset 2 end exactly there, so the cursor later skips these same 11 bytes rather than
		// reading them again.
		String _reqCode = NumberUtil.byteToString(bytes, 10, 11, "UTF-8");
		// These two ints are read only to move the cursor and their values are dropped. The fields
		// that follow start at 2 + 4 + 4 + 11 = 21: bid price at 21 and ask price at 25, so the
		// message needs at least 29 bytes.
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		// 跳过已读取的股票代码
		_pos += 11;
		float _bidPrice = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _askPrice = NumberUtil.byteToFloat(bytes, _pos);

		// This check is not chained to the else-if below. A TeletextActivity that matches none of
		// the later types still falls through to the final else and its trade-screen check.
		if (this.currActivity instanceof TeletextActivity) {
			TeletextActivity _currActivity = (TeletextActivity) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				// The cast below relies on resProtocal matching the child type: 15007 and 15064
				// carry StockPriceChildren, 15008 carries IndexPriceChildren. A mismatched pair
				// throws ClassCastException, because only the trade branch checks with instanceof.
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.sellPrice = _askPrice;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		}
		if (this.currActivity instanceof PriceDetail) {
			PriceDetail _currActivity = (PriceDetail) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.sellPrice = _askPrice;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof DetailTrend) {
			DetailTrend _currActivity = (DetailTrend) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.sellPrice = _askPrice;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else {
			// Trade screens are matched by class name at run time. A name that does not resolve
			// throws ClassNotFoundException, which is logged, and the update is dropped. Here the
			// accepted protocols are 15030 and 15064, unlike the 15007/15064 set used above.
			if (GlobalUtil.isTrade) {
				try {
					// 现在Activity时交易相关界面的时候，则先找到分时Model
					if (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(
							this.currActivity)
							|| Class.forName(GlobalUtil.tradeSaleClassName)
									.isInstance(this.currActivity)
							|| Class.forName(
									GlobalUtil.tradeChangeOrderClassName)
									.isInstance(this.currActivity)) {
						if (this.model != null
								&& this.model instanceof StockPrice) {
							StockPrice _k = (StockPrice) this.model;
							if (_k.reqCode.equals(_reqCode)
									&& (_k.resProtocal == 15030 || _k.resProtocal == 15064)) {
								if (_k.child instanceof StockPriceChildren) {
									StockPriceChildren _child = (StockPriceChildren) (_k.child);
									_child.buyPrice = _bidPrice;
									_child.sellPrice = _askPrice;
									this.model = _k;
									// Unlike the screen branches, this one changes this.model and
									// only sends message 0. Whoever handles that message must read
									// this.model to show the new prices.
									this.handler.sendEmptyMessage(0);

								}
							}
						}
					}
				} catch (ClassNotFoundException e) {
					// The exception is logged and the loop moves on. No other listener gets the
					// update.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 相应交易量和成交额动态
	 */
	private void pushShareTurnover(byte[] bytes) {
		// Reads its fields at the same offsets as pushBidAsk; only the two floats after the code
		// mean share and turnover here.
		int _pos = 2;
		String _reqCode = NumberUtil.byteToString(bytes, 10, 11, "UTF-8");
		// The first int is a timestamp. The K-line branch updates only the last bar, and only when
		// that bar's date equals this value exactly. A push for any other bar, or an empty list,
		// changes nothing.
		int _time = NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		// 跳过已读取的股票代码
		_pos += 11;
		// Share is read at offset 21 and turnover at 25, so the message needs at least 29 bytes.
		float _share = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _turnover = NumberUtil.byteToFloat(bytes, _pos);
		// The Teletext check stands alone as in pushBidAsk, but this method's chain ends with
		// KLineActivity and has no trade-screen fallback.
		if (this.currActivity instanceof TeletextActivity) {
			TeletextActivity _currActivity = (TeletextActivity) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		}
		if (this.currActivity instanceof PriceDetail) {
			PriceDetail _currActivity = (PriceDetail) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof DetailTrend) {
			DetailTrend _currActivity = (DetailTrend) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof KLineActivity) {
			KLineActivity _currActivity = (KLineActivity) this.currActivity;
			KLine _k = _currActivity.getKLine();
			if (_k != null && _k.reqCode.equals(_reqCode)) {
				// An empty subList means no bar to patch yet, and the push is ignored.
				if (_k.subList.size() > 0) {
					KLineChildren _child = _k.subList
							.get(_k.subList.size() - 1);
					// The exact match means the stored bar date and the pushed time must use the
					// same unit and base.
					if (_child.date == _time) {
						_child.share = _share;
						_child.turnover = _turnover;
						_currActivity.pushKLine(_k);
					}
				}
			}
		}
	}

	/**
	 * 相应成交价动态
	 */
	private void pushLastSnapShot(byte[] bytes) {
		int _pos = 2;
		String _reqCode = NumberUtil.byteToString(bytes, 10, 11, "UTF-8");
		// _time at offset 2 is compared with the newest bar's date on the K-line path, as in
		// pushShareTurnover.
		int _time = NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		// 跳过已读取的股票代码
		_pos += 11;
		// Price is read at offset 21, share at 25 and turnover at 29, so the message needs at
		// least 33 bytes.
		float _price = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _share = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _turnover = NumberUtil.byteToFloat(bytes, _pos);
		// Same screen checks as pushShareTurnover, plus the trade-screen fallback that pushBidAsk
		// uses.
		if (this.currActivity instanceof TeletextActivity) {
			TeletextActivity _currActivity = (TeletextActivity) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		}
		if (this.currActivity instanceof PriceDetail) {
			PriceDetail _currActivity = (PriceDetail) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof DetailTrend) {
			DetailTrend _currActivity = (DetailTrend) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}else if(_stock.resProtocal == 15008){
					IndexPriceChildren _child = (IndexPriceChildren) (_stock.child);
					_child.nominalPrice = _price;
					_child.share = _share;
					_child.turnover = _turnover;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof KLineActivity) {
			KLineActivity _currActivity = (KLineActivity) this.currActivity;
			KLine _k = _currActivity.getKLine();
			if (_k != null && _k.reqCode.equals(_reqCode)) {
				if (_k.subList.size() > 0) {
					KLineChildren _child = _k.subList
							.get(_k.subList.size() - 1);
					if (_child.date == _time) {
						// The pushed price becomes the close of the current bar. The open, high
						// and low of that bar are left as they were.
						_child.closePrice = _price;
						_child.share = _share;
						_child.turnover = _turnover;
						_currActivity.pushKLine(_k);
					}
				}
			}
		} else {
			if (GlobalUtil.isTrade) {
				try {
					// 现在Activity时交易相关界面的时候，则先找到分时Model
					if (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(
							this.currActivity)
							|| Class.forName(GlobalUtil.tradeSaleClassName)
									.isInstance(this.currActivity)
							|| Class.forName(
									GlobalUtil.tradeChangeOrderClassName)
									.isInstance(this.currActivity)) {
						if (this.model != null
								&& this.model instanceof StockPrice) {
							StockPrice _k = (StockPrice) this.model;
							if (_k.reqCode.equals(_reqCode)
									&& (_k.resProtocal == 15030 || _k.resProtocal == 15064)) {
								if (_k.child instanceof StockPriceChildren) {
									StockPriceChildren _child = (StockPriceChildren) (_k.child);
									// Only the nominal price is applied on trade screens. Share
									// and turnover from this message are not stored in this.model.
									_child.nominalPrice = _price;
									this.model = _k;
									this.handler.sendEmptyMessage(0);
								}
							}
						}
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 相应买卖价及买卖量动态
	 */
	private void pushBidAsk1(byte[] bytes) {
		int _pos = 2;
		String _reqCode = NumberUtil.byteToString(bytes, 10, 11, "UTF-8");
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		// 跳过已读取的股票代码
		_pos += 11;
		float _bidPrice = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		// The raw quantity is scaled by 100 before it is stored, for example 12.5 becomes 1250.
		// Bid price, bid quantity, ask price and ask quantity are read at offsets 21, 25, 29 and
		// 33, so the message needs at least 37 bytes.
		float _bidQuntity = NumberUtil.byteToFloat(bytes, _pos) * 100;
		_pos += 4;
		float _askPrice = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _askQuntity = NumberUtil.byteToFloat(bytes, _pos) * 100;

		// The Teletext check stands apart as in pushBidAsk. PriceDetail, DetailTrend and the
		// trade-screen fallback form one chain, and the K-line screen is not updated here.
		if (this.currActivity instanceof TeletextActivity) {
			TeletextActivity _currActivity = (TeletextActivity) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		}
		if (this.currActivity instanceof PriceDetail) {
			PriceDetail _currActivity = (PriceDetail) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof DetailTrend) {
			DetailTrend _currActivity = (DetailTrend) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else {
			if (GlobalUtil.isTrade) {
				try {
					// 现在Activity时交易相关界面的时候，则先找到分时Model
					if (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(
							this.currActivity)
							|| Class.forName(GlobalUtil.tradeSaleClassName)
									.isInstance(this.currActivity)
							|| Class.forName(
									GlobalUtil.tradeChangeOrderClassName)
									.isInstance(this.currActivity)) {
						if (this.model != null
								&& this.model instanceof StockPrice) {
							StockPrice _k = (StockPrice) this.model;
							if (_k.reqCode.equals(_reqCode)
									&& (_k.resProtocal == 15030 || _k.resProtocal == 15064)) {
								if (_k.child instanceof StockPriceChildren) {
									StockPriceChildren _child = (StockPriceChildren) (_k.child);
									// Only prices reach the trade model. The bid and ask volumes
									// decoded above are not stored here.
									_child.buyPrice = _bidPrice;
									_child.sellPrice = _askPrice;
									this.model = _k;
									this.handler.sendEmptyMessage(0);

								}
							}
						}
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 相应买卖价、买卖量及经纪数动态
	 */
	private void pushBidAsk1Ext(byte[] bytes) {
		int _pos = 2;
		String _reqCode = NumberUtil.byteToString(bytes, 10, 11, "UTF-8");
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		NumberUtil.byteArrayToInt(bytes, _pos, 4);
		_pos += 4;
		// 跳过已读取的股票代码
		_pos += 11;
		float _bidPrice = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		// Same scaling by 100 as in pushBidAsk1.
		float _bidQuntity = NumberUtil.byteToFloat(bytes, _pos) * 100;
		_pos += 4;
		float _askPrice = NumberUtil.byteToFloat(bytes, _pos);
		_pos += 4;
		float _askQuntity = NumberUtil.byteToFloat(bytes, _pos) * 100;
		_pos += 4;
		// The broker counts are 2-byte ints, not 4-byte ones: bid at offset 37 and ask at 39. The
		// message therefore needs at least 41 bytes.
		int _bidBroker = NumberUtil.byteArrayToInt(bytes, _pos, 2);
		_pos += 2;
		int _askBroker = NumberUtil.byteArrayToInt(bytes, _pos, 2);

		// Same screen routing as pushBidAsk1, with the broker counts added for the teletext,
		// detail and chart screens.
		if (this.currActivity instanceof TeletextActivity) {
			TeletextActivity _currActivity = (TeletextActivity) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.buyBrokers = _bidBroker;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_child.sellBrokers = _askBroker;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		}
		if (this.currActivity instanceof PriceDetail) {
			PriceDetail _currActivity = (PriceDetail) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.buyBrokers = _bidBroker;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_child.sellBrokers = _askBroker;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else if (this.currActivity instanceof DetailTrend) {
			DetailTrend _currActivity = (DetailTrend) this.currActivity;
			StockPrice _stock = _currActivity.getStockPrice();
			if (_stock != null && _stock.reqCode.equals(_reqCode)) {
				if(_stock.resProtocal == 15007 || _stock.resProtocal == 15064){
					StockPriceChildren _child = (StockPriceChildren) (_stock.child);
					_child.buyPrice = _bidPrice;
					_child.buyVolume = _bidQuntity;
					_child.buyBrokers = _bidBroker;
					_child.sellPrice = _askPrice;
					_child.sellVolume = _askQuntity;
					_child.sellBrokers = _askBroker;
					_stock.child = _child;
					_currActivity.pushStockPrice(_stock);					
				}
			}
		} else {
			if (GlobalUtil.isTrade) {
				try {
					// 现在Activity时交易相关界面的时候，则先找到分时Model
					if (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(
							this.currActivity)
							|| Class.forName(GlobalUtil.tradeSaleClassName)
									.isInstance(this.currActivity)
							|| Class.forName(
									GlobalUtil.tradeChangeOrderClassName)
									.isInstance(this.currActivity)) {
						if (this.model != null
								&& this.model instanceof StockPrice) {
							StockPrice _k = (StockPrice) this.model;
							if (_k.reqCode.equals(_reqCode)
									&& (_k.resProtocal == 15030 || _k.resProtocal == 15064)) {
								if (_k.child instanceof StockPriceChildren) {
									StockPriceChildren _child = (StockPriceChildren) (_k.child);
									// As in pushBidAsk1, trade screens receive prices only.
									// Volumes and broker counts are not stored.
									_child.buyPrice = _bidPrice;
									_child.sellPrice = _askPrice;
									this.model = _k;
									this.handler.sendEmptyMessage(0);

								}
							}
						}
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	
	
	
	/**
	 * 处理五档实例行情
	 * @param data
	 */
	@SuppressWarnings("rawtypes")
	private void pushBidAsk5(byte[] data) {
		
		// Layout: update time at offsets 2..5, local time stamp at 6..9, security code at 10..20,
		// then 20 four-byte floats from 21 to 100. The array needs at least 101 bytes.
		int i = 2;

		//证券代码
		String securityCode = NumberUtil.byteToString(data, 10, 11, "UTF-8");
		// 行情更新时间
		int UpdateTime = NumberUtil.byteArrayToInt(data, i, 4);i+=4;
		
		// 本地时间戳
		int LocalTimeStamp = NumberUtil.byteArrayToInt(data, i, 4);i+=4;

		// 价格数据从证券代码之后开始
		i = 10 + 11;

		// 买价
		float bidPrice_1;
		// Order of the float blocks: five bid prices, five bid quantities, five ask prices, five
		// ask quantities. Moving one block shifts every later offset by 20 bytes.
		bidPrice_1 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_2;
		bidPrice_2 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_3;
		bidPrice_3 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_4;
		bidPrice_4 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_5;
		bidPrice_5 = NumberUtil.byteToFloat(data, i);i+=4;

		// 买量
		float bidQuntity_1;
		// Quantities arrive divided by 100, so a raw 3.5 is stored as 350.
		bidQuntity_1 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQuntity_2;
		bidQuntity_2 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQuntity_3;
		bidQuntity_3 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQuntity_4;
		bidQuntity_4 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQuntity_5;
		bidQuntity_5 = NumberUtil.byteToFloat(data, i) * 100;i+=4;

		// 卖价
		float askPrice_1;
		askPrice_1 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_2;
		askPrice_2 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_3;
		askPrice_3 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_4;
		askPrice_4 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_5;
		askPrice_5 = NumberUtil.byteToFloat(data, i);i+=4;

		// 卖量
		float askQuntity_1;
		askQuntity_1 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQuntity_2;
		askQuntity_2 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQuntity_3;
		askQuntity_3 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQuntity_4;
		askQuntity_4 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQuntity_5;
		askQuntity_5 = NumberUtil.byteToFloat(data, i) * 100;i+=4;

		// This if stands apart from the chain below. A TeletextActivity that is none of the later
		// classes still reaches the final else and its trade-screen check.
		if (currActivity instanceof TeletextActivity) {
			TeletextActivity teletextActivity = (TeletextActivity) currActivity;
			StockPrice stockPrice = teletextActivity.getStockPrice();
			// An update applies only when reqCode equals the decoded 11-byte code exactly. reqCode
			// itself is assumed non-null.
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					// Assumes child is a StockPriceChildren whenever resProtocal is 15007 or
					// 15064. No instanceof guard is made here, unlike the trade branch.
					StockPriceChildren child = (StockPriceChildren)stockPrice.child;
					child.buyPrice = bidPrice_1;
					child.buyPrice2 = bidPrice_2;
					child.buyPrice3 = bidPrice_3;
					child.buyPrice4 = bidPrice_4;
					child.buyPrice5 = bidPrice_5;
					child.buyVolume = bidQuntity_1;
					child.buyVolume2 = bidQuntity_2;
					child.buyVolume3 = bidQuntity_3;
					child.buyVolume4 = bidQuntity_4;
					child.buyVolume5 = bidQuntity_5;
					child.sellPrice = askPrice_1;
					child.sellPrice2 = askPrice_2;
					child.sellPrice3 = askPrice_3;
					child.sellPrice4 = askPrice_4;
					child.sellPrice5 = askPrice_5;
					child.sellVolume = askQuntity_1;
					child.sellVolume2 = askQuntity_2;
					child.sellVolume3 = askQuntity_3;
					child.sellVolume4 = askQuntity_4;
					child.sellVolume5 = askQuntity_5;
					stockPrice.child = child;
					// The fields were written into the object stockPrice already holds. This call
					// is what hands the change back to the screen.
					teletextActivity.pushStockPrice(stockPrice);
				}
			}
		}
		// PriceDetail, DetailTrend, KLineActivity and the trade fallback form one chain, so only
		// the first match is updated.
		if (currActivity instanceof PriceDetail) {
			PriceDetail priceDetail = (PriceDetail) currActivity;
			StockPrice stockPrice = priceDetail.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren)stockPrice.child;
					child.buyPrice = bidPrice_1;
					child.buyPrice2 = bidPrice_2;
					child.buyPrice3 = bidPrice_3;
					child.buyPrice4 = bidPrice_4;
					child.buyPrice5 = bidPrice_5;
					child.buyVolume = bidQuntity_1;
					child.buyVolume2 = bidQuntity_2;
					child.buyVolume3 = bidQuntity_3;
					child.buyVolume4 = bidQuntity_4;
					child.buyVolume5 = bidQuntity_5;
					child.sellPrice = askPrice_1;
					child.sellPrice2 = askPrice_2;
					child.sellPrice3 = askPrice_3;
					child.sellPrice4 = askPrice_4;
					child.sellPrice5 = askPrice_5;
					child.sellVolume = askQuntity_1;
					child.sellVolume2 = askQuntity_2;
					child.sellVolume3 = askQuntity_3;
					child.sellVolume4 = askQuntity_4;
					child.sellVolume5 = askQuntity_5;
					stockPrice.child = child;
					priceDetail.pushStockPrice(stockPrice);
				}
			}
		} else if (currActivity instanceof DetailTrend) {
			DetailTrend detailTrend = (DetailTrend) currActivity;
			StockPrice stockPrice = detailTrend.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren)stockPrice.child;
					child.buyPrice = bidPrice_1;
					child.buyPrice2 = bidPrice_2;
					child.buyPrice3 = bidPrice_3;
					child.buyPrice4 = bidPrice_4;
					child.buyPrice5 = bidPrice_5;
					child.buyVolume = bidQuntity_1;
					child.buyVolume2 = bidQuntity_2;
					child.buyVolume3 = bidQuntity_3;
					child.buyVolume4 = bidQuntity_4;
					child.buyVolume5 = bidQuntity_5;
					child.sellPrice = askPrice_1;
					child.sellPrice2 = askPrice_2;
					child.sellPrice3 = askPrice_3;
					child.sellPrice4 = askPrice_4;
					child.sellPrice5 = askPrice_5;
					child.sellVolume = askQuntity_1;
					child.sellVolume2 = askQuntity_2;
					child.sellVolume3 = askQuntity_3;
					child.sellVolume4 = askQuntity_4;
					child.sellVolume5 = askQuntity_5;
					stockPrice.child = child;
					detailTrend.pushStockPrice(stockPrice);
				}
			}
		} else if (currActivity instanceof KLineActivity) {
			KLineActivity klineActivity = (KLineActivity) currActivity;
			// The K-line screen is patched through its StockPrice here, whereas the float and
			// snapshot pushes patch its bars.
			StockPrice stockPrice = klineActivity.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren child = (StockPriceChildren)stockPrice.child;
					child.buyPrice = bidPrice_1;
					child.buyPrice2 = bidPrice_2;
					child.buyPrice3 = bidPrice_3;
					child.buyPrice4 = bidPrice_4;
					child.buyPrice5 = bidPrice_5;
					child.buyVolume = bidQuntity_1;
					child.buyVolume2 = bidQuntity_2;
					child.buyVolume3 = bidQuntity_3;
					child.buyVolume4 = bidQuntity_4;
					child.buyVolume5 = bidQuntity_5;
					child.sellPrice = askPrice_1;
					child.sellPrice2 = askPrice_2;
					child.sellPrice3 = askPrice_3;
					child.sellPrice4 = askPrice_4;
					child.sellPrice5 = askPrice_5;
					child.sellVolume = askQuntity_1;
					child.sellVolume2 = askQuntity_2;
					child.sellVolume3 = askQuntity_3;
					child.sellVolume4 = askQuntity_4;
					child.sellVolume5 = askQuntity_5;
					stockPrice.child = child;
					klineActivity.pushStockPrice(stockPrice);
				}
			}
		} else {
			try {
				// When isTrade is false, no class lookup happens. A missing class name throws
				// ClassNotFoundException, which is printed, and the update is dropped.
				if (GlobalUtil.isTrade && (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(currActivity) || Class.forName(GlobalUtil.tradeSaleClassName).isInstance(currActivity) || Class.forName(GlobalUtil.tradeChangeOrderClassName).isInstance(currActivity)) ) {
					if (model != null && model instanceof StockPrice) {
						StockPrice stockPriceModel = (StockPrice) model;
						if (stockPriceModel.reqCode.equals(securityCode)) {
							// Trade screens accept 15030 or 15064, whereas the chart and detail
							// screens accept 15007 or 15064.
							if (stockPriceModel.resProtocal == 15030 || stockPriceModel.resProtocal == 15064) {
								if (stockPriceModel.child instanceof StockPriceChildren) {
									// 五档行情
									StockPriceChildren stockPriceChildren = (StockPriceChildren)stockPriceModel.child;
									// Only level 1 of each side is refreshed for trade screens.
									// The other levels and all quantities in model keep their old
									// values.
									stockPriceChildren.buyPrice = bidPrice_1;
									stockPriceChildren.sellPrice = askPrice_1;
									model = stockPriceModel;
									// model is the same object as stockPriceModel, so the handler
									// reads the updated prices through the field.
									handler.sendEmptyMessage(0);
								}
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		}

	}
	
	/**
	 * 处理五档（十档）实例行情
	 * @param data
	 */
	private void pushBidAsk5Ext(byte[] data, int protocalId) {
		
		// Same header as pushBidAsk5: time fields at 2..9 and the 11-byte code at 10..20.
		int i = 2;
		
		boolean uptoTenAsk;
		// Only protocol 11041 carries ten levels per side. Every other id is parsed as five
		// levels.
		if (protocalId == 11041) {
			uptoTenAsk = true;
		} else {
			uptoTenAsk = false;
		}
		
		//证券代码
		String securityCode = NumberUtil.byteToString(data, 10, 11, "UTF-8");
		// 行情更新时间
		int UpdateTime = NumberUtil.byteArrayToInt(data, i, 4);i+=4;
		
		// 本地时间戳
		int LocalTimeStamp = NumberUtil.byteArrayToInt(data, i, 4);i+=4;

		// 价格数据从证券代码之后开始
		i = 10 + 11;

		// 买价
		float bidPrice_1;
		bidPrice_1 = NumberUtil.byteToFloat(data, i);i+=4;

		float bidPrice_2;
		bidPrice_2 = NumberUtil.byteToFloat(data, i);i+=4;

		float bidPrice_3;
		bidPrice_3 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_4;
		bidPrice_4 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_5;
		bidPrice_5 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float bidPrice_6;
		float bidPrice_7;
		float bidPrice_8;
		float bidPrice_9;
		float bidPrice_10;
		// Levels 6–10 sit inside each block, right after levels 1–5, not at the end of the
		// message. Toggling the level count therefore moves every later block: bid quantities
		// start at 41 with five levels and at 61 with ten.
		if (uptoTenAsk) {
			
			bidPrice_6 = NumberUtil.byteToFloat(data, i);i+=4;
			
			bidPrice_7 = NumberUtil.byteToFloat(data, i);i+=4;
			
			bidPrice_8 = NumberUtil.byteToFloat(data, i);i+=4;
			
			bidPrice_9 = NumberUtil.byteToFloat(data, i);i+=4;
			
			bidPrice_10 = NumberUtil.byteToFloat(data, i);i+=4;
			
		} else {
			// These zeros only fill the locals. The guarded copies below never write them into
			// child.
			bidPrice_6 = 0;

			bidPrice_7 = 0;
			
			bidPrice_8 = 0;
			
			bidPrice_9 = 0;
			
			bidPrice_10 = 0;
			
		}

		// 买量
		float bidQntity_1;
		// Same scaling as the five-level parser: a raw 2.0 becomes 200.
		bidQntity_1 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQntity_2;
		bidQntity_2 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQntity_3;
		bidQntity_3 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQntity_4;
		bidQntity_4 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQntity_5;
		bidQntity_5 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float bidQntity_6;
		float bidQntity_7;
		float bidQntity_8;
		float bidQntity_9;
		float bidQntity_10;
		if (uptoTenAsk) {
			
			bidQntity_6 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			bidQntity_7 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			bidQntity_8 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			bidQntity_9 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			bidQntity_10 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
		} else {
			bidQntity_6 = 0;

			bidQntity_7 = 0;

			bidQntity_8 = 0;

			bidQntity_9 = 0;
			
			bidQntity_10 = 0;
			
		}

		// 卖价
		float askPrice_1;
		askPrice_1 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_2;
		askPrice_2 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_3;
		askPrice_3 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_4;
		askPrice_4 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_5;
		askPrice_5 = NumberUtil.byteToFloat(data, i);i+=4;
		
		float askPrice_6;
		float askPrice_7;
		float askPrice_8;
		float askPrice_9;
		float askPrice_10;
		if (uptoTenAsk) {
			
			askPrice_6 = NumberUtil.byteToFloat(data, i);i+=4;
			
			askPrice_7 = NumberUtil.byteToFloat(data, i);i+=4;
			
			askPrice_8 = NumberUtil.byteToFloat(data, i);i+=4;
			
			askPrice_9 = NumberUtil.byteToFloat(data, i);i+=4;
			
			askPrice_10 = NumberUtil.byteToFloat(data, i);i+=4;
			
		} else {
			askPrice_6 = 0;

			askPrice_7 = 0;
			
			askPrice_8 = 0;
			
			askPrice_9 = 0;
			
			askPrice_10 = 0;
			
		}

		// 卖量
		float askQntity_1;
		askQntity_1 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQntity_2;
		askQntity_2 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQntity_3;
		askQntity_3 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQntity_4;
		askQntity_4 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQntity_5;
		askQntity_5 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
		
		float askQntity_6;
		float askQntity_7;
		float askQntity_8;
		float askQntity_9;
		float askQntity_10;
		if (uptoTenAsk) {
			
			askQntity_6 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			askQntity_7 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			askQntity_8 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			askQntity_9 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
			askQntity_10 = NumberUtil.byteToFloat(data, i) * 100;i+=4;
			
		} else {
			askQntity_6 = 0;

			askQntity_7 = 0;

			askQntity_8 = 0;

			askQntity_9 = 0;

			askQntity_10 = 0;
			
		}
		
		int BuyBrokers_1;
		// Broker counts are two-byte fields after the four float blocks. They start at 101 for
		// five levels and at 181 for ten, so the array must reach 121 or 221 bytes respectively.
		BuyBrokers_1 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int BuyBrokers_2;
		BuyBrokers_2 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int BuyBrokers_3;
		BuyBrokers_3 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int BuyBrokers_4;
		BuyBrokers_4 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int BuyBrokers_5;
		BuyBrokers_5 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
		
		int BuyBrokers_6;
		int BuyBrokers_7;
		int BuyBrokers_8;
		int BuyBrokers_9;
		int BuyBrokers_10;
		if (uptoTenAsk) {
			
			BuyBrokers_6 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			BuyBrokers_7 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			BuyBrokers_8 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			BuyBrokers_9 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			BuyBrokers_10 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
		} else {
			BuyBrokers_6 = 0;

			BuyBrokers_7 = 0;
			
			BuyBrokers_8 = 0;
			
			BuyBrokers_9 = 0;
			
			BuyBrokers_10 = 0;
			
		}

		int SellBrokers_1;
		// Sell brokers follow buy brokers directly: from 111 with five levels, from 201 with ten.
		SellBrokers_1 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int SellBrokers_2;
		SellBrokers_2 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int SellBrokers_3;
		SellBrokers_3 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int SellBrokers_4;
		SellBrokers_4 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;

		int SellBrokers_5;
		SellBrokers_5 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
		
		int SellBrokers_6;
		int SellBrokers_7;
		int SellBrokers_8;
		int SellBrokers_9;
		int SellBrokers_10;
		if (uptoTenAsk) {
			
			SellBrokers_6 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			SellBrokers_7 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			SellBrokers_8 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			SellBrokers_9 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
			SellBrokers_10 = NumberUtil.byteArrayToInt(data, i, 2);i+=2;
			
		} else {
			SellBrokers_6 = 0;

			SellBrokers_7 = 0;

			SellBrokers_8 = 0;

			SellBrokers_9 = 0;

			SellBrokers_10 = 0;
			
		}
		
		// Built fresh for every message and shared by whichever branch runs below. In five-level
		// mode, levels 6–10 are left as the new object was constructed.
		StockPriceChildren child = new StockPriceChildren();
		child.buyPrice = bidPrice_1;
		child.buyPrice2 = bidPrice_2;
		child.buyPrice3 = bidPrice_3;
		child.buyPrice4 = bidPrice_4;
		child.buyPrice5 = bidPrice_5;
		if (uptoTenAsk) {
			child.buyPrice6 = bidPrice_6;
			child.buyPrice7 = bidPrice_7;
			child.buyPrice8 = bidPrice_8;
			child.buyPrice9 = bidPrice_9;
			child.buyPrice10 = bidPrice_10;
		}
		child.buyVolume = bidQntity_1;
		child.buyVolume2 = bidQntity_2;
		child.buyVolume3 = bidQntity_3;
		child.buyVolume4 = bidQntity_4;
		child.buyVolume5 = bidQntity_5;
		if (uptoTenAsk) {
			child.buyVolume6 = bidQntity_6;
			child.buyVolume7 = bidQntity_7;
			child.buyVolume8 = bidQntity_8;
			child.buyVolume9 = bidQntity_9;
			child.buyVolume10 = bidQntity_10;
		}
		child.sellPrice = askPrice_1;
		child.sellPrice2 = askPrice_2;
		child.sellPrice3 = askPrice_3;
		child.sellPrice4 = askPrice_4;
		child.sellPrice5 = askPrice_5;
		if (uptoTenAsk) {
			child.sellPrice6 = askPrice_6;
			child.sellPrice7 = askPrice_7;
			child.sellPrice8 = askPrice_8;
			child.sellPrice9 = askPrice_9;
			child.sellPrice10 = askPrice_10;
		}
		child.sellVolume = askQntity_1;
		child.sellVolume2 = askQntity_2;
		child.sellVolume3 = askQntity_3;
		child.sellVolume4 = askQntity_4;
		child.sellVolume5 = askQntity_5;
		if (uptoTenAsk) {
			child.sellVolume6 = askQntity_6;
			child.sellVolume7 = askQntity_7;
			child.sellVolume8 = askQntity_8;
			child.sellVolume9 = askQntity_9;
			child.sellVolume10 = askQntity_10;
		}
		child.buyBrokers = BuyBrokers_1;
		child.buyBrokers2 = BuyBrokers_2;
		child.buyBrokers3 = BuyBrokers_3;
		child.buyBrokers4 = BuyBrokers_4;
		child.buyBrokers5 = BuyBrokers_5;
		if (uptoTenAsk) {
			child.buyBrokers6 = BuyBrokers_6;
			child.buyBrokers7 = BuyBrokers_7;
			child.buyBrokers8 = BuyBrokers_8;
			child.buyBrokers9 = BuyBrokers_9;
			child.buyBrokers10 = BuyBrokers_10;
		}
		child.sellBrokers = SellBrokers_1;
		child.sellBrokers2 = SellBrokers_2;
		child.sellBrokers3 = SellBrokers_3;
		child.sellBrokers4 = SellBrokers_4;
		child.sellBrokers5 = SellBrokers_5;
		if (uptoTenAsk) {
			child.sellBrokers6 = SellBrokers_6;
			child.sellBrokers7 = SellBrokers_7;
			child.sellBrokers8 = SellBrokers_8;
			child.sellBrokers9 = SellBrokers_9;
			child.sellBrokers10 = SellBrokers_10;
		}
		
		// Stands apart from the chain below, just as in pushBidAsk5.
		if (currActivity instanceof TeletextActivity) {
			TeletextActivity teletextActivity = (TeletextActivity)currActivity;
			StockPrice stockPrice = teletextActivity.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren stockPriceChildren = (StockPriceChildren)stockPrice.child;
					// Copies into the object the screen already holds instead of replacing it, and
					// passes the level flag along with the new values.
					StockPriceChildren.copyBidAsk5Ext(stockPriceChildren, child, uptoTenAsk);
					teletextActivity.pushStockPrice(stockPrice);
				}
			}
		}
		if (currActivity instanceof PriceDetail) {
			PriceDetail priceDetail = (PriceDetail)currActivity;
			StockPrice stockPrice = priceDetail.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren stockPriceChildren = (StockPriceChildren)stockPrice.child;
					StockPriceChildren.copyBidAsk5Ext(stockPriceChildren, child, uptoTenAsk);
					priceDetail.pushStockPrice(stockPrice);
				}
			}
		} else if (currActivity instanceof DetailTrend) {
			DetailTrend detailTrend = (DetailTrend) currActivity;
			StockPrice stockPrice = detailTrend.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren stockPriceChildren = (StockPriceChildren)stockPrice.child;
					StockPriceChildren.copyBidAsk5Ext(stockPriceChildren, child, uptoTenAsk);
					detailTrend.pushStockPrice(stockPrice);
				}
			}
		} else if (currActivity instanceof KLineActivity) {
			
			KLineActivity klineActivity = (KLineActivity) currActivity;
			StockPrice stockPrice = klineActivity.getStockPrice();
			if (stockPrice != null && stockPrice.reqCode.equals(securityCode)) {
				if (stockPrice.resProtocal == 15007 || stockPrice.resProtocal == 15064) {
					StockPriceChildren stockPriceChildren = (StockPriceChildren)stockPrice.child;
					StockPriceChildren.copyBidAsk5Ext(stockPriceChildren, child, uptoTenAsk);
					klineActivity.pushStockPrice(stockPrice);
				}
			}
			
		} else {
			try {
				if (GlobalUtil.isTrade && (Class.forName(GlobalUtil.tradeBuyClassName).isInstance(currActivity) || Class.forName(GlobalUtil.tradeSaleClassName).isInstance(currActivity) || Class.forName(GlobalUtil.tradeChangeOrderClassName).isInstance(currActivity)) ) {
					if (model != null && model instanceof StockPrice) {
						StockPrice stockPriceModel = (StockPrice) model;
						if (stockPriceModel.reqCode.equals(securityCode)) {
							if (stockPriceModel.resProtocal == 15030 || stockPriceModel.resProtocal == 15064) {
								if (stockPriceModel.child instanceof StockPriceChildren) {
									// 五档行情
									StockPriceChildren.copyBidAsk5Ext((StockPriceChildren) stockPriceModel.child, child, uptoTenAsk);
									model = stockPriceModel;
									handler.sendEmptyMessage(0);
								}
							}
						}
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			
		}

	}

	/**
	 * Handles a broker-queue push for the teletext screen only: a side flag byte at 19 and 40
	 * two-byte broker codes at 20-99, so the packet needs 100 bytes. The flag is passed on as true
	 * when it equals 1.
	 */
	public void pushBrokerList(byte[] data) {
		// 解析推送的经纪商数据
		if (currActivity instanceof TeletextActivity) {
			TeletextActivity act = (TeletextActivity) currActivity;
			byte brokerType = (byte) NumberUtil.byteArrayToInt(data, 19, 1);
			int first = 20;// 首部长度
			int length = 40;// 长度
			if (data == null || data.length < first + length * 2) {
				return;
			}
			int brokerCodes[] = new int[length];
			for (int i = 0; i < length; i++) {
				int brokerCode = NumberUtil.byteArrayToInt(data, first + i * 2,
						2);
				brokerCodes[i] = brokerCode;
			}
			act.pushBrokersData(brokerCodes, brokerType == 1);
		}
	}
	
	/**
	 * 查询经纪商
	 * 
	 * @param item
	 * @param requestFullName
	 *            是否要请求全称
	 */
	public void queryBrokerList(BrokerList item, boolean requestFullName) {
		// 组织发给服务器的数据
		String stockCode = item.reqStockCode;
		// Codes of any length other than 6 are left-padded with zeros to 5 characters and prefixed
		// with E, so 5 becomes E00005 and 700 becomes E00700. A 6-character code is used as given,
		// and a longer code gets only the prefix.
		if (stockCode.length() != 6) {
			int count = 5 - stockCode.length();
			for (int i = 0; i < count; i++) {
				stockCode = "0" + stockCode;
			}
			stockCode = "E" + stockCode;
		}
		// The normalized code is written back to the caller's object.
		item.reqStockCode = stockCode;
		byte[] sendData = new byte[52];
		byte[] reqLength = NumberUtil
				.intToByteArray(sendData.length, 4);
		// 0x3AC9 is 15049. The reply, protocol 15050, is parsed by queryBrokerList(byte[]).
		byte[] prototol = NumberUtil.intToByteArray(0x3AC9,
				2);
		// A request for short names sends -1 as the language, and a language of 0 is sent as 1.
		int language = requestFullName ? GlobalUtil.language : -1;// 给-1不取全名
		byte[] currLanguage = NumberUtil.intToByteArray(language == 0 ? 1
				: language, 2);
		// 封包
		NumberUtil.arrayCopy(reqLength, sendData, 0);
		NumberUtil.arrayCopy(prototol, sendData, 4);
		NumberUtil.arrayCopy(GlobalUtil.sessionId, sendData, 6);
		// 6 + 32 + 1 = 39, the language slot right after the 33-byte session. The code follows at
		// 41 and ends at 51 in the 52-byte frame.
		NumberUtil.arrayCopy(currLanguage, sendData, 6 + 32 + 1);
		byte[] stockCodeData = NumberUtil.fillBytesByZero(
				item.reqStockCode.getBytes(), 11);
		NumberUtil.arrayCopy(stockCodeData, sendData, 6 + 32 + 1 + 2);

		if (!GlobalUtil.modelLock) {
			model = item;
			if (conn != null && conn.isConnected()) {
				conn.send(sendData);
			}
		}
	}
	
	/**
	 * 查询经纪商简称
	 * 
	 * @param item
	 */
	public void queryBrokerList(BrokerList item) {
		queryBrokerList(item, false);
	}
	
	/**
	 * 获取经纪商列表
	 * 
	 * @param data
	 */
	public void queryBrokerList(byte[] data) {
		// Parses a 15050 reply into the pending BrokerList and caches short names. Offsets: the
		// result code at 48, 40 buy codes from 52, 40 sell codes from 132, then up to 80 names
		// with a 2-byte length each from 212, buy names first.
		int protocalType = NumberUtil.byteArrayToInt(data, 0, 2);
		BrokerList item = null;
		int length = 40;// 长度
		int index = 32 + 16;// 返回码索引
		// A packet too short to hold the code counts as -1, so it takes the failure branch.
		int retcode = data.length >= index + 4 ? NumberUtil.byteArrayToInt(
				data, index, 4) : -1;// 返回码
		// Both code blocks must fit: 52 + 160 = 212 bytes.
		if (retcode == 0 && data.length >= index + 4 + length * 4) {
			// 分别取出买卖经纪商代码,各取40个
			int buyBrokerCodes[] = new int[length];
			int sallBrokerCodes[] = new int[length];
			for (int i = 0; i < length; i++) {
				int brokerCode = NumberUtil.byteArrayToInt(data, index + 4 + i
						* 2, 2);
				buyBrokerCodes[i] = brokerCode;
			}

			for (int i = 0; i < length; i++) {
				int brokerCode = NumberUtil.byteArrayToInt(data, index + 4
						+ buyBrokerCodes.length * 2 + i * 2, 2);
				sallBrokerCodes[i] = brokerCode;
			}

			// 164 is the 4-byte result plus the 160 bytes of codes.
			index = index + 4 + 160;

			// 取出经纪商名称
			BrokersMap map = BrokersMap.getInstance();
			// Names are optional; at least two bytes must follow the codes before any name is
			// read.
			if (index < data.length - 1) {
				// 买卖各40个，买在前卖在后
				for (int i = 0; i < 80; i++) {
					// Name i pairs with buy code i for the first 40 names and with sell code i %
					// 40 after that. Codes of 0 or less get no cache entry, and reading stops at
					// the first name that does not fit.
					if (index + 2 > data.length) {
						break;
					}
					// 获得名称的长度
					int brokerNameLength = NumberUtil.byteArrayToInt(data,
							index, 2);
					index += 2;
					if (brokerNameLength < 0
							|| brokerNameLength > data.length - index) {
						break;
					}
					String brokerName = NumberUtil.byteToString(data, index,
							brokerNameLength, "UTF-8");
					index += brokerNameLength;

					// 放入内存缓存中
					if (i < length) {
						// 存入买入经纪商简称内存中
						if (buyBrokerCodes[i] > 0) {
							map.putSimpleName(buyBrokerCodes[i], brokerName);
						}
					} else {
						// 存入卖出经纪商简称内存中
						if (sallBrokerCodes[i % length] > 0) {
							map.putSimpleName(sallBrokerCodes[i % length],
									brokerName);
						}
					}
				}
			}

			// Names are cached whatever the model is; only a pending BrokerList receives the code
			// lists.
			if (!(model instanceof BrokerList)) {
				return;
			}
			item = (BrokerList) model;
			// 设置经纪商
			item.brokers.clear();
			// The brokers are rebuilt from both arrays, buy codes first, then sell codes.
			item.addBrokers(buyBrokerCodes);
			item.addBrokers(sallBrokerCodes);
			item.state = 1;
			item.protocal = protocalType;
		} else {
			// Any failure marks the model with state 2, which ends run()'s wait. model is non-null
			// here because receiveResponse dispatches replies only while a model is pending.
			model.state = 2;
			model.protocal = protocalType;
		}
	}

	/**
	 * Returns a new list holding only the brokers still to be asked for: codes above 0 whose full
	 * or short name, chosen by reqFullName, has not been requested yet. For codes 0, 12 (already
	 * requested) and 34 the result holds only 34.
	 */
	private BrokerList checkCachedBroker(BrokerList items, boolean reqFullName) {
		BrokerList result = new BrokerList();

		for (int i = 0; i < items.brokers.size(); i++) {
			Broker item = items.brokers.get(i);
			int brokerCode = item.brokerCode;
			boolean flag;
			BrokersMap map = BrokersMap.getInstance();
			if (reqFullName) {
				flag = map.isFullRequested(brokerCode);
			} else {
				flag = map.isSimpleRequested(brokerCode);
			}
			if (brokerCode > 0 && !flag) {// 跳过代码为0及已请求过的经纪商
				result.brokers.add(items.brokers.get(i));
			}
		}

		return result;
	}

	/**
	 * 查询经纪商名称
	 * 
	 * @param items
	 * @param reqFullName
	 *            是否要请求全称
	 */
	public void queryBrokerNames(BrokerList items, boolean reqFullName) {
		// 组织请求:缓存中已经存在经纪商则不申请
		BrokerList querybrokerList = checkCachedBroker(items, reqFullName);

		// Nothing is sent when every broker is already requested or has code 0.
		int lenght = querybrokerList.brokers.size();
		if (lenght < 1) {
			return;
		}
		// 44 fixed bytes plus 2 per code, so three codes give 50. Layout: the length, the protocol
		// at 4, the session at 6-38, the language at 39-40, the full-name flag at 41, the count at
		// 42-43 and the codes from 44.
		byte[] sendData = new byte[4 + 2 + 33 + 2 + 1 + 2 + 2 * lenght];
		byte[] dataLength = NumberUtil
				.intToByteArray(sendData.length, 4);
		// 0x3ACB is 15051. Replies with protocol 15052 are decoded by queryBrokerNames(byte[]).
		byte[] prototol = NumberUtil.intToByteArray(0x3ACB, 2);
		int language = GlobalUtil.language;
		byte[] currLanguage = NumberUtil.intToByteArray(
				language == 0 ? 1 : language, 2);

		byte[] requestFullName = NumberUtil.intToByteArray(
				reqFullName ? 1 : 0, 1);
		byte[] count = NumberUtil.intToByteArray(lenght, 2);

		// 封包
		int currIndex = 0;
		NumberUtil.arrayCopy(dataLength, sendData, currIndex);
		currIndex += 4;
		NumberUtil.arrayCopy(prototol, sendData, currIndex);
		currIndex += 2;
		NumberUtil.arrayCopy(GlobalUtil.sessionId, sendData, currIndex);
		currIndex += 33;
		NumberUtil.arrayCopy(currLanguage, sendData, currIndex);
		currIndex += 2;
		NumberUtil.arrayCopy(requestFullName, sendData, currIndex);
		currIndex += 1;
		NumberUtil.arrayCopy(count, sendData, currIndex);
		currIndex += 2;

		// 经纪商
		for (int i = 0; i < lenght; i++) {
			Broker broker = querybrokerList.brokers.get(i);
			byte[] brokerCode = NumberUtil.intToByteArray(broker.brokerCode, 2);
			NumberUtil.arrayCopy(brokerCode, sendData, currIndex + i * 2);
		}

		// Unlike the search requests, this neither checks modelLock nor replaces model, so it can
		// go out while another request is pending.
		if (conn != null && conn.isConnected()) {
			conn.send(sendData);
		}
	}
	
	/**
	 * 查询经纪商简称
	 * 
	 * @param items
	 */
	public void queryBrokerShortNames(BrokerList items) {
		queryBrokerNames(items, false);
	}
	
	/**
	 * 获取经纪商名称回调
	 * 
	 * @param data
	 */
	private void queryBrokerNames(byte[] data) {
		// 40 bytes cover the protocol, the session, the language, the name type at 37 and the
		// count at 38.
		if (data == null || data.length < 2 + 33 + 2 + 1 + 2) {
			return;
		}
		int protocalType = NumberUtil.byteArrayToInt(data, 0, 2);
		// 名称类型
		int nameType = NumberUtil.byteArrayToInt(data, 2 + 33 + 2, 1);
		int getCount = NumberUtil.byteArrayToInt(data, 2 + 33 + 2 + 1, 2);
		// The codes (2 bytes each from 40) and the 4-byte result must fit. With a count of 2, the
		// codes sit at 40-43, the result at 44-47 and the names start at 48.
		if (getCount < 0
				|| data.length < 2 + 33 + 2 + 1 + 2 + getCount * 2 + 4) {
			return;
		}
		int codes[] = new int[getCount];
		for (int i = 0; i < getCount; i++) {
			codes[i] = NumberUtil.byteArrayToInt(data, 2 + 33 + 2 + 1 + 2
					+ i * 2, 2);
		}

		int index = 2 + 33 + 2 + 1 + 2 + getCount * 2;
		int retcode = NumberUtil.byteArrayToInt(data, index, 4);// 返回码
		BrokersMap map = BrokersMap.getInstance();
		if (retcode == 0) {
			// 取出经纪商
			index += 4;
			// Names pair with the echoed codes by position. Name type 1 fills the full-name cache
			// and any other value the short-name cache, and reading stops at the first name that
			// does not fit.
			for (int i = 0; i < getCount; i++) {
				if (index + 2 > data.length) {
					break;
				}
				// 获得名称的长度
				int brokerNameLength = NumberUtil.byteArrayToInt(data, index, 2);
				index += 2;
				if (brokerNameLength < 0
						|| brokerNameLength > data.length - index) {
					break;
				}
				String brokerName = NumberUtil.byteToString(data, index,
						brokerNameLength, "UTF-8");
				index += brokerNameLength;

				// 放入内存缓存中
				// 经纪商全称
				if (nameType == 1) {
					map.putFullName(codes[i], brokerName);
				} else {
					// 经纪商简称
					map.putSimpleName(codes[i], brokerName);
				}
			}
		}
	}
	
	
	/**
	 * 用户登录
	 * 
	 * @param userId
	 *            用户账户
	 * @param pwd
	 *            用户密码
	 * @param md5
	 * @param ip
	 */
	public int loginMD5(String userId, String pwd, String md5, String ip) {
		// Returns preLogin's code when the handshake fails. Otherwise it returns the server's
		// result code when a reply arrives, and 1 when none does or when anything throws.
		int succ = 1;
		try {
			succ = preLogin();
			if(succ==0){
				succ = 1;
				// 封包
				GlobalUtil.userLoginInfo = new byte[118];
				// The 118 bytes are the 86-byte login layout followed by 32 bytes for the MD5 text
				// at 86.
				byte[] lenData = NumberUtil.intToByteArray(
						GlobalUtil.userLoginInfo.length, 4);
				// 15059 identifies this login; the other fields follow login(String, String,
				// String).
				byte[] protocalData = NumberUtil.intToByteArray(
						15059, 2);
				byte[] utData = NumberUtil.fillBytesByZero("Mobile"
						.getBytes(), 10);
				byte[] versionData = NumberUtil
						.doubleToByte(0.01);
				byte[] idData = NumberUtil.reverseBytes(NumberUtil
						.fillBytesByZero(userId.getBytes(), 20));
				byte[] pwdData = NumberUtil.reverseBytes(NumberUtil
						.fillBytesByZero(pwd.getBytes(), 20));
				// Copied without zero-filling, so md5 must fit in the 32 bytes after offset 86; a
				// shorter value leaves zeros behind it.
				byte[] md5Data = md5.getBytes();
				
				byte[] lanData = NumberUtil.intToByteArray(
						GlobalUtil.language, 2);// 语种
				byte[] ipByte = NumberUtil.fillBytesByZero(
						ip.getBytes(), 20);
				// 发送身份验证包
				NumberUtil.arrayCopy(lenData, GlobalUtil.userLoginInfo, 0);
				NumberUtil.arrayCopy(protocalData, GlobalUtil.userLoginInfo, 4);
				NumberUtil.arrayCopy(utData, GlobalUtil.userLoginInfo, 6);
				NumberUtil.arrayCopy(versionData, GlobalUtil.userLoginInfo, 16);
				NumberUtil.arrayCopy(idData, GlobalUtil.userLoginInfo, 24);
				NumberUtil.arrayCopy(pwdData, GlobalUtil.userLoginInfo, 44);
				
				NumberUtil.arrayCopy(lanData, GlobalUtil.userLoginInfo, 64);
				NumberUtil.arrayCopy(ipByte, GlobalUtil.userLoginInfo, 66);
				NumberUtil.arrayCopy(md5Data, GlobalUtil.userLoginInfo, 86);
				
				// loginSucc stays -1 unless the server accepts the login, including when the send
				// throws.
				GlobalUtil.loginSucc = -1;
				GlobalUtil.sessionId = new byte[33];
				byte[] buf= conn.sendAndReceive(GlobalUtil.userLoginInfo);
				if (buf!= null) {
					// 取出返回码(返回码是0表示认证成功），再取出sessionId
					int retcode = NumberUtil.byteArrayToInt(buf, 42, 4);
					succ = retcode;
					if (retcode==0) {
						NumberUtil.subArray(buf, GlobalUtil.sessionId, 46);
						GlobalUtil.loginSucc = 0;
						conn.setType(SocketConn.PERMANENT);
					}
				}
			}
		} catch (Exception e) {
			Log.w("DataService", "" + e);
		}
		return succ;
	}

	/**
	 * 管理员登录
	 * 
	 * @param userId
	 *            用户账户
	 * @param pwd
	 *            用户密码
	 * @param md5
	 */
	public int loginAdmin(String userId, String pwd, String md5) {
		// Same return rules as loginMD5. The 96-byte frame uses protocol 11051 and holds the id at
		// 24 and the password at 44, then up to 32 bytes of MD5 text at 64, with no language or
		// address fields.
		int succ = 1;
		try {
			succ = preLogin();
			if(succ==0){
				succ = 1;
				// 封包
				GlobalUtil.userLoginInfo = new byte[96];
				byte[] lenData = NumberUtil.intToByteArray(
						GlobalUtil.userLoginInfo.length, 4);
				byte[] protocalData = NumberUtil.intToByteArray(
						11051, 2);
				byte[] utData = NumberUtil.fillBytesByZero("Mobile".trim()
						.getBytes(), 10);
				byte[] versionData = NumberUtil
						.doubleToByte(0.01);
				// Id and password go in unreversed here, unlike in login and loginMD5.
				byte[] idData = NumberUtil.fillBytesByZero(userId.getBytes(), 20);
				byte[] pwdData = NumberUtil.fillBytesByZero(pwd.getBytes(), 20);
				byte[] md5Data = md5.getBytes();
				// 发送身份验证包
				NumberUtil.arrayCopy(lenData, GlobalUtil.userLoginInfo, 0);
				NumberUtil.arrayCopy(protocalData, GlobalUtil.userLoginInfo, 4);
				NumberUtil.arrayCopy(utData, GlobalUtil.userLoginInfo, 6);
				NumberUtil.arrayCopy(versionData, GlobalUtil.userLoginInfo, 16);
				NumberUtil.arrayCopy(idData, GlobalUtil.userLoginInfo, 24);
				NumberUtil.arrayCopy(pwdData, GlobalUtil.userLoginInfo, 44);
				NumberUtil.arrayCopy(md5Data, GlobalUtil.userLoginInfo, 64);

				GlobalUtil.loginSucc = -1;
				GlobalUtil.sessionId = new byte[33];
				byte[] buf= conn.sendAndReceive(GlobalUtil.userLoginInfo);
				if (buf!= null) {
					// 取出返回码(返回码是0表示认证成功），再取出sessionId
					int retcode = NumberUtil.byteArrayToInt(buf, 42, 4);
					System.out.println("示例券商，一体化登录               "+retcode);
					succ = retcode;
					if (retcode==0) {
						NumberUtil.subArray(buf, GlobalUtil.sessionId, 46);
						GlobalUtil.loginSucc = 0;
						conn.setType(SocketConn.PERMANENT);
					}
				}
			}
		} catch (Exception e) {
			Log.w("DataService", "" + e);
		}
		return succ;
	}

	/**
	 * 点价验证登录
	 * 
	 * @param userId
	 * @param pwd
	 * @param clickPriceProperties
	 * @param type
	 *            0：点价，1：查询余额
	 * @return StockPrice
	 */
	public StockPrice clickPriceLogin(String userId, String pwd,
			byte[] clickPriceProperties, int type) {
		// Returns a new StockPrice whose state is -1 until a login result is read. After a
		// successful login, the quote or balance parsed from the service reply replaces it, with
		// the login result as its state.
		StockPrice mStockPrice = new StockPrice();
		mStockPrice.state = -1;
		int loginProtocol = 10001;
		// A userId containing a fixed marker switches the login protocol from 10001 to 32006.
		if (userId.indexOf("GTJ") != -1) {
			loginProtocol = 32006;
		}
		byte[] byteBuffer = null;
		OutputStream os = null;
		DataInputStream is = null;
		byte[] len =null;
		int retCode = -1;
		int length = 0;
		Socket clickPriceSocket = null;
		try {
			// 发送身份验证包
			byteBuffer = new byte[64];
			// 64-byte login frame: the length, the protocol at 4, a 10-byte client type at 6, the
			// version at 16, the id at 24-43 and the password at 44-63, neither of them reversed.
			byte[] lenData = NumberUtil.intToByteArray(
					byteBuffer.length, 4);
			byte[] protocalData = NumberUtil.intToByteArray(loginProtocol, 2);
			byte[] utData = NumberUtil.fillBytesByZero(
					"Trading".getBytes(), 10);
			byte[] versionData = NumberUtil
					.doubleToByte(0.01);
			byte[] idData = NumberUtil.fillBytesByZero(userId.getBytes(),
					20);
			byte[] pwdData = NumberUtil
					.fillBytesByZero(pwd.getBytes(), 20);
			NumberUtil.arrayCopy(lenData, byteBuffer, 0);
			NumberUtil.arrayCopy(protocalData, byteBuffer, 4);
			NumberUtil.arrayCopy(utData, byteBuffer, 6);
			NumberUtil.arrayCopy(versionData, byteBuffer, 16);
			NumberUtil.arrayCopy(idData, byteBuffer, 24);
			NumberUtil.arrayCopy(pwdData, byteBuffer, 44);
			// Uses its own socket to the server picked by clickPriceServiceSelectIndex, separate
			// from conn. The socket is opened on each call and closed in finally.
			ServerInfo info = GlobalUtil.clickPriceServicesList.get(GlobalUtil.clickPriceServiceSelectIndex);
			clickPriceSocket = new Socket(
					info.serverIp, info.serverPort
			);
			if (clickPriceSocket.isConnected()) {
				//连接服务器成功状态，先发送登录请求
				os = clickPriceSocket.getOutputStream();
				os.write(byteBuffer);
				os.flush();
				is = new DataInputStream(clickPriceSocket.getInputStream());
				len = new byte[4];
				// Each reply frame starts with a 4-byte total length that counts itself, so length
				// - 4 bytes follow: a 24-byte frame has a 20-byte body.
				is.readFully(len, 0, 4);
				length = NumberUtil.byteArrayToInt(len, 0, len.length);
				// 合包
				byte[] data = null;
				// A frame of 4 bytes or less carries no body and ends the call with state -1.
				if (length > 4) {
					data = new byte[length - 4];
					is.readFully(data, 0, length
							- 4);
					if (data != null) {
						int protocal = NumberUtil.byteArrayToInt(data,
								0, 2);
						// A 32002 frame comes before the login result. The next frame is read, and
						// if it is 10002 its result code at offset 2 is used; any other second
						// frame leaves retCode at -1.
						if (protocal == 32002) {
							len = new byte[4];
							is.readFully(len, 0, 4);
							length = NumberUtil.byteArrayToInt(len, 0, len.length);
                            
							if (length <= 4) 
                            {
                                mStockPrice.state = -1;
                                return mStockPrice;
                            }
							else {
								data = new byte[length - 4];
								is.readFully(data, 0, length - 4);
								protocal = NumberUtil.byteArrayToInt(data, 0, 2);
								if(protocal == 10002){
									retCode = NumberUtil.byteArrayToInt(data,
											2, 4);
								}
							}
						} else {
							// Otherwise the result code sits at offset 2 of the first frame.
							retCode = NumberUtil.byteArrayToInt(data,
									2, 4);
						}
						// The login result becomes the state. On 0, the property frame from
						// sendProperties is written, then the caller's request, and one framed
						// reply is read.
						mStockPrice.state = retCode;
						// 登录成功
						if (retCode == 0) {
							// 1：向服务端发送用户信息
							os.write(propertiesDatas);
							os.flush();
							// 2：向点价服务端点价
							os.write(clickPriceProperties);
							os.flush();
							len = new byte[4];
							is.readFully(len, 0, 4);
							// 3：获得服务端返回信息
							length = NumberUtil
									.byteArrayToInt(len, 0, len.length);
							if (length > 4) {
								data = new byte[length
										- 4];
								is.readFully(data, 0, length - 4);
								NumberUtil.byteArrayToInt(data, 0,
										 2);
								int state = is.available();
								// 4：获得返回值进行处理
								switch (type) {
								// Type 0 parses a quote and type 1 a balance, and both results
								// take the login result as their state. Any other type returns the
								// default object with state 0.
								case 0:
									mStockPrice = searchClickPrice(data);
									mStockPrice.state = retCode;
									break;
								case 1:
									mStockPrice = selectBlanceNum(data);
									mStockPrice.state = retCode;
									break;
								}
							}
							// Returns here even when the reply frame is too short to parse, with
							// the login result as the state and no child.
							return mStockPrice;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any I/O error returns the object built so far, with state -1 or the login result
			// already stored.
			Log.e("DataService", e+"");
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				if (clickPriceSocket != null) {
					clickPriceSocket.close();
				}

			} catch (Exception ex) {
				Log.e(this.getClass().getName() + "exec method error ! ", ex+"");
			}
		}
		return mStockPrice;
	}

	/**
	 * 点价查询
	 * 
	 * @param stockCode
	 * @param userId
	 * @return
	 */
	public StockPrice searchClickPrice(String stockCode,String userId) {
		// Same normalization as queryBrokerList: 5 becomes E00005.
		if (stockCode.length() != 6) {
			int count = 5 - stockCode.length();
			for (int i = 0; i < count; i++) {
				stockCode = "0" + stockCode;
			}
			stockCode = "E" + stockCode;
		}
		byte[] data = null;
		
		//点价数据类型
		int num = 11;
		
		// 21-byte request: protocol 10006, a 4-byte data type of 11 at 6, a count of 1 at 10 and
		// the code in 7 bytes at 14-20.
		byte[] lenData = NumberUtil.intToByteArray(
				21, 4);
		byte[] protocalData = NumberUtil.intToByteArray(
				10006, 2);
		byte[] dataType = NumberUtil.intToByteArray(num, 4);
		byte[] number = NumberUtil.intToByteArray(1, 4);
		byte[] mStocks = NumberUtil.fillBytesByZero(stockCode
				.getBytes(), 7);
		data = new byte[21];
		NumberUtil.arrayCopy(lenData, data, 0);
		NumberUtil.arrayCopy(protocalData, data, 4);
		NumberUtil.arrayCopy(dataType, data, 6);
		NumberUtil.arrayCopy(number, data, 10);
		NumberUtil.arrayCopy(mStocks, data, 14);
		// Runs a full click-price login with a fixed password on each call, then parses the reply
		// as a quote (type 0).
		StockPrice mStockPrice = clickPriceLogin(userId,
				"123456", data, 0);
		return mStockPrice;
	}
	
	 /**
	 * 按市场点价查询。
	 * @param stockCode
	 * @param userId
	 * @param marketCode
	 * @return
	 */
	public StockPrice searchClickPriceByMarket(String stockCode,String userId, String marketCode) {
		// HKG codes get the E-prefix normalization, USA codes an N prefix (ABC becomes NABC), and
		// codes for other markets are sent as given, in 7 bytes.
		if (marketCode.equals("HKG") && stockCode.length() != 6) {
			int count = 5 - stockCode.length();
			for (int i = 0; i < count; i++) {
				stockCode = "0" + stockCode;
			}
			stockCode = "E" + stockCode;
		}
		
		if(marketCode.equals("USA")){
			stockCode = "N"+stockCode;
		}
		byte[] data = null;
		
		//点价数据类型
		int num = 11;
		
		byte[] lenData = NumberUtil.intToByteArray(
				21, 4);
		byte[] protocalData = NumberUtil.intToByteArray(
				10006, 2);
		byte[] dataType = NumberUtil.intToByteArray(num, 4);
		byte[] number = NumberUtil.intToByteArray(1, 4);
		byte[] mStocks = NumberUtil.fillBytesByZero(stockCode
				.getBytes(), 7);
		data = new byte[21];
		NumberUtil.arrayCopy(lenData, data, 0);
		NumberUtil.arrayCopy(protocalData, data, 4);
		NumberUtil.arrayCopy(dataType, data, 6);
		NumberUtil.arrayCopy(number, data, 10);
		NumberUtil.arrayCopy(mStocks, data, 14);
		StockPrice mStockPrice = clickPriceLogin(userId,
				"123456", data, 0);
		return mStockPrice;
	}


	
	
	//查询数据
		//查询用户余额
		public StockPrice selectBlanceNum(String userId){
			//报文长度
			byte[] lenData = NumberUtil.intToByteArray(30, 4);
			//协议号
			byte[] protocalData = NumberUtil.intToByteArray(
					32001, 2);
			//数据种类(2) 包含应答功能信号(1) 16进制编码(1)
			byte[] dataType = NumberUtil.intToByteArray(0, 4);
			//用户ID
			byte[] mStocks = NumberUtil.fillBytesByZero(userId.getBytes(), 20);
			// The fields sum to 4+2+4+20=30 bytes at offsets 0, 4, 6 and 10, matching the length
			// written at offset 0.
			byte[] allDatas = new byte[30];
			NumberUtil.arrayCopy(lenData,allDatas,0);
			NumberUtil.arrayCopy(protocalData,allDatas,4);
		    
		    NumberUtil.arrayCopy(dataType,allDatas,6);
		    NumberUtil.arrayCopy(mStocks,allDatas,10);
		    // Type 1 makes clickPriceLogin parse the reply as a balance.
		    StockPrice mStockPrice=clickPriceLogin(userId, "123456", allDatas,1);
		    return mStockPrice;
		}
	    /**
	     * Every field sits at a fixed offset, and the last one is read at 241, so data must hold
	     * at least 245 bytes. Bytes 14 to 56 are not read.
	     */
	    private StockPrice searchClickPrice(byte[] data){
	    	// Offsets count from the body that follows the 4-byte length, so the protocol is at 0
	    	// and the date at 6. Volumes are scaled by 100 as in the push parsers, so 2.5 becomes
	    	// 250.
	    	StockPrice mStockPrice=new StockPrice();
	    	StockPriceChildren child = new StockPriceChildren();
	    	//日期 4
	    	child.date=NumberUtil.byteArrayToInt(data,
	    			6,
	    			4);
	    	//时间 4
		    child.time=NumberUtil.byteArrayToInt(data ,
		    		10,
		    		4);
		    //昨收（元）4
		    child.prvClosePrice=NumberUtil.byteToFloat(data, 
		    		57);
		    //开盘（元）4
		    child.openPrice=NumberUtil.byteToFloat(data, 
		    		61);
		    //最高（元）4
		    child.highPrice=NumberUtil.byteToFloat(data, 
		    		65);
		    //最低（元）4
		    child.lowPrice=NumberUtil.byteToFloat(data, 
		    		69);
		    //现价（元）4
		    child.nominalPrice=NumberUtil.byteToFloat(data, 
		    		73);
		    //总量（手）4
		    child.share=NumberUtil.byteToFloat(data, 
		    		77);
		    //总额（千元）4
		    child.turnover=NumberUtil.byteToFloat(data, 
		    		81);
		    //涨跌幅（%），计算结果未使用
		    Float.valueOf(((child.nominalPrice-child.prvClosePrice)/child.prvClosePrice)*100);
		    //买价1买量1	买价2买量2	买价3买量3	买价4买量4	买价5买量5
		    //买价6买量6	买价7买量7	买价8买量8	买价9买量9	买价10买量10
		    //每(买)价格4 (*10)=40
		    child.buyPrice = NumberUtil.byteToFloat(data, 
		    		85);
		    child.buyPrice2 = NumberUtil.byteToFloat(data, 
		    		89);
		    child.buyPrice3 = NumberUtil.byteToFloat(data, 
		    		93);
		    child.buyPrice4 = NumberUtil.byteToFloat(data, 
		    		97);
		    child.buyPrice5 = NumberUtil.byteToFloat(data, 
		    		101);
		    child.buyPrice6 = NumberUtil.byteToFloat(data, 
		    		105);
		    child.buyPrice7 = NumberUtil.byteToFloat(data, 
		    		109);
		    child.buyPrice8 = NumberUtil.byteToFloat(data, 
		    		113);
		    child.buyPrice9 = NumberUtil.byteToFloat(data, 
		    		117);
		    child.buyPrice10 = NumberUtil.byteToFloat(data, 
		    		121);
		    //每(买)量4 (*10)=40
		    child.buyVolume = NumberUtil.byteToFloat(data, 
		    		125)*100;
		    child.buyVolume2 = NumberUtil.byteToFloat(data, 
		    		129)*100;
		    child.buyVolume3 = NumberUtil.byteToFloat(data, 
		    		133)*100;
		    child.buyVolume4 = NumberUtil.byteToFloat(data, 
		    		137)*100;
		    child.buyVolume5 = NumberUtil.byteToFloat(data, 
		    		141)*100;
		    child.buyVolume6 = NumberUtil.byteToFloat(data, 
		    		145)*100;
		    child.buyVolume7 = NumberUtil.byteToFloat(data, 
		    		149)*100;
		    child.buyVolume8 = NumberUtil.byteToFloat(data, 
		    		153)*100;
		    child.buyVolume9 = NumberUtil.byteToFloat(data, 
		    		157)*100;
		    child.buyVolume10 = NumberUtil.byteToFloat(data, 
		    		161)*100;
		    //卖价1卖量1	卖价2卖量2	卖价3卖量3	卖价4卖量4	卖价5卖量5
		    //卖价6卖量6	卖价7卖量7	卖价8卖量8	卖价9卖量9	卖价10卖量10
		    //每(卖)价格4 (*10)=40
		    child.sellPrice = NumberUtil.byteToFloat(data, 
		    		165);
		    child.sellPrice2 = NumberUtil.byteToFloat(data, 
		    		169);
		    child.sellPrice3 = NumberUtil.byteToFloat(data, 
		    		173);
		    child.sellPrice4 = NumberUtil.byteToFloat(data, 
		    		177);
		    child.sellPrice5 = NumberUtil.byteToFloat(data, 
		    		181);
		    child.sellPrice6 = NumberUtil.byteToFloat(data, 
		    		185);
		    child.sellPrice7 = NumberUtil.byteToFloat(data, 
		    		189);
		    child.sellPrice8 = NumberUtil.byteToFloat(data, 
		    		193);
		    child.sellPrice9 = NumberUtil.byteToFloat(data, 
		    		197);
		    child.sellPrice10 = NumberUtil.byteToFloat(data, 
		    		201);
		    //每(卖)量4 (*10)=40
		    child.sellVolume = NumberUtil.byteToFloat(data, 
		    		205)*100;
		    child.sellVolume2 = NumberUtil.byteToFloat(data, 
		    		209)*100;
		    child.sellVolume3 = NumberUtil.byteToFloat(data, 
		    		213)*100;
		    child.sellVolume4 = NumberUtil.byteToFloat(data, 
		    		217)*100;
		    child.sellVolume5 = NumberUtil.byteToFloat(data, 
		    		221)*100;
		    child.sellVolume6 = NumberUtil.byteToFloat(data, 
		    		225)*100;
		    child.sellVolume7 = NumberUtil.byteToFloat(data, 
		    		229)*100;
		    child.sellVolume8 = NumberUtil.byteToFloat(data, 
		    		233)*100;
		    child.sellVolume9 = NumberUtil.byteToFloat(data, 
		    		237)*100;
		    child.sellVolume10 = NumberUtil.byteToFloat(data, 
		    		241)*100;
		    // clickPriceLogin overwrites this state of 1 with the login result.
		    mStockPrice.state=1;
		    mStockPrice.child=child;
		    return mStockPrice;
	    }
		
		/**
		 * 查询用户余额
		 */
		public StockPrice selectBlanceNum(byte[] data){
			// Bytes 26 and 27 are read and dropped. The returned object carries only the balance,
			// and clickPriceLogin sets its state.
			NumberUtil.byteArrayToInt(data,26,1);
			NumberUtil.byteArrayToInt(data,27,1);
		    //余额
			int blanceNum=NumberUtil.byteArrayToInt(data,28,4);
		    // The balance is read from bytes 28 to 31, so data must hold at least 32 bytes.
		    StockPrice mStockPrice=new StockPrice();
		    mStockPrice.blanceNum=blanceNum;
		    return mStockPrice;
		}
		

		/**
		 * 查询该股今天的快讯新闻
		 */
		public void searchItemMessageInTeletxt(StockPrice stockPrice) {
			// A null stockPrice or reqCode sends nothing and leaves model unchanged.
			if(stockPrice!=null&&stockPrice.reqCode!=null){
				//报文长度
				byte[] lenData = NumberUtil.intToByteArray(24, 4);
				//协议号
				byte[] protocalData = NumberUtil.intToByteArray(
						10006, 2);
				//数据种类(2) 包含应答功能信号(1) 16进制编码(1)
				byte[] dataType = NumberUtil.intToByteArray(8, 4);
				//收取条数
				byte[] number = NumberUtil.intToByteArray(1, 4);
				//股票代码
				byte[] mStocks = NumberUtil.fillBytesByZero(stockPrice.reqCode.getBytes(), 10);
				// The fields sum to 4+2+4+4+10=24 bytes at offsets 0, 4, 6, 10 and 14, matching
				// the length written at offset 0.
				byte[] allDatas = new byte[24];
				NumberUtil.arrayCopy(lenData,allDatas,0);
			    NumberUtil.arrayCopy(protocalData,allDatas,4);
			    NumberUtil.arrayCopy(dataType,allDatas,6);
			    NumberUtil.arrayCopy(number,allDatas,10);
			    NumberUtil.arrayCopy(mStocks,allDatas,14);
			    // While GlobalUtil.modelLock is set, nothing is sent and model keeps its current
			    // target. Otherwise model is replaced before sending, so the reply handler below
			    // fills in this stockPrice.
			    if(!GlobalUtil.modelLock){
			    	model=stockPrice;
			    	// Without a live connection model is still replaced but no request goes out,
			    	// so the reply handler never runs for it.
			    	if(conn!=null&&conn.isConnected()){
				    	conn.send(allDatas);
			    	}
			    }
			}
		}
		/**
		 * Handles 11024 packets for a pending StockPrice. Unlike the other reply parsers it does
		 * not require model.state to be 0 and reads no state field, so it also marks an
		 * already-filled StockPrice with state 1.
		 */
		public void searchItemMessageInTeletxt(byte[] datas) {
				/*
				 * 股票代码：偏移2，长度11
				 * 资讯消息：偏移13，长度38
				 */
				if(model!=null&&model instanceof StockPrice){
					StockPrice stockPrice=(StockPrice)model;
					// The code takes bytes 2 to 12 and the message bytes 13 to 50, so datas must
					// hold at least 51 bytes.
					String stockCode=NumberUtil.byteToString(datas, 2,11,"utf-8");
					String msg=NumberUtil.byteToString(datas, 13,38,"utf-8");
					Log.e("", stockCode+" teletext message>>"+msg);
					// A reply for a different code leaves teletextMsg unchanged, but state is
					// still set to 1 below either way.
					if(stockPrice.reqCode!=null&&stockPrice.reqCode.equals(stockCode)){
						stockPrice.teletextMsg=msg;
					}
					stockPrice.state=1;
				}
		}
}
