/*
 * Builds the JSON strings that cross to Unity and sends them to one receiver object and method
 * held in static fields. Those receiver names start as null and are passed as they stand to
 * Unity3DBridgeGlobal on every send.
 */
package com.velbefen.unitynativecode.common.util;

import com.velbefen.unitynativecode.Unity3D.Unity3DBridgeGlobal;

import org.json.JSONException;
import org.json.JSONObject;

public class Global {
	public static String Unity3DReceiverObjectName = null;
	public static String Unity3DReceiverMethodName = null;
	public static String SendMessageToUnity3DResult = null;
	public static final String SFJSON_METHOD_NAME = "Method";
	public static final String SFJSON_PARAM_NAME = "Param";

	public static void sendMessageToUnity3D(String message) {
		Unity3DBridgeGlobal.sendMessageToUnity3D(Unity3DReceiverObjectName,
				Unity3DReceiverMethodName, message);
	}

	public static String getSendMessageToUnity3DJsonString(String methodName, String... params) {
		try {
			
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(SFJSON_METHOD_NAME, methodName);
			for (int i = 0; i < params.length; i++) {
				// Params become keys Param0, Param1 and so on, e.g. ("LogManager.Log", "hi") gives
				// {"Method":"LogManager.Log","Param0":"hi"}.
				jsonObject.put(SFJSON_PARAM_NAME + i, params[i]);
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException leaves the caller an empty string.
		return "";
	}

	/**
	 * 只是为产生josn字符串的数组，不包含method等分析的参数
	 */
	public static String getJsonString(String... params) {
		try {
			JSONObject jsonObject = new JSONObject();
	
			// Params alternate key and value, e.g. (a, 1, b, 2) gives {"a":"1","b":"2"}.
			for (int i = 0; i <( params.length * 0.5); i++) {
				jsonObject.put(params[i * 2], params[i * 2 + 1]);
			}
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
}
