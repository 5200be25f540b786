/*
 * Stand-in for the payment SDK that the VIP purchase (vip.VIPActivity) goes through; that SDK
 * can't be had here. No money moves: every purchase answers "unpaid", unless a test's own call
 * of setPaidForTest(true) made it answer "paid". No key, date or setting changes the answer.
 */
package com.pay;

import android.app.Activity;

public class PaySdk {

    private static boolean paid = false;

    /**
     * For tests only.
     */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Buys productId; returns true only when it was paid.
     */
    public static boolean pay(Activity activity, String productId) {
        return paid;
    }
}
