/*
 * Init runs four vendor notch checks in turn, stopping at the first that reports a notch, and
 * caches the answer that IsNotchInScreen returns. The flag stays false until Init finds a notch
 * and is never set back to false.
 */
package com.velbefen.unitynativecode.notchInScreen;

import android.app.Activity;
import android.os.Build;

import com.velbefen.unitynativecode.common.log.Log;

public class NotchInScreenManager {
	private static boolean _isNotchInScreen = false;

	public static void Init(Activity activity_) {
		Log.debug("NotchInScreenManager   :"+Build.MANUFACTURER);

		if(HuaWeiNotchInScreen.HasNotchInHuawei(activity_)
				|| VivoNotchInScreen.HasNotchInVivo(activity_)
				|| OppoNotchInScreen.HasNotchInOppo(activity_)
				|| XiaoMiNotchInScreen.HasNotchInXiaomi(activity_))
		{
			_isNotchInScreen = true;
		}
	}

	public static boolean IsNotchInScreen() {
		return _isNotchInScreen;
	}
}
