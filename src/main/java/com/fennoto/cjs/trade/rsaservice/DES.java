package com.fennoto.cjs.trade.rsaservice;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple-DES (DESede/ECB/PKCS5Padding) with 24-byte keys. keyBytes is the fixed key shared with
 * the trade server, used for the challenge reply only; the session key comes inside that reply.
 * Both methods return null when the key or the data is not valid.
 */
public class DES {
    public static byte[] keyBytes = "cjs-trade-session-key-24".getBytes();

    public static byte[] encryptMode(byte[] key, byte[] src) {
        return run(Cipher.ENCRYPT_MODE, key, src);
    }

    public static byte[] decryptMode(byte[] key, byte[] src) {
        return run(Cipher.DECRYPT_MODE, key, src);
    }

    private static byte[] run(int mode, byte[] key, byte[] src) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(src);
        } catch (Exception e) {
            return null;
        }
    }
}
