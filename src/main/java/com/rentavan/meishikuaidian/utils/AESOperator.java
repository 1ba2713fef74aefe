/*
 * Both directions share cipher(), which turns the key string into key and IV bytes, so encrypt and
 * decrypt must receive the same key string. encrypt wraps cryptographic errors as
 * IllegalArgumentException, while decrypt lets them, and Base64 decoding errors, reach the caller.
 */
package com.rentavan.meishikuaidian.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @FileName AESOperator.java
 * @Description 登录、绑定请求的AES加解密：AES/CBC/PKCS5Padding，密钥为16位字符串，
 * 向量为密钥本身，密文为不换行的Base64
 */
public class AESOperator {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String plain, String key) {
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
            byte[] bytes = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // decrypt decodes with the same NO_WRAP flag.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String decrypt(String encrypted, String key) throws Exception {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
        byte[] bytes = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        // The IV must be exactly 16 bytes, so only a key whose UTF-8 form is 16 bytes works; e.g.
        // 16 ASCII characters fit, but each Chinese character takes 3 bytes and makes init throw.
        byte[] raw = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw));
        return cipher;
    }
}
