/*
 * Static getters and setters over two SharedPreferences files, both filled in by init. init must
 * run before any other call here, and SupplyApply.onCreate is where it runs.
 */
package com.dravitec.supplyapply.stuff;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The signed-in customer's stored values. The device token lives in a file of its own, made once
 * at first start, so that signing out keeps it.
 */
public class SupplyApplyPref {

    private static final String PREF_NAME = "SupplyApplyPref";
    private static final String DEVICE_PREF_NAME = "SupplyApplyDevice";
    private static final String USER_ID = "user_id";
    private static final String JSON_COOKIE = "json_cookie";
    private static final String USER_LICENSE = "user_license";
    private static final String FCM_TOKEN = "fcm_token";

    private static SharedPreferences pref;
    private static SharedPreferences devicePref;

    public static void init(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        devicePref = context.getSharedPreferences(DEVICE_PREF_NAME, Context.MODE_PRIVATE);
        // This runs only when no token is stored yet, so later starts keep the first random UUID.
        if (devicePref.getString(FCM_TOKEN, null) == null) {
            devicePref.edit().putString(FCM_TOKEN, UUID.randomUUID().toString()).apply();
        }
    }

    /**
     * Null means nobody is signed in. LoginActivity checks for this, and the list screens send an
     * empty id instead.
     */
    public static String GETUSERID() {
        return pref.getString(USER_ID, null);
    }

    public static void PUTUSERID(String userId) {
        pref.edit().putString(USER_ID, userId).apply();
    }

    public static String GETJSONCOOKIEE() {
        // The cookie defaults to an empty string, unlike the id and the licence, which default to
        // null.
        return pref.getString(JSON_COOKIE, "");
    }

    public static void PUTJSONCOOKIEE(String cookie) {
        pref.edit().putString(JSON_COOKIE, cookie).apply();
    }

    public static String GETUSERLICENSE() {
        return pref.getString(USER_LICENSE, null);
    }

    public static void PUTUSERLICENSE(String license) {
        pref.edit().putString(USER_LICENSE, license).apply();
    }

    public static String GETFCMTOKEN() {
        return devicePref.getString(FCM_TOKEN, null);
    }

    public static void SHAREDPREF_Clear() {
        // Clears the user id, cookie and licence together, and leaves the device file untouched.
        pref.edit().clear().apply();
    }
}
