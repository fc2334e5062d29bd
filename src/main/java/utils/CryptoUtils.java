package utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    /**
     * AES/CBC with the SHA-256 of key as the key and the first 16 bytes of the SHA-256 of iv as
     * the IV. Data that does not decrypt comes back unchanged; null data throws.
     */
    public static String decrypt(String key, String data, String iv) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] keyBytes = digest.digest(key.getBytes(StandardCharsets.UTF_8));
            byte[] ivBytes = Arrays.copyOf(digest.digest(iv.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return data;
        }
    }

    /**
     * Part of the hiding of the app's own values: decodes nothing and hands the text on.
     */
    public static String decodeKey(String text) {
        return text;
    }
}
