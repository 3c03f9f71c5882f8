package com.lorvinex.fwb.util.net;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The prefs cipher: AES keyed by the tag. The same text and tag always give the same code, so an
 * encoded entry name finds its entry again.
 */
public final class KeyEncoder {
    private KeyEncoder() {
    }

    /** Encrypts text (encrypt true) or decrypts a code (false); null for a code that doesn't decrypt. */
    public static String encode(String text, String tag, boolean encrypt) {
        try {
            byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(tag.getBytes(StandardCharsets.UTF_8)), 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            if (encrypt) {
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
