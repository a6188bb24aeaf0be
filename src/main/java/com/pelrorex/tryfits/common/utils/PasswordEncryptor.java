package com.pelrorex.tryfits.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Passwords leave the app only as their MD5 digest (32 lowercase hex digits), for sign-up, login,
 * binding a phone and changing the password alike.
 */
public class PasswordEncryptor {

    public static String encrypt(String password) {
        if (password == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
