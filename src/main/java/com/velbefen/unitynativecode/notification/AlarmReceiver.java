/*
 * Schedules local notifications as exact wake-up alarms and reposts them from the broadcast each
 * alarm delivers. startAlarm maps an integer type to one of nine action strings, packs the label,
 * repeat flag and type into the intent, and sets an alarm secondsFromNow ahead. onReceive shows
 * the notification through doNotify, then calls startAlarm again one day or seven days later, so
 * each alarm keeps rescheduling itself until clearAlarm cancels all nine actions. receiverContext
 * is the static state that onReceive hands to startAlarm.
 */
package com.velbefen.unitynativecode.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;

import com.velbefen.unitynativecode.common.log.Log;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public final class AlarmReceiver extends BroadcastReceiver {
	/**
	 * Type codes accepted as alarmType; each maps to the action constant of the matching name.
	 * NOTIFICATION_TYPE_BUJI1 also serves as the notification id in doNotify.
	 */
	private static final int NOTIFICATION_TYPE_TEST = 0;
	private static final int NOTIFICATION_TYPE_BUJI1 = 1;
	private static final int NOTIFICATION_TYPE_BUJI2 = 2;
	private static final int NOTIFICATION_TYPE_BUJI3 = 3;
	private static final int NOTIFICATION_TYPE_ZHUANGJIAMONSTER = 11;
	private static final int NOTIFICATION_TYPE_JUNTUANWARTUESDAY1 = 21;
	private static final int NOTIFICATION_TYPE_JUNTUANWARTUESDAY2 = 22;
	private static final int NOTIFICATION_TYPE_JUNTUANWARFRIDAY1 = 23;
	private static final int NOTIFICATION_TYPE_JUNTUANWARFRIDAY2 = 24;

	/**
	 * One broadcast action per type; clearAlarm cancels by rebuilding an intent with each of these
	 * strings.
	 */
	public static final String ACTION_SEND_TEST = "SUPER_TANK_ACTION_SEND_TEST";
	public static final String ACTION_SEND_BUJI1 = "SUPER_TANK_ACTION_SEND_BUJI1";
	public static final String ACTION_SEND_BUJI2 = "SUPER_TANK_ACTION_SEND_BUJI2";
	public static final String ACTION_SEND_BUJI3 = "SUPER_TANK_ACTION_SEND_BUJI3";
	public static final String ACTION_SEND_ZHUANGJIAMONSTER = "SUPER_TANK_ACTION_SEND_ZHUANGJIAMONSTER";
	public static final String ACTION_SEND_JUNTUANWARTUESDAY1 = "SUPER_TANK_ACTION_SEND_JUNTUANWARTUESDAY1";
	public static final String ACTION_SEND_JUNTUANWARTUESDAY2 = "SUPER_TANK_ACTION_SEND_JUNTUANWARTUESDAY2";
	public static final String ACTION_SEND_JUNTUANWARFRIDAY1 = "SUPER_TANK_ACTION_SEND_JUNTUANWARFRIDAY1";
	public static final String ACTION_SEND_JUNTUANWARFRIDAY2 = "SUPER_TANK_ACTION_SEND_JUNTUANWARFRIDAY2";

	// The context of the last alarm received, for setting the next one while no Unity activity is current.
	private static Context receiverContext;

	/**
	 *
	 * @param label 通知的内容
	 * @param secondsFromNow  隔多少秒发送
	 * @param isRepeatDay 是否天天发送（否则每周发送）
	 */
	public static void startAlarm(String label,int secondsFromNow, boolean isRepeatDay, int alarmType) {
		Log.debug("~~~~~~~~~~~~~~~~~~~~~~~startAlarm  start~~~~~~~~~~~~~~~~~~~~~~~~");

		Intent intent = null;
		// Prefers the current Unity activity and falls back to the context saved by onReceive.
		Context act = UnityPlayer.currentActivity != null ? UnityPlayer.currentActivity : receiverContext;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Target is wall-clock now plus secondsFromNow, e.g. onReceive passes 86400 for a daily
		// alarm, so the next one fires 24 hours after this call.
		calendar.add(Calendar.SECOND, secondsFromNow);
		AlarmManager alarmManager = (AlarmManager) act
				.getSystemService(Activity.ALARM_SERVICE);

		switch(alarmType){
			case NOTIFICATION_TYPE_TEST:
				intent = new Intent(ACTION_SEND_TEST);
				break;
			case NOTIFICATION_TYPE_BUJI1:
				intent = new Intent(ACTION_SEND_BUJI1);
				break;
			case NOTIFICATION_TYPE_BUJI2:
				intent = new Intent(ACTION_SEND_BUJI2);
				break;
			case NOTIFICATION_TYPE_BUJI3:
				intent = new Intent(ACTION_SEND_BUJI3);
				break;
			case NOTIFICATION_TYPE_ZHUANGJIAMONSTER:
				intent = new Intent(ACTION_SEND_ZHUANGJIAMONSTER);
				break;
			case NOTIFICATION_TYPE_JUNTUANWARTUESDAY1:
				intent = new Intent(ACTION_SEND_JUNTUANWARTUESDAY1);
				break;
			case NOTIFICATION_TYPE_JUNTUANWARTUESDAY2:
				intent = new Intent(ACTION_SEND_JUNTUANWARTUESDAY2);
				break;
			case NOTIFICATION_TYPE_JUNTUANWARFRIDAY1:
				intent = new Intent(ACTION_SEND_JUNTUANWARFRIDAY1);
				break;
			case NOTIFICATION_TYPE_JUNTUANWARFRIDAY2:
				intent = new Intent(ACTION_SEND_JUNTUANWARFRIDAY2);
				break;
			// An alarmType outside the table returns before any alarm is set.
			default:
				return;
		}

		// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even while it is in the
		// stopped state.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		// onReceive reads these extras back under the same keys, so a key renamed here must be
		// renamed there too.
		intent.putExtra("str_label", label);
		intent.putExtra("bool_isRepeatDay", isRepeatDay);
		intent.putExtra("int_type", alarmType);

		// Request code 0 is shared by all types, so the action string alone tells the
		// PendingIntents apart. Scheduling the same type again replaces its earlier alarm, and
		// FLAG_UPDATE_CURRENT gives an existing PendingIntent the new extras.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(act, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// RTC_WAKEUP fires at the wall-clock time and wakes the device if it is asleep; setExact
		// asks for that exact time rather than a batched one.
		alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		Log.debug("~~~~~~~~~~~~~~~~~~~~~~~startAlarm  end~~~~~~~~~~~~~~~~~~~~~~~~");
	}

	/**
	 * Cancels every known type. AlarmManager.cancel matches on the PendingIntent's action and
	 * request code, not on extras, so these bare intents still match the ones startAlarm set. Only
	 * UnityPlayer.currentActivity is used here, with no receiverContext fallback.
	 */
	public static void clearAlarm() {
		Log.debug("~~~~~~~~~~~~~~~~~~~~~~~clearAlarm  start~~~~~~~~~~~~~~~~~~~~~~~~");
		Activity act = UnityPlayer.currentActivity;
		Intent intenttest = new Intent(ACTION_SEND_TEST);
		PendingIntent pendingIntenttest = PendingIntent.getBroadcast(act, 0, intenttest, 0);
		Intent intentBuJi1 = new Intent(ACTION_SEND_BUJI1);
		PendingIntent pendingIntentBuJi1 = PendingIntent.getBroadcast(act, 0, intentBuJi1, 0);
		Intent intentBuJi2 = new Intent(ACTION_SEND_BUJI2);
		PendingIntent pendingIntentBuJi2 = PendingIntent.getBroadcast(act, 0, intentBuJi2, 0);
		Intent intentBuJi3 = new Intent(ACTION_SEND_BUJI3);
		PendingIntent pendingIntentBuJi3 = PendingIntent.getBroadcast(act, 0, intentBuJi3, 0);
		Intent intentZhuangJiaMonster = new Intent(ACTION_SEND_ZHUANGJIAMONSTER);
		PendingIntent pendingIntentZhuangJiaMonster = PendingIntent.getBroadcast(act, 0, intentZhuangJiaMonster, 0);
		Intent intentJunTuanWarTuesday1 = new Intent(ACTION_SEND_JUNTUANWARTUESDAY1);
		PendingIntent pendingIntentJunTuanWarTuesday1 = PendingIntent.getBroadcast(act, 0, intentJunTuanWarTuesday1, 0);
		Intent intentJunTuanWarTuesday2 = new Intent(ACTION_SEND_JUNTUANWARTUESDAY2);
		PendingIntent pendingIntentJunTuanWarTuesday2 = PendingIntent.getBroadcast(act, 0, intentJunTuanWarTuesday2, 0);
		Intent intentJunTuanWarFriday1 = new Intent(ACTION_SEND_JUNTUANWARFRIDAY1);
		PendingIntent pendingIntentJunTuanWarFriday1 = PendingIntent.getBroadcast(act, 0, intentJunTuanWarFriday1, 0);
		Intent intentJunTuanWarFriday2 = new Intent(ACTION_SEND_JUNTUANWARFRIDAY2);
		PendingIntent pendingIntentJunTuanWarFriday2 = PendingIntent.getBroadcast(act, 0, intentJunTuanWarFriday2, 0);


		AlarmManager alarmManager = (AlarmManager) act.getSystemService(Activity.ALARM_SERVICE);
		alarmManager.cancel(pendingIntenttest);
		alarmManager.cancel(pendingIntentBuJi1);
		alarmManager.cancel(pendingIntentBuJi2);
		alarmManager.cancel(pendingIntentBuJi3);
		alarmManager.cancel(pendingIntentZhuangJiaMonster);
		alarmManager.cancel(pendingIntentJunTuanWarTuesday1);
		alarmManager.cancel(pendingIntentJunTuanWarTuesday2);
		alarmManager.cancel(pendingIntentJunTuanWarFriday1);
		alarmManager.cancel(pendingIntentJunTuanWarFriday2);
		Log.debug("~~~~~~~~~~~~~~~~~~~~~~~clearAlarm  end~~~~~~~~~~~~~~~~~~~~~~~~");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			String label = intent.getStringExtra("str_label");
			boolean isRepeatDay = intent.getBooleanExtra("bool_isRepeatDay", false);
			// A missing int_type defaults to 0, which startAlarm maps to the test action.
			int type = intent.getIntExtra("int_type", 0);

			doNotify(context,label);
			int delayTime;
			// Delay in seconds: 24*60*60 = 86400 for daily and 7*86400 = 604800 for weekly. It is
			// counted from when this broadcast is handled rather than from the last scheduled
			// time, so any lateness in a firing carries into the next one.
			if (isRepeatDay) {
				delayTime = 24 * 60 * 60;
			} else {
				delayTime = 7 * 24 * 60 * 60;
			}

			// The game's process may have been started for this broadcast alone, with no Unity
			// activity, so startAlarm falls back to this context.
			receiverContext = context.getApplicationContext();
			startAlarm(label,delayTime, isRepeatDay, type);
		}
	}

	/**
	 * Builds and posts one notification titled with the app's label and showing strLabel as its
	 * text. Every alarm type posts under the same notification id, so a newer notification
	 * replaces one still showing.
	 */
	private void doNotify(Context context, String strLabel) {
		Log.debug("~~~~~~~~~~~~~~~~~~~~~~~doNotify  start~~~~~~~~~~~~~~~~~~~~~~~~");

		// 获取应用的名称
		ApplicationInfo appInfo = context.getApplicationInfo();
		if (appInfo != null) {
			try {

				// getApplicationInfo throws NameNotFoundException for an unknown package; that and
				// any other failure in this block are caught below and only logged, so no
				// notification appears.
				ApplicationInfo info = context.getPackageManager()
						.getApplicationInfo(appInfo.packageName,
								PackageManager.GET_META_DATA);
				if (info == null) {
					return;
				}
				String appName = context.getPackageManager()
						.getApplicationLabel(info).toString();
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Activity.NOTIFICATION_SERVICE);
				Notification.Builder builder = new Notification.Builder(context);
				// Tapping the notification opens the current Unity activity class, or the app's
				// launch activity while none is current.
				Intent notificationIntent = UnityPlayer.currentActivity != null
						? new Intent(context, UnityPlayer.currentActivity.getClass())
						: context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one content PendingIntent for
				// every notification and updates it to the latest target intent.
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, 0, notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				builder.setContentIntent(contentIntent)
						.setSmallIcon(appInfo.icon)
						.setLargeIcon(
								BitmapFactory.decodeResource(
										context.getResources(), appInfo.icon))
						.setTicker(appName)
						.setWhen(System.currentTimeMillis()).setAutoCancel(true)
						.setContentTitle(appName).setContentText(strLabel);

				Notification notification = builder.build();
				// Only the default sound is requested; vibration and light defaults are left
				// unset.
				notification.defaults = Notification.DEFAULT_SOUND;
				notificationManager.notify(NOTIFICATION_TYPE_BUJI1, notification);
				Log.debug("~~~~~~~~~~~~~~~~~~~~~~~doNotify  end~~~~~~~~~~~~~~~~~~~~~~~~");
			} catch (Exception e) {
				Log.debug("doNotify Error! " + e);
			}
		}
	}
}
