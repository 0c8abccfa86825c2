/*
 * Gives Unity C# scripts a static set of Android helpers: device details (model, MAC address,
 * memory, Wi-Fi DHCP values), asset reads, app restart and exit, image sharing, and store or
 * browser update launching. The static initializer binds the class to Unity's current activity
 * once. Most helpers then reuse the stored sActivity and sAssetManager, though a few read
 * UnityPlayer.currentActivity directly. isAssetExists and getAssetBytes share mFileTable as a
 * cache of whether each asset path exists. Receiver names and send results arriving from C# are
 * only stored in Global fields, for other code to read.
 */
package com.velbefen.unitynativecode.Unity3D;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.core.content.FileProvider;

import com.velbefen.unitynativecode.common.log.Log;
import com.velbefen.unitynativecode.common.util.Global;
import com.velbefen.unitynativecode.notchInScreen.NotchInScreenManager;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Hashtable;

public class NativeCodeGlobalInterface {
    /**
     * Set by the first init call, so the first activity passed wins; later calls keep sActivity
     * and sAssetManager unchanged.
     */
    private static boolean isInit = false;
    private static Activity sActivity = null;
    private static AssetManager sAssetManager;
    /**
     * Maps an asset path to a Boolean saying whether it opened. The shown code only adds entries
     * and never removes them, so a result lasts for the life of the process.
     */
    private static Hashtable mFileTable = new Hashtable();

    static {
        // Runs when the class is first used, so UnityPlayer.currentActivity must already be
        // non-null; init calls getAssets on it.
        init(UnityPlayer.currentActivity);
    }

    static void init(Object activity) {
        if (!isInit) {
            sActivity = (Activity) activity;
            sAssetManager = sActivity.getAssets();
            isInit = true;
        }

        // Sits outside the isInit guard, so every init call re-runs the notch setup with the
        // stored activity, even when the argument differs.
        NotchInScreenManager.Init(sActivity);
    }

    /**
     * Reads the "channelid" entry of the manifest meta-data. If the app has no meta-data bundle at
     * all, the exception is caught and "None" is returned. If the bundle exists but lacks the key,
     * getString yields null and null is returned.
     */
    public static String getChannelId() {
        try {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            ApplicationInfo appinfo = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            String channelId = appinfo.metaData.getString("channelid");
            Log.debug("channelid:" + channelId);
            return channelId;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "None";
    }

    /**
     * C#使用,用于在U3D之间通信
     *
     * @param objectName 要发送消息的GameObject.name
     * @param methodName 要发送消息的GameObject方法名
     */
    @SuppressWarnings("unused")
    public static void setGameObjectForUnity3DReceiver(String objectName, String methodName) {
        android.util.Log.i("velbefen", String.format("com.velbefen U3D===>>>java setGameObjectForUnity3DReceiver(gameObject:%s, method:%s)", objectName, methodName));
        // Both names are only stored here; this method sends nothing to Unity itself.
        Global.Unity3DReceiverObjectName = objectName;
        Global.Unity3DReceiverMethodName = methodName;
    }

    /**
     * 用于接收U3D返回的执行结果
     */
    public static void receiveSendMessageToUnity3DResult(String result) {
        // Overwrites any earlier result; only the latest reply is kept.
        Global.SendMessageToUnity3DResult = result;
    }

    public static String getModel() {
        Log.debug("Device MODEL:" + Build.MODEL);
        Log.debug("Device:" + Build.DEVICE);
        Log.debug("Device System:" + Build.VERSION.RELEASE);
        return Build.MODEL;
    }

    /**
     * Returns the address of the first interface named "wlan0", ignoring case, as colon-separated
     * lowercase hex; bytes 0x0A, 0xFF give "0a:ff". Returns "none" when no such interface exists,
     * when it reports no hardware address, or when enumeration throws SocketException.
     */
    public static String getMacAddress() {
        Log.info("~~~~~~~~~~~~~Java getMacAddress start~~~~~~~~~~~~~~~~");
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                String networkInterfaceName = networkInterface.getName();
                if ("wlan0".equalsIgnoreCase(networkInterfaceName)) {
                    // 获取Mac地址
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null) {
                        return "none";
                    }

                    StringBuilder buffer = new StringBuilder();
                    for (byte b : hardwareAddress) {
                        // Two lowercase hex digits a byte, so 0x0A gives "0a".
                        buffer.append(String.format("%02x", b & 0xFF) + ":");
                    }

                    // Drops the trailing colon left by the loop; the guard keeps an empty address
                    // from failing, and that case returns "".
                    if (buffer.length() > 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }

                    Log.info("~~~~~~~~~~~~~Java getMacAddress end~~~~~~~~~~~~~~~~");
                    return buffer.toString();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return "none";
    }

    public static String callCmd(String cmd, String filter) {
        String result = "";
        String line = "";

        try {
            Process proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(is);

            // 读到第一行包含filter的输出为止
            while ((line = br.readLine()) != null && line.contains(filter) == false) {
            }
            result = line;
            br.close();
            proc.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Formats the system's currently available memory as text, for example 1610612736 bytes as
     * about "1.50 GB".
     */
    public static String getAvailMemory() {
        ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        return Formatter.formatFileSize(sActivity.getBaseContext(), mi.availMem);
    }


    /**
     * Reads only the first line of /proc/meminfo, expected as "MemTotal: 3867012 kB". Splitting on
     * whitespace gives fields[1] = "3867012", which is in kilobytes and is multiplied by 1024 to
     * get bytes. Only IOException is caught and yields ""; a bad number or a missing line throws
     * to the caller.
     */
    public static String getTotalMemory() {
        String path = "/proc/meminfo";
        String firstLine = null;
        long totalRam = 0;

        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            firstLine = br.readLine();

            String[] fields = firstLine.split("\\s+");
            for (String num : fields) {
                Log.debug("U3D===>>>java /proc/meminfo key:" + firstLine
                        + "  num:" + num);
            }

            //乘以1024转换为Bytes
            totalRam = Long.valueOf(fields[1]) * 1024;
            br.close();
        } catch (IOException e) {
            return "";
        }

        return Formatter.formatFileSize(sActivity.getBaseContext(), totalRam);
    }

    /**
     * Returns the address packed as an int exactly as DhcpInfo gives it, or 0 when the Wi-Fi
     * service or its DHCP info is unavailable.
     */
    public static int getWifiIP() {
        WifiManager wifi_service = (WifiManager) sActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi_service != null) {
            DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
            if (dhcpInfo != null) {
                return dhcpInfo.ipAddress;
            }
        }
        return 0;
    }

    /**
     * Same lookup as getWifiIP, but returns the DHCP netmask, again 0 when unavailable.
     */
    public static int getWifiNetMask() {
        WifiManager wifi_service = (WifiManager) sActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi_service != null) {
            DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
            if (dhcpInfo != null) {
                return dhcpInfo.netmask;
            }
        }
        return 0;
    }

