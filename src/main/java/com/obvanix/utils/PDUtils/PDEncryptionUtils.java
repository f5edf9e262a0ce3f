package com.obvanix.utils.PDUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PDEncryptionUtils {

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String getMd5Digest(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // %032x keeps the leading zeros that BigInteger drops, and signum 1 keeps the value
            // positive.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The 16-digit MD5: the middle 16 of the 32 hex digits.
     */
    public static String encrypt16(String str) {
        // Hex digits 8 to 23: 16 of the 32.
        return getMd5Digest(str).substring(8, 24);
    }
}
