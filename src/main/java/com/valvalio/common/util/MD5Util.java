package com.valvalio.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text.
 */
public class MD5Util
{
    /** The hex MD5 of the UTF-8 text; null counts as empty. */
    public static String hexdigest(String s)
    {
        try
        {
            // Null and "" give the same digest. UTF-8 keeps the result independent of the platform
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // 32 lower-case hex characters, two per byte of the 16-byte digest.
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform has MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}
