/*
 * SM4 in ECB mode with PKCS5 padding, using a BouncyCastle provider passed straight to
 * Cipher.getInstance, so no provider needs registering. encryptEcb turns UTF-8 text into Base64
 * ciphertext and decryptEcb undoes it, so decryptEcb(k, encryptEcb(k, s)) gives back s. Each call
 * builds its own Cipher.
 */
package kd.imc.bdm.lqpt.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4 ECB（PKCS5 填充）：密钥为 32 位十六进制，密文为 Base64 文本
 */
public class SM4Util {

    private static final Provider PROVIDER = new BouncyCastleProvider();

    public static String encryptEcb(String key, String text) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptEcb(String key, String cipherText) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", PROVIDER);
        // A 32-digit hex key decodes to the 16 bytes that SM4 takes.
        cipher.init(mode, new SecretKeySpec(Hex.decode(key), "SM4"));
        return cipher;
    }
}
