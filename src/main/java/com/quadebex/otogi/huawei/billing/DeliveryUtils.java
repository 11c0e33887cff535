package com.quadebex.otogi.huawei.billing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Records delivered purchases, so each purchase reaches the game once.
 */
public class DeliveryUtils {
    private static final String PREFS_NAME = "huawei_delivered_purchases";

    /**
     * Returns true if the purchase token was already recorded; otherwise records it and returns false.
     */
    public static boolean isDelivered(Context context, String purchaseToken) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Each token is its own boolean key and is never removed, so it counts as delivered for as
        // long as the app data lasts.
        if (prefs.getBoolean(purchaseToken, false)) {
            return true;
        }
        // The check also writes the record. commit writes synchronously, so the record exists
        // before the caller delivers.
        prefs.edit().putBoolean(purchaseToken, true).commit();
        return false;
    }
}
