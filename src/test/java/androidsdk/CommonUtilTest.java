/*
 * Robolectric tests of CommonUtil's device, app and conversion helpers, run against a fresh
 * activity per case. Each test first shapes the emulated system (active network, wifi MAC, serial
 * property, package info, installed activities) and then checks what the helpers return. Other
 * cases cover helpers given a null activity, the JSON, Bundle and Properties conversions, the
 * update dialog that opens a link and then ends the process, caught by ExitTrap, and reflective
 * static calls.
 */
package androidsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.velbefen.unitynativecode.ExitTrap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sets the active, connected network that getConnectInfo reports on; the subtype tells mobile
     * generations apart.
     */
    private void connect(int type, int subtype) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void deviceFacts() {
        connect(ConnectivityManager.TYPE_WIFI, 0);
        // The wifi info is installed on the application context's WifiManager before any MAC-based
        // helper runs.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("AA:BB:CC:00:11:22");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Overriding this system property is how the test fixes the serial number to SN42.
        ShadowSystemProperties.override("ro.serialno", "SN42");
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionName = "3.0";
        // The package label set here is the name getApplicationName returns.
        info.applicationInfo.nonLocalizedLabel = "Tank Heroes";
        // A MAIN/LAUNCHER activity makes the partner package count as installed and gives
        // launchApp an intent to start.
        ComponentName partner = new ComponentName("com.example.partner", "com.example.partner.MainActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(partner);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(partner, main);

        assertEquals("wifi", CommonUtil.getConnectInfo(activity));
        assertEquals(Build.MODEL, CommonUtil.getDeviceType());
        assertEquals(Build.VERSION.RELEASE, CommonUtil.getDeviceVersion());
        // getMac writes the hex digits of the wifi MAC in lower case.
        assertEquals("aa:bb:cc:00:11:22", CommonUtil.getMac(activity));
        assertEquals("SN42", CommonUtil.getSerialNumber());
        // MD5 of "SN42__AA:BB:CC:00:11:22" and of "AA:BB:CC:00:11:22"
        assertEquals("98db4c9d5c8a9203d0f1731140109db9", CommonUtil.getUUID(activity));
        assertEquals("83d82b57d56eadd6051909d1bc422839", CommonUtil.getDeviceID(activity));
        // a MAC hidden from apps, the same on every device: the Android ID tells them apart
        shadowOf(wifi).setMacAddress("02:00:00:00:00:00");
        // The connection info is installed again so the manager returns the changed MAC.
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // MD5 of "SN42__a1b2c3d4e5f60718" and of "a1b2c3d4e5f60718"
        assertEquals("05a4ece4ff58c0fd905ecad1343f74d3", CommonUtil.getUUID(activity));
        assertEquals("6d7e9146fdc6416658b5e148489e7172", CommonUtil.getDeviceID(activity));
        // The app id is the package name itself.
        assertEquals(activity.getPackageName(), CommonUtil.getAppID(activity));
        assertEquals("3.0", CommonUtil.getAppVersion(activity));
        assertEquals("Tank Heroes", CommonUtil.getApplicationName(activity));

        // Only the package registered above counts as installed.
        assertTrue(CommonUtil.isAppInstalled(activity, "com.example.partner"));
        assertFalse(CommonUtil.isAppInstalled(activity, "com.example.absent"));
        CommonUtil.launchApp(activity, "com.example.partner");
        // launchApp starts the partner's launcher activity from this activity.
        assertEquals(partner, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void mobileNetworksAreNamedByTheirSubtype() {
        // For mobile networks the subtype decides the name: HSPA is reported as 3G and EDGE as 2G.
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        assertEquals("3G", CommonUtil.getConnectInfo(activity));

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("2G", CommonUtil.getConnectInfo(activity));
    }

    @Test
    public void nullActivityGivesNull() {
        // Each helper given a null activity returns the text null instead of throwing.
        assertEquals("null", CommonUtil.getConnectInfo(null));
        assertEquals("null", CommonUtil.getUUID(null));
        assertEquals("null", CommonUtil.getDeviceID(null));
        assertEquals("null", CommonUtil.getMac(null));
        assertEquals("null", CommonUtil.getAppID(null));
        assertEquals("null", CommonUtil.getAppVersion(null));
        assertEquals("null", CommonUtil.getGameID(null));
        assertEquals("null", CommonUtil.getMetaData(null, "channel"));
    }

    @Test
    public void conversions() {
        // Values that are not strings become text: the number 3 becomes "3" and the nested object
        // its own JSON, while a null value leaves the key out.
        Bundle bundle = CommonUtil.strings2Bundle("{\"name\":\"tank\",\"level\":3,\"gone\":null,\"pos\":{\"x\":1}}");
        assertEquals("tank", bundle.getString("name"));
        assertEquals("3", bundle.getString("level"));
        assertFalse(bundle.containsKey("gone"));
        assertEquals("{\"x\":1}", bundle.getString("pos"));
        // The lookup ignores case, so NAME finds name; a missing key gives the default.
        assertEquals("tank", CommonUtil.getValueWithDefaultValue(bundle, "NAME", "none"));
        assertEquals("none", CommonUtil.getValueWithDefaultValue(bundle, "missing", "none"));

        // The text alternates key and value, each followed by #, so four tokens give two entries,
        // k1=v1 and k2=v2.
        Properties properties = CommonUtil.strings2Propties("k1#v1#k2#v2#");
        assertEquals(2, properties.size());
        assertEquals("v1", properties.get("k1"));
        assertEquals("v2", properties.get("k2"));

        Bundle message = new Bundle();
        message.putString("name", "tank");
        assertEquals("{\"name\":\"tank\"}", CommonUtil.bundle2strings(message));
        Bundle quoted = new Bundle();
        // A quote in the key and a backslash and newline in the value must be escaped for the
        // output to parse back as JSON.
        quoted.putString("say \"hi\"", "C:\\games\nnext");
        assertEquals("C:\\games\nnext", JSON.parseObject(CommonUtil.bundle2strings(quoted)).getString("say \"hi\""));
    }

    @Test
    public void bundleTextLeavesResultAndNumbersUnquoted() {
        // A result of "true" is written as a JSON boolean, not a quoted string.
        Bundle result = new Bundle();
        result.putString("result", "true");
        assertEquals("{\"result\":true}", CommonUtil.bundle2strings(result));

        Bundle noResult = new Bundle();
        // A null result is written as false.
        noResult.putString("result", null);
        assertEquals("{\"result\":false}", CommonUtil.bundle2strings(noResult));

        Bundle level = new Bundle();
        // An int stays an unquoted JSON number.
        level.putInt("level", 3);
        assertEquals("{\"level\":3}", CommonUtil.bundle2strings(level));

        Bundle nothing = new Bundle();
        // Under any other key a null string is written as the quoted text null.
        nothing.putString("name", null);
        assertEquals("{\"name\":\"null\"}", CommonUtil.bundle2strings(nothing));
    }

    @Test
    public void shortOrNullTextGivesEmptyProperties() {
        // Null text gives empty Properties rather than an exception.
        assertTrue(CommonUtil.strings2Propties(null).isEmpty());
        // two characters
        assertTrue(CommonUtil.strings2Propties("#v").isEmpty());
    }

    @Test
    public void updateDialogButtonOpensTheUrlThenExits() {
        // The dialog is shown through the main looper, so idling must come before the test looks
        // for it.
        CommonUtil.updateApp(activity, "Update", "A new version is out", "Download", "http://localhost/game.apk");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update", shadowOf(dialog).getTitle().toString());

        // The positive button opens the link and then calls System.exit(0); ExitTrap stops the
        // exit, so the started intent can still be checked afterwards.
        int status = ExitTrap.run(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(0, status);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost/game.apk", opened.getDataString());

        // callStaticMethod finds the class by name, invokes the named static method with the given
        // arguments and returns its result, boxed.
        assertEquals(42, CommonUtil.callStaticMethod("java.lang.Integer", "parseInt", new Object[] {"42"}));
        // declared with an int
        assertEquals("ff", CommonUtil.callStaticMethod("java.lang.Integer", "toHexString", new Object[] {255}));
    }

    @Test
    public void staticMethodOfAnUnknownClassGivesFalse() {
        // A class that cannot be found gives Boolean false rather than an exception.
        assertEquals(false, CommonUtil.callStaticMethod("no.such.Clazz", "run", new Object[0]));
    }
}
