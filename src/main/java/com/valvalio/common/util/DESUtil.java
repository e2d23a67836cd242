/*
 * Encrypts text to lowercase hex and back with DES in ECB mode and PKCS5 padding. encrypt and
 * decrypt both go through cipher, which builds a new Cipher from KEY on every call, so the two
 * directions always use the same settings and no cipher object is shared between calls.
 */
package com.valvalio.common.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption of cookie values; the cipher text is hex.
 */
public class DESUtil
{
    private static final byte[] KEY = "v@lv@l!o".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text)
    {
        // UTF-8 is used here and in decrypt's new String, so a round trip gives back the same
        // text; a null text throws here.
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two hex digits: %02x formats a negative byte as its unsigned value, so
        // -1 gives "ff".
        for (byte b : bytes)
            hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** The text, or null when the value was not made by encrypt. */
    public static String decrypt(String hex)
    {
        try
        {
            // Two hex digits per byte; for an odd length the last digit is dropped, and the cipher
            // then rejects the input.
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++)
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return new String(cipher(Cipher.DECRYPT_MODE, bytes), StandardCharsets.UTF_8);
        }
        catch (RuntimeException e)
        {
            // Non-hex digits throw NumberFormatException, and cipher failures arrive as
            // IllegalStateException, so any malformed value ends here as null.
            return null;
        }
    }

    private static byte[] cipher(int mode, byte[] input)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            // ECB needs no IV, so the key alone sets up either mode.
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)));
            return cipher.doFinal(input);
        }
        catch (GeneralSecurityException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
