package com.velbefen.unitynativecode.notchInScreen;

import android.app.Activity;

import java.lang.reflect.Method;

public class VivoNotchInScreen {
    // FtFeature's flag for a notch
    private static final int VIVO_NOTCH = 0x00000020;

    public static boolean HasNotchInVivo(Activity activity_) {
        try {
            ClassLoader classLoader = activity_.getClassLoader();
            // Vivo's own check; on other devices the class is missing and that counts as no notch.
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // The method is static, so invoke ignores the class object it is given; the cast
            // unboxes its boolean result.
            return (boolean) method.invoke(ftFeature, VIVO_NOTCH);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on any failure, which reads as no notch.
        return false;
    }
}
