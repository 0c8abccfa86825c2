/*
 * Sends each message to the Android log under one tag and also forwards it to Unity as a JSON
 * string whose method names a LogManager level, so output shows in both places. debug and info log
 * at info level, while warn and error log at error level. printStackTraceToLog renders a full
 * stack trace to text and routes it through error. ShowErrorMessage posts a short toast to the UI
 * thread, where toasts must be made, and skips null or empty text.
 */
package com.velbefen.unitynativecode.common.log;

import android.app.Activity;
import android.widget.Toast;

import com.velbefen.unitynativecode.common.util.Global;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Log {
	public static final String TAG = "velbefen";
	
	public static void printStackTraceToLog(Exception ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		error(sw.toString());
	}

	public static void debug(String message) {
		android.util.Log.i(TAG, message);

		Global.sendMessageToUnity3D(Global.getSendMessageToUnity3DJsonString(
				"LogManager.Log", message));
	}

	public static void info(String message) {
		android.util.Log.i(TAG, message);

		Global.sendMessageToUnity3D(Global.getSendMessageToUnity3DJsonString(
				"LogManager.LogInfo", message));
	}

	public static void warn(String message) {
		android.util.Log.e(TAG, message);

		Global.sendMessageToUnity3D(Global.getSendMessageToUnity3DJsonString(
				"LogManager.LogWarning", message));
	}

	public static void error(String message ) {
		android.util.Log.e(TAG, message);

		Global.sendMessageToUnity3D(Global.getSendMessageToUnity3DJsonString(
				"LogManager.LogError", message));
	}

	public static void ShowErrorMessage(final Activity activity,
			final String message) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (message != null && message.length() > 0) {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
}
