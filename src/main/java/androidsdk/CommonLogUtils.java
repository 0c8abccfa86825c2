/*
 * Logs exceptions with their stack traces, and info messages, through android.util.Log under one
 * shared tag.
 */
package androidsdk;

import android.util.Log;

public class CommonLogUtils {
	private static final String TAG = "com.kx.androidsdk.debug";

	public static void e(Exception e)
	{
		Log.e(TAG, e.toString(), e);
	}

	public static void i(String message)
	{
		Log.i(TAG, message);
	}
}
