/*
 * Reports whether the package manager declares a vendor screen-shape system feature; any exception
 * is printed and counts as no notch.
 */
package com.velbefen.unitynativecode.notchInScreen;

import android.app.Activity;

public class OppoNotchInScreen {
    public static boolean HasNotchInOppo(Activity activity_) {
        try {
            return activity_.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
