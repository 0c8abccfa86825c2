/*
 * Robolectric tests of BaseSdk, driven through a ChannelSdk bound to a test activity whose
 * listener collects each delivered Bundle in received. They cover message delivery through the
 * main looper, settings parsed by initSDK, metadata lookup, local notifications scheduled with
 * AlarmManager and posted by LocalNotificationReceiver, the two-press back exit, and request
 * signing and parameter text. setUp runs before every case, so each starts with a fresh activity
 * and SDK instance. The test that changes the default time zone restores it in finally.
 */
package androidsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import channel.ChannelSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseSdkTest {
    private Activity activity;
    private BaseSdk sdk;
    /**
     * Filled by the listener given to createInstance; a message lands here only after the main
     * looper is idled.
     */
    private final List<Bundle> received = new ArrayList<>();
    /**
     * Shadow of the activity's AlarmManager, read to see which alarms setupNotification scheduled.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new ChannelSdk();
        // Binds the SDK to the activity and registers received::add as its
        // SdkNotificationListener.
        sdk.createInstance(activity, received::add);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * A margin under 5000 ms absorbs the time between the SDK reading the clock and the test
     * computing its expected value.
     */
    private static void assertAbout(long expected, long actual) {
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 5000);
    }

    /**
     * Builds the JSON that setupNotification takes; content is always hi, and time and day_delay
     * are passed as strings.
     */
    private static String notification(String type, String key, String time, String dayDelay) {
        return "{\"notificationKey\":\"" + key + "\",\"notificationType\":\"" + type
                + "\",\"notificationContent\":\"hi\",\"time\":\"" + time + "\",\"day_delay\":\"" + dayDelay + "\"}";
    }

    @Test
    public void messagesReachTheListenerOnTheMainLooper() {
        Bundle data = new Bundle();
        data.putString(BaseSdk.NotificationKey_userId, "u1");
        // sendMessage posts to the main looper rather than calling the listener directly, so
        // nothing has arrived yet.
        sdk.sendMessage(BaseSdk.LoginNotification, data);
        assertTrue(received.isEmpty());

        // Idling runs the posted message; the listener then sees the type under
        // NotificationTypeKey beside the keys that were sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals(BaseSdk.LoginNotification, received.get(0).getString(BaseSdk.NotificationTypeKey));
        assertEquals("u1", received.get(0).getString(BaseSdk.NotificationKey_userId));

        sdk.addSupportedFunction("share");
        assertTrue(sdk.isFunctionSupported("share"));
        assertFalse(sdk.isFunctionSupported("no such function"));
        assertEquals("false", sdk.getIsLogined());
        assertEquals("", sdk.getAccountId());
        assertEquals("29", sdk.getPlatform());

        // isAppOnForeground is true here because a process named after the package is listed with
        // foreground importance.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = activity.getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        assertTrue(sdk.isAppOnForeground());
    }

    @Test
    public void messageBeforeAnyHandlerIsLoggedAndDropped() {
        // a process in which createInstance has not run yet
        BaseSdk fresh = new ChannelSdk() {{
            // Clearing handler in an instance initializer models an SDK used before
            // createInstance; sendMessage then logs and delivers nothing, without throwing.
            handler = null;
        }};
        fresh.sendMessage(BaseSdk.LogoutNotification);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(received.isEmpty());
        // The log line begins with the message type followed by a colon.
        assertTrue(ShadowLog.getLogsForTag("sendMessage").get(0).msg.startsWith(BaseSdk.LogoutNotification + ":"));
    }

    @Test
    public void initSdkReadsSettingsWithKeysInAnyCase() {
        // Keys arrive in mixed case (GAMEID, Fvalue, GameCenter) and each is still found; debug
        // and feiliuGame set to "1" turn their flags on.
        sdk.initSDK("{\"localetype\":\"en_US\",\"GAMEID\":\"1001\",\"Fvalue\":\"f7\",\"sdkserver\":\"http://localhost:8080/api\","
                + "\"GameCenter\":\"http://localhost:8090/center/\",\"debug\":\"1\",\"feiliuGame\":\"1\"}");

        assertEquals("en_US", sdk.localeType);
        assertEquals("1001", sdk.gameId);
        assertEquals("f7", sdk.Fvalue);
        // sdkserver gains a trailing slash, while gamecenter, which already ends in one, stays as
        // given.
        assertEquals("http://localhost:8080/api/", sdk.sdkserver);
        assertEquals("http://localhost:8090/center/", sdk.gamecenter);
        assertTrue(sdk.isDebug());
        assertTrue(sdk.isFeiliuGame);
    }

    @Test
    public void initSdkKeepsDefaultsForMissingKeysAndTakesOnlyOneAsOn() {
        // Only the text "1" turns a flag on, so "true" and "yes" leave both off; keys absent from
        // the JSON keep their defaults.
        sdk.initSDK("{\"Debug\":\"true\",\"feiliuGame\":\"yes\"}");

        assertEquals("zh_CN", sdk.localeType);
        assertEquals("YOUR_GAME_ID", sdk.gameId);
        assertEquals("YOUR_FVALUE", sdk.Fvalue);
        assertEquals("http://sdk-login.example:61821/api/", sdk.sdkserver);
        // Only the path at the end of the default game center address is checked.
        assertTrue(sdk.gamecenter.endsWith("/game_center_server/"));
        assertFalse(sdk.isDebug());
        assertFalse(sdk.isFeiliuGame);
    }

    @Test
    public void metaDataIsReadByName() {
        // The mutable package info lets the test attach metadata to the installed package after
        // setup.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        // Stored as an int, yet both lookups return its text form.
        info.applicationInfo.metaData.putInt("channel", 7);
        info.applicationInfo.metaData.putString("renrengameskit_gameid", "gameid_123");

        // getGameID keeps only what follows the gameid_ prefix, so gameid_123 gives 123.
        assertEquals("7", sdk.getMetadata("{\"name\":\"channel\"}"));
        assertEquals("7", CommonUtil.getMetaData(activity, "channel"));
        assertEquals("123", CommonUtil.getGameID(activity));
        // A missing key gives the text null, not a null reference.
        assertEquals("null", sdk.getMetadata("{\"name\":\"absent\"}"));
    }

    @Test
    public void gameIdWithoutItsPrefixOrMetaDataIsNull() {
        // With no metadata bundle at all, both lookups give the text null.
        assertEquals("null", CommonUtil.getGameID(activity));
        assertEquals("null", sdk.getMetadata("{\"name\":\"channel\"}"));

        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        // A value without the gameid_ prefix is treated as no game id.
        info.applicationInfo.metaData.putString("renrengameskit_gameid", "123");
        assertEquals("null", CommonUtil.getGameID(activity));
    }

    @Test
    public void delayedNotificationIsPostedByTheReceiver() throws Exception {
        // Registering a MAIN/LAUNCHER activity gives the package a launch intent, which the
        // receiver needs before it attaches a tap action to the notification.
        ComponentName launcher = new ComponentName(activity.getPackageName(), "com.unity3d.player.UnityPlayerActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, main);

        long before = System.currentTimeMillis();
        // time_delay reads time as seconds from now, so 5 gives an RTC_WAKEUP alarm about 5000 ms
        // after before.
        sdk.setupNotification("{\"notificationKey\":\"k\",\"notificationType\":\"time_delay\",\"notificationContent\":\"hi\",\"time\":\"5\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertAbout(before + 5000, alarm.triggerAtTime);

        // Sending the alarm's PendingIntent broadcasts to LocalNotificationReceiver; idling the
        // main looper lets onReceive run.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver posts under the id extra that the alarm's intent carries, so the same id
        // finds the notification.
        int id = shadowOf(alarm.operation).getSavedIntent().getIntExtra("id", -1);
        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals(CommonUtil.getApplicationName(activity), shadowOf(notification).getContentTitle().toString());
        assertEquals("hi", shadowOf(notification).getContentText().toString());
        // A tap on the notification reopens the launcher activity registered above.
        assertEquals(launcher, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
    }

    @Test
    public void repeatingNotificationIsSetDailyForAClockTimeInUtcPlus8() {
        TimeZone deviceZone = TimeZone.getDefault();
        // With the device on UTC, the expected trigger time does not depend on where the test
        // runs.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // time_repeat reads time as a clock time in UTC+8 and day_delay as days ahead:
            // 12:00:00 at UTC+8 is 12 - 8 = 04:00 UTC, and a delay of 1 makes it tomorrow at
            // 04:00:00 UTC.
            sdk.setupNotification(notification("time_repeat", "daily", "12:00:00", "1"));
            Calendar target = Calendar.getInstance();
            target.set(Calendar.HOUR_OF_DAY, 12 - 8);
            target.set(Calendar.MINUTE, 0);
            target.set(Calendar.SECOND, 0);
            target.set(Calendar.MILLISECOND, 0);
            target.add(Calendar.DATE, 1);

            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
            // Repeating alarms are set on elapsed-realtime time and fire once per day.
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            // The wall-clock gap to the target is added to elapsedRealtime to get the trigger time
            // expected on that clock.
            assertAbout(SystemClock.elapsedRealtime() + target.getTimeInMillis() - System.currentTimeMillis(), alarm.triggerAtTime);
        } finally {
            // Restores the zone so later tests see the device default again.
            TimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void timeAlreadyPastOrNoSecondsSetsNothing() {
        // A day_delay of -1 puts the clock time in the past, and a delay of 0 seconds has nothing
        // to wait for; neither schedules an alarm.
        sdk.setupNotification(notification("time_repeat", "past", "12:00:00", "-1"));
        sdk.setupNotification(notification("time_delay", "now", "0", "0"));

        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void aKeyKeepsItsIdSoSettingItAgainReplacesItsAlarm() {
        // Setting key first twice leaves one alarm, because a key keeps its id and the second
        // alarm replaces the first.
        sdk.setupNotification(notification("time_delay", "first", "60", "0"));
        sdk.setupNotification(notification("time_delay", "first", "120", "0"));
        assertEquals(1, alarms.getScheduledAlarms().size());

        sdk.setupNotification(notification("time_delay", "second", "60", "0"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Different keys carry different id extras, so their alarms exist side by side.
        assertNotEquals(shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("id", -1),
                shadowOf(scheduled.get(1).operation).getSavedIntent().getIntExtra("id", -1));
    }

    @Test
    public void backFinishesOnlyOnASecondPress() {
        // The first press returns true without finishing the activity; only the second press
        // finishes it.
        assertTrue(sdk.onBackPressed());
        assertFalse(activity.isFinishing());

        assertTrue(sdk.onBackPressed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signingHashesTheKeyThenTheValuesInKeyOrder() {
        HashMap<String, String> map = new HashMap<>();
        // Inserted b before a; signing sorts keys ascending, so after the sign key the values join
        // as 1 then 2, whatever order the HashMap holds.
        map.put("b", "2");
        map.put("a", "1");
        // MD5 of "YOUR_SIGN_KEY12"
        assertEquals("6afaea79fd855b45f06ac6177365d140", sdk.getMD5_ASC(map));

        HashMap<String, String> one = new HashMap<>();
        one.put("id", "7");
        // paramBuilder puts a question mark before the pairs, for a query string; paramPostBuilder
        // gives the same pairs bare, for a POST body.
        assertEquals("?id=7", sdk.paramBuilder(one));
        assertEquals("id=7", sdk.paramPostBuilder(one));
    }

    @Test
    public void noParametersGiveEmptyText() {
        // An empty map gives empty text from both, with no lone question mark.
        assertEquals("", sdk.paramBuilder(new HashMap<>()));
        assertEquals("", sdk.paramPostBuilder(new HashMap<>()));
    }
}
