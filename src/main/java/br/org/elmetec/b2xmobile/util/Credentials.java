/*
 * Exposes a fixed user name and password through two static getters that return compile-time
 * constants.
 */
package br.org.elmetec.b2xmobile.util;

/**
 * Samsung Apps account credentials class.
 * 
 */
public class Credentials {
    private static final String SAMSUNG_USER = "YOUR_SAMSUNG_USER";
    private static final String SAMSUNG_PASSWORD = "YOUR_SAMSUNG_PASSWORD";

    public static String getUsername() {
        return SAMSUNG_USER;
    }

    public static String getPassWord() {
        return SAMSUNG_PASSWORD;
    }
}
