package com.fennoto.cjs.trade.rsaservice;

import java.io.ByteArrayOutputStream;
import java.util.Random;

import com.fennoto.cjs.trade.service.ErrorMap;
import com.fennoto.common.common.util.NumberUtil;

/**
 * Builds the trade requests. A packet is [len i32][func u16][body], len counting the whole
 * packet. The challenge (31300) carries 32 random bytes; every later request goes in the
 * envelope [len][31303][DES(session key, [len][func][body])].
 */
public class DataUtil {
    private final Random random = new Random();

    public byte[] challenge_info() {
        byte[] challenge = new byte[32];
        random.nextBytes(challenge);
        return packet(31300, challenge);
    }

    /**
     * Login (31000): the body is str(loginId) str(pwd), str as in Domain.
     */
    public static byte[] login_data(String loginId, String pwd, byte[] key) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Domain.putStr(out, loginId);
        Domain.putStr(out, pwd);
        return envelope(key, 31000, out.toByteArray());
    }

    public byte[] commonDomain(Domain domain, byte[] key, int func) {
        return envelope(key, func, domain.EnPack());
    }

    /**
     * Maps a server status to an ErrorMap key: 0 and 1 (done) give "1", n gives "-n", a code
     * ErrorMap lacks gives "-1". Keys map to themselves, so a second call changes nothing.
     */
    public static String errorCodeChange(String code) {
        int n = NumberUtil.getInt(code, -1, 10);
        if (n == 0 || n == 1) return "1";
        String key = "-" + Math.abs(n);
        return ErrorMap.getInstance().getErrorMsg(key) != null ? key : "-1";
    }

    private static byte[] envelope(byte[] key, int func, byte[] body) {
        return packet(31303, DES.encryptMode(key, packet(func, body)));
    }

    private static byte[] packet(int func, byte[] body) {
        byte[] packet = new byte[body.length + 6];
        NumberUtil.arrayCopy(NumberUtil.intToByteArray(packet.length, 4), packet, 0);
        NumberUtil.arrayCopy(NumberUtil.intToByteArray(func, 2), packet, 4);
        NumberUtil.arrayCopy(body, packet, 6);
        return packet;
    }
}
