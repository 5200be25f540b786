/*
 * Stand-in for the MobTech SDK entry (com.mob.MobSDK), which is not served here. It records the
 * user's answer to the privacy terms.
 */
package com.mob;

public class MobSDK {

    private static boolean policyGranted = false;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static boolean isPolicyGranted() {
        return policyGranted;
    }
}