    public static void showTips(String msg) {
        Log.ShowErrorMessage(UnityPlayer.currentActivity, msg);
    }

    //重启应用
    public static void restartApp() {
        // Schedules a relaunch 200 ms ahead, then kills the process with status 2.
        Activity context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context.getIntent());
        // Reuses the launching intent, with its flags, so the alarm restarts the same entry activity.
        PendingIntent restartIntent = PendingIntent.getActivity(context.getBaseContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent); // 0.2秒钟后重启应用
        // Must come after mgr.set: the alarm belongs to the system, so it outlives this process.
        System.exit(2);
    }

    public static void exit() {
        System.exit(0);
    }

    /**
     * Answers from mFileTable when the path was seen before, whether true or false. Otherwise it
     * opens the asset once and caches the outcome. With no asset manager it returns false and
     * caches nothing.
     */
    public static boolean isAssetExists(String path) {
        Log.info(" check asset exist " + path);
        boolean ret = false;
        if (mFileTable.containsKey(path)) {
            return (Boolean) mFileTable.get(path);
        }

        if (sAssetManager != null) {
            try {
                InputStream input = sAssetManager.open(path);
                ret = true;
                mFileTable.put(path, true);
                input.close();
            } catch (Exception e) {
                mFileTable.put(path, false);
            }
        }

        return ret;
    }

    /**
     * Returns the whole asset as bytes, sized by available() and filled with a single read, or
     * null on any failure. The existence cache is filled only for paths not yet present, so
     * earlier entries are never overwritten.
     */
    public static byte[] getAssetBytes(String path) {
        byte[] bytes = null;

        if (sAssetManager != null) {
            try {
                InputStream input = sAssetManager.open(path);
                int length = input.available();
                bytes = new byte[length];
                input.read(bytes);
                input.close();
                if (!mFileTable.containsKey(path)) mFileTable.put(path, true);
            } catch (Exception e) {
                if (!mFileTable.containsKey(path)) mFileTable.put(path, false);
                Log.error(e.toString());
            }
        }
        return bytes;
    }

    /**
     * Decodes the asset as UTF-8; a missing asset or a decoding failure gives "".
     */
    public static String getAssetString(String path) {
        String result = "";
        byte[] bytes = getAssetBytes(path);
        if (bytes != null) {
            try {
                result = new String(bytes, "utf-8");
            } catch (Exception ex) {
                result = "";
            }
        }
        return result;
    }

    //分享图片到微信朋友圈
    public static void shareToWechatTimeLine(String path) {
        // Targets one specific share activity of another app by component name, so startActivity
        // throws if that app is absent.
        Intent intent = new Intent();

        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setType("image/*");

        // A file:// uri may not leave the app from Android 7, so the manifest's FileProvider lends
        // WeChat the image.
        Uri uri = FileProvider.getUriForFile(sActivity, sActivity.getPackageName() + ".fileprovider", new File(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sActivity.startActivity(intent);
    }

    /**
     * Tests the debuggable bit in the application flags; any exception gives false.
     */
    public static boolean isDebug() {
        try {
            final ApplicationInfo info = sActivity.getBaseContext().getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0; //AndroidManifest.xml中android:debuggable为true时返回true
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the versionName string, such as "2.3.1", not the numeric version code, and falls
     * back to "1.0.0" when the package lookup fails.
     */
    public static String getVersionCode() {
        PackageManager packageManager = sActivity.getPackageManager();
        try {
            PackageInfo packInfo =
                    packageManager.getPackageInfo(sActivity.getPackageName(), 0);
            return packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    public static String getPackageName() {
        return sActivity.getPackageName();
    }

    // 市场包名定义
    public static final String APP_YYB = "com.tencent.tmgp.yywl.zjry";
    public static final String PACKAGE_TENCENT_MARKET = "com.tencent.android.qqdownloader";

    public static final String APP_OPPO = "com.zjry.nearme.gamecenter";
    public static final String PACKAGE_OPPO_MARKET = "com.nearme.gamecenter";

    public static final String APP_VIVO = "com.yywl.zjry.vivo";
    public static final String PACKAGE_VIVO_MARKET = "com.vivo.game";

    public static final String APP_UC = "com.zjry.aligames";
    public static final String PACKAGE_UC_MARKET = "cn.ninegame.gamemanager";

    public static final String APP_HUAWEI = "com.yywl.zjry.huawei";
    public static final String PACKAGE_HUAWEI_MARKET = "com.huawei.gamebox";

    public static final String APP_MI = "com.zjry.mi";
    public static final String PACKAGE_MI_MARKET = "com.xiaomi.gamecenter";

    public static final String APP_MEIZU = "com.zjry.mz";
    public static final String PACKAGE_MEIZU_MARKET = "com.meizu.flyme.gamecenter";

    public static void toUpdate() {
        try {
            if (TextUtils.isEmpty(getPackageName())) {
                return;
            }

            //跳转到应用市场
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent in = new Intent(Intent.ACTION_VIEW, uri);
            String packageName = getMarketName(getPackageName());
            Log.error(packageName);

            if (!TextUtils.isEmpty(packageName)) {
                in.setPackage(packageName);
            }

            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sActivity.startActivity(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a known build package to its store package; any other name gives "", which toUpdate
     * treats as no restriction.
     */
    private static String getMarketName(String packageName) {
        String marketName = "";

        switch (packageName) {
            case APP_OPPO:
                marketName = PACKAGE_OPPO_MARKET;
                break;

            case APP_MEIZU:
                marketName = PACKAGE_MEIZU_MARKET;
                break;

            case APP_VIVO:
                marketName = PACKAGE_VIVO_MARKET;
                break;

            case APP_YYB:
                marketName = PACKAGE_TENCENT_MARKET;
                break;

            case APP_HUAWEI:
                marketName = PACKAGE_HUAWEI_MARKET;
                break;

            case APP_UC:
                // uc更新
                marketName = PACKAGE_UC_MARKET;
                break;

            case APP_MI:
                marketName = PACKAGE_MI_MARKET;
                break;
        }

        return marketName;
    }

    public static void updateByBrowser(String url) {
        if (sActivity == null) {
            Log.error("context is null");
            return;
        }

        // A null url passes this check and makes Uri.parse fail inside the try, which is logged.
        if ("".equals(url)) {
            Log.error("url is empty");
            return;
        }

        // Logged at error level even though this is a normal path.
        Log.error("update " + url);

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // No NEW_TASK flag is set here, unlike toUpdate, because sActivity is an Activity
            // context.
            sActivity.startActivity(intent);
        } catch (Exception e) {
            Log.error("update failed " + e);
        }
    }
}
