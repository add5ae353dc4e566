/*
 * Computes MD5 digests of UTF-8 text and compares them with given hex strings.
 */
package com.almevel.common.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import com.almevel.common.exception.ServiceException;

/**
 * MD5 signature of a text as 32 lower-case hex digits.
 */
public class MD5 {

    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number positive, and %032x restores leading zeros, so the result
            // has exactly 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new ServiceException("MD5签名失败", e);
        }
    }

    public static boolean verify(String text, String md5) {
        // A null md5 fails, and the case of the hex digits is ignored.
        return md5 != null && encrypt(text).equalsIgnoreCase(md5);
    }
}
