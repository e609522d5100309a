/*
 * AES/CBC helpers over javax.crypto. encrypt always uses the class's own fixed key and IV strings,
 * while decrypt takes both from the caller. Both go through cipher, which builds a new Cipher on
 * every call, so no Cipher object is shared between calls or threads.
 */
package app.support.crypto.cipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The enquiry protocol's cipher: AES/CBC with PKCS5 padding, Base64 text. The key and the IV are
 * the UTF-8 bytes of the given strings, cut or padded with zeros to 16 bytes.
 */
public class CryptoHelper {

    public static String encrypt(String text) throws GeneralSecurityException {
        byte[] data = cipher(Cipher.ENCRYPT_MODE, "KEY_PLACEHOLDER", "IV_PLACEHOLDER").doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data);
    }

    public static String decrypt(String key, String iv, String data) throws GeneralSecurityException {
        // Trimming removes surrounding whitespace, such as a trailing newline, which the basic
        // Base64 decoder rejects.
        byte[] text = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.getDecoder().decode(data.trim()));
        return new String(text, StandardCharsets.UTF_8);
    }

    static Cipher cipher(int mode, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // copyOf always yields 16 bytes, so AES-128 is always used. A 20-byte key keeps its first
        // 16 bytes, and a 10-byte one is padded with six zero bytes.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        return cipher;
    }
}
