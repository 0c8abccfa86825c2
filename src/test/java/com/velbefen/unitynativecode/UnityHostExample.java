package com.velbefen.unitynativecode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.velbefen.unitynativecode.Unity3D.NativeCodeGlobalInterface;
import com.velbefen.unitynativecode.notchInScreen.NotchInScreenManager;
import com.velbefen.unitynativecode.notification.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import androidsdk.BaseSdk;
import androidsdk.CommonUtil;
import channel.ChannelSdk;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does Unity's part and no more. Unity can't run here, so this builds an activity,
 * sets it as Unity does, makes a few of the calls that the game's C# makes, creates the channel
 * SDK as the game's activity does, and prints what reached Unity. Run it with
 * mvn test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the first call into the plug-in, as Unity does.
        UnityPlayer.currentActivity = activity;

        // the game's C#
        NativeCodeGlobalInterface.setGameObjectForUnity3DReceiver("NativeBridge", "OnJavaMessage");
        NativeCodeGlobalInterface.getModel();
        String packageName = NativeCodeGlobalInterface.getPackageName();
        boolean notch = NotchInScreenManager.IsNotchInScreen();
        AlarmReceiver.startAlarm("Supplies are ready", 60, true, 1);

        // the game's activity: the channel SDK hands each message to Unity
        BaseSdk sdk = new ChannelSdk();
        // Every SDK message becomes strings and goes to NativeBridge.OnSdkMessage. With the stub
        // UnityPlayer, each one ends up as a log line under UnityPlayer.TAG.
        sdk.createInstance(activity, data -> UnityPlayer.UnitySendMessage("NativeBridge", "OnSdkMessage", CommonUtil.bundle2strings(data)));
        sdk.initSDK("{\"localeType\":\"en_US\",\"gameId\":\"1001\",\"Debug\":\"1\"}");
        Bundle result = new Bundle();
        // ChannelSdk adds no service of its own, so the init result a channel would report is sent
        // by hand.
        result.putBoolean(BaseSdk.NotificationResult, true);
        sdk.sendMessage(BaseSdk.INITSDKNotification, result);
        sdk.setupNotification("{\"notificationKey\":\"daily\",\"notificationType\":\"time_delay\",\"notificationContent\":\"Come back\",\"time\":\"60\"}");
        // Runs work posted to the main looper, so the log below holds it.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("package " + packageName + ", notch " + notch + ", debug " + sdk.isDebug());
        System.out.println("What reached Unity:");
        // The stub logs each message in the order it was sent, so this prints the calls as Unity
        // would have received them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("  " + item.msg);
        }
    }
}
