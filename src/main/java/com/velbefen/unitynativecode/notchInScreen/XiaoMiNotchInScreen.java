/*
 * Detects a notch on Xiaomi builds by loading the hidden android.os.SystemProperties class through
 * reflection and calling its getInt on the property ro.miui.notch, with 1 meaning a notch.
 */
package com.velbefen.unitynativecode.notchInScreen;

import android.app.Activity;
import android.os.Build;

import java.lang.reflect.Method;

public class XiaoMiNotchInScreen {
    /**
     * 是否为小米手机
     */
    public final static boolean IsXiaoMi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean HasNotchInXiaomi(Activity activity_) {
        try {
            ClassLoader classLoader = activity_.getClassLoader();
            Class systemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method method = systemProperties.getMethod("getInt",String.class,int.class);
            return ((int)method.invoke(systemProperties,"ro.miui.notch",0)==1);
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
