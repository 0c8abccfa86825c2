/*
 * Gathers device, network and app details as strings, with the literal "null" returned for
 * anything missing, empty or failed, so the info getters never hand callers a Java null. The two
 * identifiers hash the Wi-Fi MAC, and getMacForID swaps in the Android ID when the system reports
 * the placeholder MAC; getUUID also mixes in the serial number, which is read by reflection. The
 * other helpers convert between JSON text, Bundle and Properties, read manifest meta-data, probe
 * or launch other packages, show an update prompt, and invoke a static method by name. Every
 * method is static, and the only shared state is constants.
 */
package androidsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

@SuppressLint("DefaultLocale")
public class CommonUtil {
	private static final String TAG = CommonUtil.class.getName();
	private static final boolean isANE = false;
	/**
	 * Placeholder MAC that getMacForID compares against with an exact, case-sensitive equals, so a
	 * differently cased value passes through unchanged.
	 */
	private static final String NO_MAC = "02:00:00:00:00:00";
	
	// 移动网络子类型
    private static final int NETWORK_TYPE_HSDPA = 8;
    private static final int NETWORK_TYPE_HSUPA = 9; // Upload
    private static final int NETWORK_TYPE_HSPA = 10;
    private static final int NETWORK_TYPE_EVDO_0 = 5;
    private static final int NETWORK_TYPE_EVDO_A = 6;
	
    // 使用GPRS情况下，取得的3G/2G信息
    private static String solveType(int type)
    {
    	// Maps NetworkInfo.getSubtype() to a generation label by comparing it with the int
    	// constants above and TelephonyManager's. Only the six listed subtypes give "3G". Any
    	// subtype outside both lists, such as LTE, reaches the final return and is reported as
    	// "2G".
    	switch (type)
		{
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case NETWORK_TYPE_HSDPA:
			case NETWORK_TYPE_HSUPA:
			case NETWORK_TYPE_HSPA:
			case NETWORK_TYPE_EVDO_0:
			case NETWORK_TYPE_EVDO_A:
				return "3G";
	
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return "2G";		
		}
        
        return "2G"; // 无规律，因此，暂时都算为2G..
    }
	
	/**
	 * Returns "wifi" for a connected Wi-Fi network and the solveType label for any other connected
	 * network. No active network, a disconnected one, or an exception yields "null".
	 */
	public static String getConnectInfo(Activity context)
	{
		String zConnectValue = null;
		if (context == null)
		{
			Log.w("com.kx.androidsdk.debug", "getConnectInfo activity is null");
			return "null";
		}
		
		try {
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conMan != null)
			{
				NetworkInfo info = conMan.getActiveNetworkInfo();
		        if (info != null && info.isConnected())
		        {			 
		            if (info.getType() == ConnectivityManager.TYPE_WIFI) {	            
		            	zConnectValue = "wifi";
		            } else {
		            	zConnectValue = solveType(info.getSubtype());
		            }	            
		        }	
			}
		}
		catch (Exception e)
		{
			CommonLogUtils.e(e);
		}
		
		// zConnectValue stays null when the service, the active network or its connection is
		// missing, and this turns it into the shared "null" marker.
		if (zConnectValue == null || zConnectValue.length() <= 0) {
			zConnectValue = "null";
		}
		
