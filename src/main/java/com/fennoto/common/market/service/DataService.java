package com.fennoto.common.market.service;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import com.fennoto.common.common.util.NumberUtil;
import com.fennoto.common.market.exception.ConnectionException;
import com.fennoto.common.market.model.MainModel;

public class DataService implements Runnable {
    public static DataService dataService = null;
    private byte[] propertiesDatas;
    private int index;
    public static final int BROKER_COUNT_PER_TIME = 40;
    public long activeTime;
    public SocketConn conn = null;
    public int timer = 0;
    public Activity currActivity;
    private Handler handler = null;
    public MainModel model;



    private DataService(int index) {
        this.index = index;
    }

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
        int succ = 0;

        try {
            String terminalType = "Mobile";

            succ = preLogin();

            if (succ != 0) {
                return succ;
            }

            GlobalUtil.userLoginInfo = new byte[86];

            byte[] lenData = NumberUtil.intToByteArray(86, 4);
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
            GlobalUtil.loginSucc = -1;
            GlobalUtil.sessionId = new byte[33];
            byte[] buf = conn.sendAndReceive(GlobalUtil.userLoginInfo);
            if (buf != null) {
                succ = NumberUtil.byteArrayToInt(buf, 42, 4);
                if (succ == 0) {
                    NumberUtil.subArray(buf, GlobalUtil.sessionId, 46);
                    GlobalUtil.loginSucc = 0;
                    conn.setType(1);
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
    public int loginTrade(String userId, String pwd, String ip) {
        int succ = 0;

        try {
            String terminalType = "Mobile";

            succ = preLogin();

            if (succ != 0) {
                return succ;
            }

            GlobalUtil.userLoginInfo = new byte[86];

            byte[] lenData = NumberUtil.intToByteArray(86, 4);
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
                    conn.setType(1);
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
        int succ = 0;

        try {
            String terminalType = "Mobile";

            succ = preLogin();

            if (succ != 0) {
                return succ;
            }

            GlobalUtil.userLoginInfo = new byte[86];

            byte[] lenData = NumberUtil.intToByteArray(86, 4);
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
                    conn.setType(1);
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
                        conn.setType(1);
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
        int succ = 0;

        // 验证登录
        byte[] lenData = NumberUtil.intToByteArray(54, 4);
        byte[] protocalData = NumberUtil.intToByteArray(15000, 2);
        byte[] utData = NumberUtil.fillBytesByZero("ThirdPartyProxy".getBytes(), 20);
        byte[] versionData = NumberUtil.doubleToByte(0.01);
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
            if (conn != null) {
                conn.closeAll();
            }
            conn = new SocketConn(1, index, this);
        } catch (ConnectionException e) {
            e.printStackTrace();
        }

        if (conn.isConnected()) {
            conn.setType(0);
            byte[] buf = conn.sendAndReceive(allDatas);
            succ = NumberUtil.byteArrayToInt(buf, buf.length - 4, 4);
        } else {
            succ = -100;
        }
        return succ;
    }


    /**
     * 终止连接
     */
    public void logout(String terminalType, String clientIp) {

        byte[] lenData = NumberUtil.intToByteArray(119, 4);// 包长度
        byte[] protocalData = NumberUtil.intToByteArray(30002, 2);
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

        if (!GlobalUtil.modelLock && conn != null && conn.isConnected()) {
            conn.send(allDatas);
        }
    }

    public void checkSocket(int infoId) {
        byte[] lenData = NumberUtil.intToByteArray(10, 4);// 包长度
        byte[] protocalData = NumberUtil.intToByteArray(10012, 2);
        byte[] infoData = NumberUtil.intToByteArray(infoId, 4);

        byte[] allDatas = new byte[10];

        NumberUtil.arrayCopy(lenData, allDatas, 0);
        NumberUtil.arrayCopy(protocalData, allDatas, 4);
        NumberUtil.arrayCopy(infoData, allDatas, 6);

        if (!GlobalUtil.modelLock && conn != null && conn.isConnected()) {
            conn.send(allDatas);
        }
    }


    /**
     * 请求服务包
     */
    public void getServicePkg() {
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

    public void getHGTorSGT(int Flag, long Checksum) {
        byte[] lenData = NumberUtil.intToByteArray(15, 4);// 包长度
        byte[] protocalData = NumberUtil.intToByteArray(15082, 2);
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
        byte[] countData = NumberUtil.intToByteArray(5, 2);


        propertiesDatas = new byte[total];

        NumberUtil.arrayCopy(lenData, propertiesDatas, 0);
        NumberUtil.arrayCopy(protocalData, propertiesDatas, 4);
        NumberUtil.arrayCopy(sessData, propertiesDatas, 6);
        NumberUtil.arrayCopy(lanData, propertiesDatas, 39);
        NumberUtil.arrayCopy(countData, propertiesDatas, 41);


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
        NumberUtil.arrayCopy(proxyValData, propertiesDatas, startIndex);

        if (!GlobalUtil.modelLock && conn != null && conn.isConnected()) {
            conn.send(propertiesDatas);
        }
    }

}
