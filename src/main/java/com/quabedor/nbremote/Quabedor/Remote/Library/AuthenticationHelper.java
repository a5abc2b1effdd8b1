/*
 * Builds an authentication string by MD5-hashing the password followed by the salt, taken as UTF-8
 * bytes, and writing the digest as lowercase hex. The one static method keeps no state; if hashing
 * cannot be set up, it logs the cause and returns an empty string.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthenticationHelper {
    public static String GetAuthString(String password, String passwordSalt) {
        String passwordHash = "";

        try {
            byte[] bytesOfMessage = (password + passwordSalt).getBytes("UTF-8");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] thedigest = md5.digest(bytesOfMessage);

            // Signum 1 makes the digest a positive number, and "%032x" pads with leading zeros, so
            // a digest whose first byte is 0x00 still gives all 32 hex digits.
            BigInteger bigInteger = new BigInteger(1, thedigest);
            passwordHash = String.format("%032x", bigInteger);
        } catch (NoSuchAlgorithmException e) {
            Log.d("AuthHelper", "NoSuchAlgorithmException thrown - Password not hashed");
        } catch (UnsupportedEncodingException e) {
            Log.d("AuthHelper", "UnsupportedEncodingException thrown - Password not hashed");
        }

        return passwordHash;
    }
}