		return zConnectValue;
	}
	
	/**
	 * Build.MODEL as set on the device; getDetailDeviceType returns exactly this same value.
	 */
	public static String getDeviceType()
	{
		String dt = Build.MODEL;
		if (dt == null || dt.length() <= 0) {
			dt = "null";
		}
		
		return dt;			
	}
	
	public static String getDetailDeviceType()
	{
		return getDeviceType();
	}
	
	public static String getDeviceVersion()
	{
		String dv = Build.VERSION.RELEASE;
		if (dv == null || dv.length() <= 0) {
			dv = "null";
		}
		
		return dv;		
	}
	
	public static String getAppType()
	{
		return "android";
	}
	
	public static String isJailBroken()
	{
		return "false";
	}
	
	public static String getSDKVersion()
	{
		return "1.1.6";
	}
	
	/**
	 * The id is the MD5 of "serial_imei_mac". Because getIMEI always returns "", a serial "abc"
	 * and a MAC "aa:bb" hash "abc__aa:bb". Where the MAC is hidden, the Android ID takes its place.
	 */
	public static String getUUID(Activity context)
	{
		String zUUID = null;
		if (context == null)
		{
			Log.i("com.kx.androidsdk.debug", "getUUID activity is null");
			return "null";
		}
		
		try {
			String serialno = getSerialNumber();
			String mMobId = getIMEI(context);
			String macaddress = null;
			
			WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifi != null)
			{				
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null)
				{
					macaddress = getMacForID(context, info);
					// The id is built only when a WifiInfo exists; without the Wi-Fi service or
					// connection info the result falls through to "null". When the serial is
					// unreadable, getSerialNumber's "null" still takes part, giving for example
					// "null__" followed by the MAC.
					String mTerId = serialno + "_" + mMobId + "_" + macaddress;				
					zUUID = CommonMD5Util.getMD5(mTerId);
				}
			}			
		}
		catch (Exception e)
		{
			CommonLogUtils.e(e);
		}
		
		if (zUUID == null || zUUID.length() <= 0) {
			zUUID = "null";
		}
		
		return zUUID;
	}

	/**
	 * From Android 6 every device reports the same MAC, so its Android ID stands in for the ids.
	 */
	private static String getMacForID(Activity context, WifiInfo info)
	{
		// On a device reporting the placeholder MAC, ANDROID_ID is used instead, so the resulting
		// ids change whenever ANDROID_ID changes, for instance after a factory reset.
		String macaddress = info.getMacAddress();
		if (NO_MAC.equals(macaddress))
		{
			macaddress = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return macaddress;
	}

	/**
	 * The id is the MD5 of the Wi-Fi MAC alone, so it changes whenever the reported MAC changes;
	 * where the MAC is hidden, of the Android ID.
	 */
	public static String getDeviceID(Activity context)
	{
		String zDeviceID = null;
		if (context == null)
		{
			Log.i("com.kx.androidsdk.debug", "getUUID activity is null");
			return "null";
		}

		try {
			String macaddress = null;

			WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifi != null)
			{
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null)
				{
					macaddress = getMacForID(context, info);
					// Unlike getUUID, no serial or IMEI is mixed in, so two calls agree whenever
					// the same MAC or Android ID is seen.
					zDeviceID = CommonMD5Util.getMD5(macaddress);
				}
			}
		}
		catch (Exception e)
		{
			CommonLogUtils.e(e);
		}

		if (zDeviceID == null || zDeviceID.length() <= 0) {
			zDeviceID = "null";
		}

		return zDeviceID;
	}

	public static String getMac(Activity context)
	{
		String mac = null;
		if (context == null)
		{
			Log.i("com.kx.androidsdk.debug", "getMac activity is null");
			return "null";
		}

		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					// The raw MAC is returned without the NO_MAC substitution the id methods
					// apply, so devices that hide it report "02:00:00:00:00:00".
					mac = info.getMacAddress();
					if (mac != null && mac.length() > 0) {
						// Locale.ENGLISH makes the lowercasing independent of the device locale,
						// so "AA:BB" always becomes "aa:bb".
						mac = mac.toLowerCase(Locale.ENGLISH);
					} else {
						mac = null;
					}
				}
			}
		}
		catch (Exception e)
		{
			CommonLogUtils.e(e);
		}

		if (mac == null || mac.length() <= 0) {
			mac = "null";
		}

		return mac;
	}

	public static String getSerialNumber()
	{
		String serialno = null;
		try {
    		// android.os.SystemProperties is not public API, so it is reached by reflection.
    		// Failing to find or call it is logged and treated like an empty value.
    		Class<?> c = Class.forName("android.os.SystemProperties");
    		if (c != null)
    		{
    			Method get = c.getMethod("get", String.class);
    			if (get != null)
    			{
    				// get is static, so the receiver handed to invoke is ignored. An empty or null
    				// result is turned into "null" below.
    				serialno = (String)get.invoke( c, "ro.serialno" );
    			}
    		}
		}
		catch (Exception e) {
			CommonLogUtils.e(e);
		}
		
		if (serialno == null || serialno.length() <= 0) {
			serialno = "null";
		}
		
		return serialno;
	}	
	
	// IMEI 不再读取，始终返回空串
	public static String getIMEI(Activity context)
	{
 		return "";			
	}
	
	/**
	 * Reads packageName back from the running package's PackageInfo. Only NameNotFoundException is
	 * caught, and any empty result gives "null".
	 */
	public static String getAppID(Activity context)
	{
		String appid = null;
		if (context == null)
		{
			Log.i("com.kx.androidsdk.debug", "getAppID activity is null");
			return "null";
		}
		
		PackageManager manager = context.getPackageManager();
		try {
			String pn = context.getPackageName();
			if (manager != null && pn != null)
			{
				PackageInfo info = manager.getPackageInfo(pn, 0);
				if (info != null) {
					appid = info.packageName;	
				}
			}								
		} catch (PackageManager.NameNotFoundException e) {
			CommonLogUtils.e(e);
		}
		
		if (appid == null || appid.length() <= 0) {
			appid = "null";
		}
		
		return appid;			
	}
	
	public static String getAppVersion(Activity context)
	{
		String versionname = null;
		if (context == null)
		{
			Log.i("com.kx.androidsdk.debug", "getAppVersion activity is null");
			return "null";
		}
		
		PackageManager manager = context.getPackageManager();
		try {			
			String pn = context.getPackageName();
			if (manager != null && pn != null)
			{
				PackageInfo info = manager.getPackageInfo(pn, 0);	
				if (info != null) {
					// versionName comes from the manifest, and an app that declares none yields
					// "null".
					versionname = info.versionName;
					CommonLogUtils.i("versionname:"+versionname);
				}
			}			
		} catch (PackageManager.NameNotFoundException e) {
			CommonLogUtils.e(e);
		}
		
		if (versionname == null || versionname.length() <= 0) {
			versionname = "null";
		}
		
		return versionname;
	}
	
	public static String getGameID(Activity context)
	{
		String gameid = null;
		if (context == null)
		{
			Log.i("com.kx.androidsdk.debug", "getGameID activity is null");
			return "null";
		}
		
		PackageManager manager = context.getPackageManager();
		try {
			String pn = context.getPackageName();
			if (manager != null && pn != null)
			{
				ApplicationInfo info = manager.getApplicationInfo(pn, PackageManager.GET_META_DATA);
				if (info != null)
				{
					Bundle bundle = info.metaData;
					if (bundle != null)
					{
						String _gameid = bundle.getString("renrengameskit_gameid");
						if (_gameid != null && _gameid.length() > 0)
						{
							// Only a string entry starting with "gameid_" yields an id. For
							// example, "gameid_123" gives "123", while "123", "gameid_" alone, or
							// a number stored as meta-data all give "null", because
							// Bundle.getString returns null for non-string entries.
							if (_gameid.startsWith("gameid_")) {
								gameid = _gameid.substring(7);
							}														
						}
					}
				}
			}								
		} catch (PackageManager.NameNotFoundException e) {
			CommonLogUtils.e(e);
		}
		
		if (gameid == null || gameid.length() <= 0) {
			gameid = "null";
		}
		
		return gameid;			
	}
	
	/**
	 * Tests for a launch intent rather than for installation as such, so an installed package with
	 * no launcher activity reports false. Exceptions are logged and also give false.
	 */
	public static boolean isAppInstalled(Context context, String packageid){
    	boolean ret = false;
    	try{
			Log.i(TAG, "start isAppInstalled:" + packageid);
	        PackageManager pm = context.getPackageManager();
	        Intent actIntent = pm.getLaunchIntentForPackage(packageid);
	        if (actIntent != null){
	        	ret = true;
	        }
			Log.i(TAG, "isAppInstalled over:" + ret);
    	}catch(Exception e){
    		Log.i(TAG, "error:" + e.getMessage());
    	}
    	return ret;
    }
    
    /**
     * Starts the package's launcher activity from the given context; when no launch intent exists,
     * it only logs.
     */
    public static void launchApp(Context context, String packageid){
    	try{
			Log.i(TAG, "start launchApp");
			PackageManager pm = context.getPackageManager();
	        Intent actIntent = pm.getLaunchIntentForPackage(packageid);
	        if (actIntent != null) {
	        	context.startActivity(actIntent);
		        Log.i(TAG, "launchApp over");
	        }else {
	        	Log.i(TAG, "launchApp fail ,com.tencent.mm not found");
	        }
    	}catch(Exception e){
    		Log.i(TAG, "error:" + e.getMessage());
    	}
    }
    
    /**
     * Returns the label the package manager reports for the caller's own package.
     */
    public static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return (String) packageManager.getApplicationLabel(applicationInfo);
	}
    
    /**
     * The context must be an Activity, because it is cast to post the dialog on the UI thread. The
     * single button opens updateUrl with an ACTION_VIEW intent and then ends the process.
     */
    public static void updateApp(final Context context,final String title,final String message,final String buttonText,final String updateUrl) {
    	((Activity)context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(buttonText,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialogInterface, int i) {
								Uri uri = Uri.parse(updateUrl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								context.startActivity(intent);
								// System.exit(0) runs right after startActivity, so this app's
								// process ends while another activity handles the URL.
								System.exit(0);
							}
						}).create().show();

			}
		});

	}
    /*
     * 把json格式的字符串，转换成Bundle
     * 
     */
    public static Bundle strings2Bundle(String args)
    {
    	// fastjson parses the text as one object, and each non-null value is stored as its
    	// toString(). Numbers and booleans therefore become strings, and a nested object becomes
    	// its JSON text: {"a":1,"b":{"c":2}} gives a="1" and b="{"c":2}". Null values are left
    	// out.
    	JSONObject jsobject = JSON.parseObject(args);
    	Bundle bundle = new Bundle();
    	Set<Map.Entry<String, Object>> set = jsobject.entrySet();
    	for(Map.Entry<String, Object> entry : set){
    		Object value = entry.getValue();
    		if(value != null){
    			bundle.putString(entry.getKey(), value.toString());
    		}
    	}
    	return bundle;
    } 
    /*
     * 把"key#value#key#value#"格式的字符串，转换成Properties
     * 
     */
    public static Properties strings2Propties(String args)
    {
    	Properties properties = new Properties();
    	String[] list = null;
    	String key = null;
    	// Tokens are paired in order: "a#1#b#2#" splits to a, 1, b, 2 (split drops the trailing
    	// empty token) and gives a=1 and b=2. A final key without a value, as in "a#1#b", is
    	// dropped, and "a##b#2" stores a as "". Input of two characters or fewer gives an empty
    	// Properties.
    	if(args != null && args.length() > 2){
    		list = args.split("#");
    		for(String s : list){
    			if(key == null){
    				key = s;
    			}else{
    				properties.put(key, s);
    				key = null;
    			}
    		}
    	}
    	return properties;
    }
    
    
    /**
     * Builds JSON-like text by hand. Boxed primitives are written bare, and every other value is
     * written quoted and escaped from its toString(), as keys are.
     */
    public static String bundle2strings(Bundle bundle)
    {
    	// Keys are quoted and escaped with JSON.toJSONString and joined in keySet order, and
    	// istart leaves out the comma before the first pair.
    	StringBuffer result = new StringBuffer();
    	result.append("{");
    	boolean istart = true;
    	for(String key: bundle.keySet()){
    		if(!istart){
    			result.append(",");
    		}else{
    			istart = false;
    		}
    		result.append(JSON.toJSONString(key));
    		result.append(":");
    		Object value = bundle.get(key);
    		
    		//键为result的，不加定界符号
    		if(key.equals("result")){
    			// The "result" value is written raw, whatever its type. A Boolean true gives
    			// "result":true, a null gives "result":false, and a String ok is written unquoted.
    			if(value != null){
    				result.append(value.toString());
    			}else{
    				result.append("false");
    			}
    		}else{
	    		if(value == null){
	    			// A null under any other key becomes the quoted string "null", not JSON null.
	    			result.append("\"null\"");
	    		}else{
		    		// For example, a Bundle holding result=true, n=3 and name="x" yields the pairs
		    		// "result":true, "n":3 and "name":"x", in whatever order keySet gives.
		    		if(value instanceof Boolean
		    		|| value instanceof Byte
		    		|| value instanceof Character
		    		|| value instanceof Double
		    		|| value instanceof Float
		    		|| value instanceof Integer
		    		|| value instanceof Long
		    		|| value instanceof Short){
		    			result.append(value);
		    		}else{
		    			// Every other value, including Strings, arrays and nested Bundles, is
		    			// written as the quoted, escaped text of its toString().
		    			result.append(JSON.toJSONString(value.toString()));
		    		}
	    		}
    		}
    	}
    	result.append("}");
    	return result.toString();
    }
    
    /*
     * 先测试当前的大小写是否有这个值，如果没有，就忽略大小写再次查找，到最后还没有，就返回默认值
     * 
     */
    public static String getValueWithDefaultValue(Bundle bundle, String key, String defaultValue)
    {
    	// An exact key match wins even when its value is not a String, in which case
    	// Bundle.getString returns null rather than the default. Otherwise the first key equal
    	// ignoring case, in keySet order, is used; for example, "UserId" finds "userid".
    	if(bundle.containsKey(key)) return bundle.getString(key);
    	String s = key.toLowerCase();
    	Set<String> keys = bundle.keySet();
    	for(String k : keys){
    		if(s.equals(k.toLowerCase())){
    			return bundle.getString(k);
    		}
    	}
    	return defaultValue;
    }
    public static int getValueWithDefaultValue(Bundle bundle, String key, int defaultValue)
    {
    	// Same lookup order as the String overload, but a matched key holding a non-int value
    	// yields 0 from getInt, not defaultValue.
    	if(bundle.containsKey(key)) return bundle.getInt(key);
    	String s = key.toLowerCase();
    	Set<String> keys = bundle.keySet();
    	for(String k : keys){
    		if(s.equals(k.toLowerCase())){
    			return bundle.getInt(k);
    		}
    	}
    	return defaultValue;
    }   
    
    /**
     * Unlike getGameID, any meta-data type is accepted and turned into text with toString(), so an
     * integer entry 42 gives "42". A missing key or an empty string gives "null".
     */
    public static String getMetaData(Activity context,String key)
    {
    	String metaValue = null;
		if (context == null)
		{
			Log.i("com.kx.androidsdk.debug", " activity is null");
			return "null";
		}
		
		PackageManager manager = context.getPackageManager();
		try {
			String pn = context.getPackageName();
			if (manager != null && pn != null)
			{
				ApplicationInfo info = manager.getApplicationInfo(pn, PackageManager.GET_META_DATA);
				if (info != null)
				{
					Bundle bundle = info.metaData;
					if (bundle != null)
					{
						Object value = bundle.get(key);
						if (value != null)
						{
							metaValue = value.toString();															
						}
					}
				}
			}								
		} catch (PackageManager.NameNotFoundException e) {
			CommonLogUtils.e(e);
		}
		
		if (metaValue == null || metaValue.length() <= 0) {
			metaValue = "null";
		}
		
		return metaValue;	
    }
    /**
     * 调用静态方法
     */
	public static Object callStaticMethod(String clazz, String methodName, Object[] param) {
		// Starts as Boolean false, so a missing class or method, a bad argument or an exception
		// thrown inside the target all return false, the same as a target that itself returns
		// false. A void target returns null.
		Object result = false;
		try {
			Class<?> staticClass = Class.forName(clazz);
			Class<?>[] paramType = new Class<?>[param.length];
			for (int i = 0; i < param.length; i++) {
				// Each argument's runtime class, such as Integer for 5, is what the
				// exact-signature match below compares against.
				paramType[i] = param[i].getClass();
			}
			// The boxed arguments' classes find only a method declared with them; failing that, one
			// with as many parameters, such as int ones, that invoke unboxes the arguments for.
			Method method = null;
			for (Method m : staticClass.getMethods()) {
				if (m.getName().equals(methodName) && m.getParameterTypes().length == param.length
						&& (method == null || Arrays.equals(m.getParameterTypes(), paramType))) {
					method = m;
				}
			}
			if (method == null) {
				throw new NoSuchMethodException(methodName);
			}
			// The null receiver means that only a static method can be called this way.
			result = method.invoke(null, param);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}

}
