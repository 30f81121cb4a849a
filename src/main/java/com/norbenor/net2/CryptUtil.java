/*
 * Both parameter helpers return their input unchanged.
 */
package com.norbenor.net2;

public class CryptUtil {

    public static String aesEncryptParameter(String str) {
        return str;
    }

    public static String aesDecodeParameter(String str) {
        return str;
    }

}
