/*
 * Builds the DES key once in the constructor and reuses it for every encrypt call. Each call
 * encodes the data as UTF-8, encrypts it and returns Base64 text with no line breaks.
 */
package com.velbetor.tfsdk;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 事件加密：DES/ECB/PKCS5Padding，密钥取 key 的前 8 个字节，结果 Base64（NO_WRAP）。
 */
public class TFSdkDesUtilNew {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";
    private final SecretKey secretKey;

    /**
     * @throws Exception key 为空或不足 8 字节时
     */
    public TFSdkDesUtilNew(String key) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
    }

    public String encrypt(String data) throws Exception {
        // A new Cipher per call keeps calls independent, since Cipher objects hold state while
        // they work.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // Padding rounds the input up to the next multiple of 8 bytes. For example, 10 bytes
        // become 16, which is 24 Base64 characters.
        byte[] bytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
