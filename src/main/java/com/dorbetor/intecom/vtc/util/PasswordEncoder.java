package com.dorbetor.intecom.vtc.util;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes a password as it is sent to and saved for sign-in: the lower-case hex MD5 of its UTF-8
 * bytes, 32 characters.
 */
public class PasswordEncoder {

    public static String encode(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(password.getBytes("UTF-8"));
            // signum 1 keeps the number positive. %032x restores the leading zeros BigInteger
            // drops, so a hash starting 0x0a gives "0a…", always 32 characters.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // The Java platform always has MD5 and UTF-8, so this is not expected to be thrown. A
            // null password throws NullPointerException.
            throw new IllegalStateException(e);
        }
    }
}
