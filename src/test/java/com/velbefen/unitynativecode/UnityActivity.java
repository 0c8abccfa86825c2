package com.velbefen.unitynativecode;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's activity as Unity sets it. Unity makes it once a process and NativeCodeGlobalInterface
 * keeps the first one it sees, so the tests make it once and set it before each test, whatever
 * order they run in, each with none of the alarms that an earlier one set. It keeps the intents
 * that it starts, and can stand for a channel's package.
 */
public class UnityActivity extends Activity {
    private static UnityActivity activity;
    private static String channelPackageName;
    public final List<Intent> started = new ArrayList<>();

    public static UnityActivity setUp() {
        if (activity == null) {
            activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        }
        activity.started.clear();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(ALARM_SERVICE));
        // getNextScheduledAlarm takes each alarm off the shadow's list, so this empty loop drops
        // every alarm an earlier test set. peekNextScheduledAlarm would never empty the list and
        // would loop forever.
        while (alarms.getNextScheduledAlarm() != null) {
        }
        // A channel package set by an earlier test would otherwise change getPackageName here.
        channelPackageName = null;
        UnityPlayer.currentActivity = activity;
        return activity;
    }

    /** This build's package, as a channel's build of the game has it; null for the app's own. */
    public static void setChannelPackageName(String packageName) {
        channelPackageName = packageName;
    }

    @Override
    public String getPackageName() {
        return channelPackageName != null ? channelPackageName : super.getPackageName();
    }

    @Override
    public void startActivity(Intent intent) {
        // Only recorded, so a test can check what would have been started without launching
        // anything.
        started.add(intent);
    }
}
