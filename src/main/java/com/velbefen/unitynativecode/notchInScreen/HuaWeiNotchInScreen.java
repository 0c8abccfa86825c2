package com.velbefen.unitynativecode.notchInScreen;

import android.app.Activity;

import java.lang.reflect.Method;

public class HuaWeiNotchInScreen {
    public static boolean HasNotchInHuawei(Activity activity_) {
        try {
            ClassLoader classLoader = activity_.getClassLoader();
            // Huawei's own check; on other devices the class is missing and that counts as no notch.
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method method = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // The method is static, so invoke ignores the object it is given; the cast unboxes its
            // boolean result.
            return (boolean) method.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on any failure, including a missing method, which reads as no notch.
        return false;
    }
}
