/*
 * Turns plain text into Base64 ciphertext with AES, or back again, using the key's UTF-8 bytes as
 * the key material.
 */
package kd.imc.bdm.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding，密文为 Base64 文本
 */
public class AesUtil {

    /**
     * @param key  密钥（16、24 或 32 个字符）
     * @param mode 0 加密，其他解密
     * @param data 明文或密文
     */
    public static String getData(String key, int mode, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // If the key's byte length is not one AES accepts, init throws InvalidKeyException. A
        // multi-byte UTF-8 character counts as several bytes.
        cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == 0) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        }
        // Input that is not valid Base64 throws IllegalArgumentException before decryption starts.
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }
}
