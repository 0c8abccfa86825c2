/*
 * Robolectric tests of NativeCodeGlobalInterface's static calls, run against a fresh UnityActivity
 * in each case. Each test shapes the emulated system (package info, DHCP, memory, system features,
 * network interfaces mocked with Mockito) and checks what the call returns, or reads the intents
 * the activity records in started for store, browser and share requests. Calls that end the
 * process run inside ExitTrap, which reports their exit status. For restartApp the test also
 * checks the alarm it sets before exiting.
 */
package com.velbefen.unitynativecode.Unity3D;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.format.Formatter;

import com.velbefen.unitynativecode.ExitTrap;
import com.velbefen.unitynativecode.UnityActivity;
import com.velbefen.unitynativecode.notchInScreen.NotchInScreenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeCodeGlobalInterfaceTest {
    /**
     * A text asset packed in the APK, holding the text hello from the apk.
     */
    private static final String ASSET = "unity/hello.txt";

    private UnityActivity activity;

    @Before
    public void setUp() {
        // A fresh activity per test, whose package, intent and started list the calls below are
        // checked against.
        activity = UnityActivity.setUp();
    }

    @Test
    public void startKeepsUnitysActivityAndAsksEachVendorForANotch() {
        assertEquals(activity.getPackageName(), NativeCodeGlobalInterface.getPackageName());
        // no vendor's API on this device
        assertFalse(NotchInScreenManager.IsNotchInScreen());

        // After the feature is declared and init runs again, the notch check reports true.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        NativeCodeGlobalInterface.init(activity);
        assertTrue(NotchInScreenManager.IsNotchInScreen());
    }

    @Test
    public void deviceAndAppFacts() {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionName = "2.3.1";
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("channelid", "oppo");
        DhcpInfo dhcp = new DhcpInfo();
        // getWifiIP and getWifiNetMask return these DHCP ints unchanged, not formatted as dotted
        // text.
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x00ffffff;
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3221225472 bytes; getAvailMemory formats it with Formatter.formatFileSize,
        // so the expected text is built the same way.
        memory.availMem = 3L << 30;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        assertEquals(Build.MODEL, NativeCodeGlobalInterface.getModel());
        assertEquals("com.velbefen.unitynativecode", NativeCodeGlobalInterface.getPackageName());
        assertEquals("2.3.1", NativeCodeGlobalInterface.getVersionCode());
        assertEquals("oppo", NativeCodeGlobalInterface.getChannelId());
        assertEquals(0x0100007f, NativeCodeGlobalInterface.getWifiIP());
        assertEquals(0x00ffffff, NativeCodeGlobalInterface.getWifiNetMask());
        assertEquals(Formatter.formatFileSize(activity, 3L << 30), NativeCodeGlobalInterface.getAvailMemory());
        // Total memory depends on the host, so only its form is checked: a number, a space and a
        // size unit.
        assertTrue(NativeCodeGlobalInterface.getTotalMemory().matches("[0-9.,]+ [kKMGT]?B"));
        assertEquals("hello", NativeCodeGlobalInterface.callCmd("echo hello", "hell"));

        // isDebug follows the FLAG_DEBUGGABLE bit of the app's ApplicationInfo; the finally block
        // clears it so later tests see a release build.
        assertFalse(NativeCodeGlobalInterface.isDebug());
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            assertTrue(NativeCodeGlobalInterface.isDebug());
        } finally {
            activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        }
    }

    @Test
    public void noMetaDataGivesChannelNone() {
        // With no metadata the channel id is the text None.
        assertEquals("None", NativeCodeGlobalInterface.getChannelId());
    }

    @Test
    public void macAddressOfWlan0IsTwoHexDigitsAByte() throws Exception {
        // eth0 comes first in the list and is passed over; only wlan0 supplies the address.
        NetworkInterface eth0 = mock(NetworkInterface.class);
        when(eth0.getName()).thenReturn("eth0");
        NetworkInterface wlan0 = mock(NetworkInterface.class);
        when(wlan0.getName()).thenReturn("wlan0");
        when(wlan0.getHardwareAddress()).thenReturn(new byte[] {0x02, 0x0a, 0x00, 0x00, 0x00, 0x01});
        // mockStatic replaces getNetworkInterfaces only inside this try block, and closing it
        // restores the real method.
        try (MockedStatic<NetworkInterface> interfaces = mockStatic(NetworkInterface.class)) {
            interfaces.when(NetworkInterface::getNetworkInterfaces).thenReturn(Collections.enumeration(Arrays.asList(eth0, wlan0)));
            // Each byte prints as two lowercase hex digits, so 0x0a gives 0a, and the bytes are
            // joined with colons.
            assertEquals("02:0a:00:00:00:01", NativeCodeGlobalInterface.getMacAddress());

            interfaces.when(NetworkInterface::getNetworkInterfaces).thenReturn(Collections.enumeration(Arrays.asList(eth0)));
            // With no wlan0 interface the result is the text none.
            assertEquals("none", NativeCodeGlobalInterface.getMacAddress());
        }
    }

    @Test
    public void assetsAreReadFromTheApk() {
        assertTrue(NativeCodeGlobalInterface.isAssetExists(ASSET));
        // getAssetBytes returns the asset's raw bytes and getAssetString their UTF-8 text.
        assertArrayEquals("hello from the apk".getBytes(StandardCharsets.UTF_8), NativeCodeGlobalInterface.getAssetBytes(ASSET));
        assertEquals("hello from the apk", NativeCodeGlobalInterface.getAssetString(ASSET));
    }

    @Test
    public void missingAssetGivesFalseNullAndEmpty() {
        // A missing asset gives false, a null array and an empty string rather than an exception.
        assertFalse(NativeCodeGlobalInterface.isAssetExists("unity/missing.txt"));
        assertNull(NativeCodeGlobalInterface.getAssetBytes("unity/missing.txt"));
        assertEquals("", NativeCodeGlobalInterface.getAssetString("unity/missing.txt"));
    }

    @Test
    public void tipsShowAToast() {
        // The toast is shown through the main looper, so idling comes before the check.
        NativeCodeGlobalInterface.showTips("Saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTipShowsNoToast() {
        // Empty text shows nothing, so no toast is counted.
        NativeCodeGlobalInterface.showTips("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void restartSchedulesTheLaunchIntentThenEndsTheProcess() {
        // The launch intent is kept so finally can restore it and the restart alarm's intent can
        // be compared with it.
        Intent launch = activity.getIntent();
        // launched on top of its task: the flags stay the intent's own
        activity.setIntent(new Intent(launch).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        long before = System.currentTimeMillis();
        try {
            // restartApp exits with status 2; ExitTrap catches the exit so the alarm can be
            // inspected afterwards.
            assertEquals(2, ExitTrap.run(NativeCodeGlobalInterface::restartApp));
        } finally {
            activity.setIntent(launch);
        }

        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm restart = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, restart.type);
        // The restart is set 200 ms after the call, so its time must fall between before + 200 and
        // now + 200.
        assertTrue(restart.triggerAtTime >= before + 200 && restart.triggerAtTime <= System.currentTimeMillis() + 200);
        // The alarm's PendingIntent starts an activity directly rather than sending a broadcast.
        assertTrue(shadowOf(restart.operation).isActivity());
        assertEquals(launch.getComponent(), shadowOf(restart.operation).getSavedIntent().getComponent());
        // Of the flags added above, only SINGLE_TOP is checked.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, shadowOf(restart.operation).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // exit ends the process with status 0.
        assertEquals(0, ExitTrap.run(NativeCodeGlobalInterface::exit));
    }

    @Test
    public void updateOpensTheStoreOrTheUrlAndShareSendsTheImage() throws Exception {
        // The image is written to external storage and then passed to the share call by its path.
        File shot = new File(Environment.getExternalStorageDirectory(), "shot.png");
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        // Each call starts one activity, and started records them in call order, so indexes 0, 1
        // and 2 are the store, browser and share intents.
        NativeCodeGlobalInterface.toUpdate();
        NativeCodeGlobalInterface.updateByBrowser("http://localhost/game.apk");
        NativeCodeGlobalInterface.shareToWechatTimeLine(shot.getPath());

        Intent store = activity.started.get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velbefen.unitynativecode", store.getDataString());
        // not a channel's package: any store may take it
        assertNull(store.getPackage());
        Intent browser = activity.started.get(1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/game.apk", browser.getDataString());
        Intent share = activity.started.get(2);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share names one fixed activity of the receiving app rather than letting the user
        // choose.
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), share.getComponent());
        assertEquals("image/*", share.getType());
        // WeChat reads the image through the app's provider, as a file:// uri may not leave the app
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        // The read grant lets the receiving app open the content uri.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A query of the provider shows the uri points to the written file: its name and its size
        // of three bytes.
        try (Cursor file = activity.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals("shot.png", file.getString(file.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, file.getLong(file.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void updateOfAChannelsBuildIsPinnedToItsStore() {
        // Once the channel's package is set, the store link names it and the intent is limited to
        // that store's package.
        UnityActivity.setChannelPackageName(NativeCodeGlobalInterface.APP_HUAWEI);
        NativeCodeGlobalInterface.toUpdate();

        Intent store = activity.started.get(0);
        assertEquals("market://details?id=" + NativeCodeGlobalInterface.APP_HUAWEI, store.getDataString());
        assertEquals(NativeCodeGlobalInterface.PACKAGE_HUAWEI_MARKET, store.getPackage());
    }

    @Test
    public void updateByBrowserWithNoUrlOpensNothing() {
        // An empty link starts no activity at all.
        NativeCodeGlobalInterface.updateByBrowser("");
        assertTrue(activity.started.isEmpty());
    }
}
