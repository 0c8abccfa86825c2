/*
 * Checks that AlarmReceiver.startAlarm sets an RTC_WAKEUP alarm the given number of seconds ahead.
 * Firing it posts the label as notification 1 and sets the same alarm again a day or a week later.
 * The tests also check which alarm types are known and that clearAlarm cancels them. Alarms are
 * fired by hand through their pending intents, and the main looper is idled so the receiver runs.
 * Times are compared within five seconds because the receiver reads the clock itself.
 */
package com.velbefen.unitynativecode.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.velbefen.unitynativecode.UnityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private UnityActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        // Each test starts with no alarms left from an earlier one.
        activity = UnityActivity.setUp();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the next alarm as Android would, and gives the time the next one should follow it. */
    private long fireNextAlarm() throws PendingIntent.CanceledException {
        // This takes the alarm out of the shadow's list, so a later peek sees only the alarm the
        // receiver sets again.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        alarm.operation.send();
        long fired = System.currentTimeMillis();
        // The broadcast sent above is delivered only when the looper is idled, and this is when
        // the next alarm is set.
        shadowOf(Looper.getMainLooper()).idle();
        return fired;
    }

    private Notification posted() {
        // The tests expect every notification under id 1.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    private static void assertAbout(long expected, long actual) {
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 5000);
    }

    @Test
    public void alarmPostsTheNotificationAndSetsTheNextOneADayLater() throws Exception {
        long before = System.currentTimeMillis();
        // The delay is in seconds: 60 gives a trigger about before + 60,000 ms.
        AlarmReceiver.startAlarm("Supplies are ready", 60, true, 1);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertAbout(before + 60_000, alarm.triggerAtTime);

        long fired = fireNextAlarm();
        Notification notification = posted();
        assertEquals(activity.getPackageManager().getApplicationLabel(activity.getApplicationInfo()).toString(),
                shadowOf(notification).getContentTitle().toString());
        assertEquals("Supplies are ready", shadowOf(notification).getContentText().toString());
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertAbout(fired + DAY, next.triggerAtTime);
        // The label travels in the next alarm's intent, so the next firing can post the same text.
        assertEquals("Supplies are ready", shadowOf(next.operation).getSavedIntent().getStringExtra("str_label"));
    }

    @Test
    public void alarmInAProcessWithNoUnityActivityStillPostsAndSetsTheNextOne() throws Exception {
        // Unity's activity is the game's launcher
        ComponentName unity = new ComponentName(activity, UnityActivity.class);
        // A MAIN/LAUNCHER filter marks UnityActivity as the launcher, so the notification can open
        // it even with no Unity activity set.
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(unity);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(unity, main);
        AlarmReceiver.startAlarm("Supplies are ready", 60, true, 1);
        // The alarm is fired as if in a process where Unity never set its activity.
        UnityPlayer.currentActivity = null;

        long fired = fireNextAlarm();
        Notification notification = posted();
        assertEquals("Supplies are ready", shadowOf(notification).getContentText().toString());
        assertEquals(unity, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        assertAbout(fired + DAY, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void weeklyAlarmIsSetAgainAWeekLater() throws Exception {
        // False as the third argument makes the alarm repeat seven days later instead of one.
        AlarmReceiver.startAlarm("Legion war", 60, false, 23);
        long fired = fireNextAlarm();

        assertAbout(fired + 7 * DAY, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void eachKnownTypeHasItsOwnActionAndOtherTypesSetNothing() {
        // None of these types sets an alarm.
        for (int type : new int[] {4, 10, 12, 20, 25, -1}) {
            AlarmReceiver.startAlarm("unknown", 60, true, type);
        }
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        for (int type : new int[] {0, 1, 2, 3, 11, 21, 22, 23, 24}) {
            AlarmReceiver.startAlarm("known", 60, true, type);
        }
        List<String> actions = alarms.getScheduledAlarms().stream()
                .map(alarm -> shadowOf(alarm.operation).getSavedIntent().getAction()).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList(
                AlarmReceiver.ACTION_SEND_BUJI1, AlarmReceiver.ACTION_SEND_BUJI2, AlarmReceiver.ACTION_SEND_BUJI3,
                AlarmReceiver.ACTION_SEND_JUNTUANWARFRIDAY1, AlarmReceiver.ACTION_SEND_JUNTUANWARFRIDAY2,
                AlarmReceiver.ACTION_SEND_JUNTUANWARTUESDAY1, AlarmReceiver.ACTION_SEND_JUNTUANWARTUESDAY2,
                AlarmReceiver.ACTION_SEND_TEST, AlarmReceiver.ACTION_SEND_ZHUANGJIAMONSTER), actions);
    }

    @Test
    public void settingATypeAgainFiresWithTheNewLabel() throws Exception {
        AlarmReceiver.startAlarm("a", 60, true, 1);
        // Setting the same type again replaces the alarm instead of adding one.
        AlarmReceiver.startAlarm("b", 60, true, 1);
        assertEquals(1, alarms.getScheduledAlarms().size());

        fireNextAlarm();
        assertEquals("b", shadowOf(posted()).getContentText().toString());
    }

    @Test
    public void clearAlarmCancelsEveryType() {
        AlarmReceiver.startAlarm("a", 60, true, 0);
        // A daily and a weekly type are both cancelled.
        AlarmReceiver.startAlarm("b", 60, false, 24);
        AlarmReceiver.clearAlarm();

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
