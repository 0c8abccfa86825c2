/*
 * Serves as the base for platform-specific SDK adapters. It holds the host Activity, the listener
 * and a main-thread Handler in static fields, and routes SDK events back to the game. It also
 * offers default hooks for login, payment, lifecycle and ads, which subclasses override.
 * createInstance must run first, since sendMessage drops messages while the handler is null and
 * most helpers read _context. Settings arrive as a string that CommonUtil turns into a Bundle, and
 * the class also schedules local notifications through AlarmManager and builds signed or
 * query-style strings from maps.
 */
package androidsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

@SuppressLint("SimpleDateFormat")
public abstract class BaseSdk {
    // handle Context and Message
    protected static Activity _context;
    /**
     * Stays null until createInstance runs; sendMessage checks it and drops the message in that
     * case.
     */
    protected static Handler handler = null;
    protected static SdkNotificationListener _listener;

    protected static BaseSdk _sdk;

    // functions support
    protected static final List<String> functionsName = new ArrayList<String>();
    public boolean isDebug() {
        return _isDebug;
    }
    /**
     * Order matters: the context and listener are stored and the handler is built before the
     * appstart event and the onCreateInstance hook run, so subclass overrides of sendTrackEvent
     * and onCreateInstance can already use _context and sendMessage.
     */
    public void createInstance(Activity context, SdkNotificationListener listener){
        _context = context;
        _listener = listener;

        // Bound to the main looper, so the listener's handleMessage runs on the UI thread
        // whichever thread called sendMessage; messages with any other what code are ignored.
        handler = new Handler(_context.getMainLooper()){
            @Override
            public void handleMessage(Message msg){
                if(msg.what == GCSDKNotification){
                    _listener.handleMessage((Bundle)msg.obj);
                }

            }
        };

        Log.e("createInstance", "handleMessage-sendMessage");

        //初始化发送log

        Bundle obj = new Bundle();
        obj.putString("eventName", "appstart");
        sendTrackEvent(obj);

        onCreateInstance();
        if(isFeiliuGame){

        }
    }
    public static Activity getContext(){
        return _context;
    }

    /**
     * Looks a resource up by name in the app's own package; Android returns 0 when no such
     * resource exists.
     */
    protected int getResourceId(String name, String type){
        return _context.getResources().getIdentifier(name, type, _context.getPackageName());
    }


    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device

        ActivityManager activityManager = (ActivityManager)
                _context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = _context.getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        // A process counts only if its name equals the package name and its importance is exactly
        // IMPORTANCE_FOREGROUND; a visible or service-level importance gives false.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.

            if (appProcess.processName.equals(packageName)
                    && appProcess.importance ==
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }

        }

        return false;
    }

    protected boolean _isDebug = false;

    /**
     * Message what code shared by sendMessage and the handler; only messages carrying it reach the
     * listener.
     */
    private static final int GCSDKNotification = 1001;

    // type define
    public static final String NotificationTypeKey = "action";
    public static final String NotificationResult = "result";

    public static final String AccountSwitchNotification = "accountSwitch";
    public static final String LoginNotification = "login";
    public static final String LogoutNotification = "logout";
    public static final String INITSDKNotification = "initsdk";
    public static final String OpenBackPressedNotification = "onBackPressed";

    public static final String YYBPayNotification = "YYBPayNotification";

    public static final String GoMarketNotification = "GoMarketNotification";

    // key define
    public static final String NotificationKey_orderId = "orderId";
    public static final String NotificationKey_purchaseData = "purchaseData";
    public static final String NotificationKey_dataSignature = "dataSignature";

    public static final String NotificationKey_userId = "userId";
    public static final String NotificationKey_channelUserId = "channelUserId";

    public static final String NotificationKey_platform = "platform";
    public static final String NotificationKey_token = "token";
    public static final String NotificationKey_productName = "productName";
    public static final String NotificationKey_googlecharge = "googlecharge";

    public static final String IAPNotification = "IAPNotification";

    public void addSupportedFunction(String functionName){
        if(!isFunctionSupported(functionName)){
            functionsName.add(functionName);
        }
    }
    public boolean isFunctionSupported(String functionName){
        return functionsName.contains(functionName);
    }
    public void sendMessage(String messageType){
        sendMessage(messageType, new Bundle());
    }
    /**
     * Writes the type into the caller's Bundle itself, so a Bundle passed twice carries the type
     * written last.
     */
    public void sendMessage(String messageType, Bundle data){
        Message msg = new Message();
        msg.what = GCSDKNotification;
        data.putString(NotificationTypeKey, messageType);
        msg.obj = data;
        Log.e("sendMessage", messageType + ":" + data);
        if(handler != null)
            handler.sendMessage(msg);
    }

    /**
     * Lifecycle and result hooks are empty here; subclasses override only the ones their platform
     * needs.
     */
    public void onDestroy(){
    }

    public void onPause(){
    }

    public void onResume(){
    }

    public void onStop(){
    }

    public void onStart(){
    }

    public void onConfigurationChanged(Configuration newConfig){
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
    }

    /**
     * Defaults used until initSDK or a subclass replaces them; getIsLogined and getAccountId read
     * only _sdk_UID, not isLogin.
     */
    protected String localeType = "zh_CN";
    protected String gameId = "YOUR_GAME_ID";
    protected boolean isFeiliuGame = true;
    protected String serverid = "999";
    protected String roleId = "";
    protected String username = "";
    protected String Fvalue = "YOUR_FVALUE";
    protected boolean isLogin = false;
    protected String _sdk_UID = null;
    protected String orderId = "";
    protected String productName = "";
    protected String productPrice = "";
    protected String productId = "";

    /**
     * Each key missing from args keeps the field's current value, but Debug and feiliuGame fall
     * back to "0", so isFeiliuGame becomes false unless args set it to "1"; any other value, such
     * as "true", also gives false.
     */
    public void initSDK(String args){
        Bundle bundle = CommonUtil.strings2Bundle(args);
        localeType = CommonUtil.getValueWithDefaultValue(bundle, "localeType", localeType);
        gameId = CommonUtil.getValueWithDefaultValue(bundle, "gameId", gameId);
        Fvalue = CommonUtil.getValueWithDefaultValue(bundle, "Fvalue", Fvalue);
        sdkserver = CommonUtil.getValueWithDefaultValue(bundle, "sdkserver", sdkserver);
        gamecenter = CommonUtil.getValueWithDefaultValue(bundle, "gamecenter", gamecenter);
        String debug = CommonUtil.getValueWithDefaultValue(bundle, "Debug", "0");
        _isDebug = "1".equals(debug);
        String feiliuGame = CommonUtil.getValueWithDefaultValue(bundle, "feiliuGame", "0");
        isFeiliuGame = "1".equals(feiliuGame);
        if (!sdkserver.endsWith("/"))
            sdkserver += "/";
        if (!gamecenter.endsWith("/"))
            gamecenter += "/";
    }

    public void login(String args){
    }
    public void accountSwitch(String args){
    }

    public void yybPaySuccess(String args){}

    /**
     * Base logout and charge only call their report hooks; a subclass override skips the report
     * unless it calls super.
     */
    public void logout(String args){
        reportLogout();
    }
    public void reportLogout(){}
    public void showToolBar(){}
    public void hideToolBar(){}

    public void charge(String args){
        reportCharge(args);
    }
    public void reportCharge(String args){}
    public void reportChargeSuccess(){}
    public void reportChargeFailed(String reason){}
    public void sendTrackEvent(Bundle args){}

    public String getIsLogined(){
        // Returns the strings "true" or "false", not a boolean, based only on whether _sdk_UID has
        // been set.
        return _sdk_UID == null?"false":"true";
    }
    public void reportLogin(String args){}
    public void setRoleData(String args){}
    public void getCertificationInfo(){}
    public String getPlatform(){return SDKPlatforms.GAMESDK.getValue();}
    public String getChargePlatform(){return SDKPlatforms.GAMESDK.getValue();}


    public void share(String args){}
    public String getAccountId(){return _sdk_UID != null?_sdk_UID:"";}

    public void onNewIntent(Intent intent){}

    protected boolean isInit = false;
    protected String _cpid = "";
    protected String _appid = "";
    protected String _appkey = "";
    protected String sdkserver = "http://sdk-login.example:61821/api/";
    protected String gamecenter = "http://203.0.113.10:8090/game_center_server";
    protected String _loginVerifyURL = "";
    protected String _payVerifyURL = "";
    protected String _createOrderURL = "";
    protected String _KEY = "YOUR_SIGN_KEY";
    public void onRestart(){}
    public void onCreateInstance(){}
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return false;
    }

    /**
     * Reads the "name" entry of args, using the literal "name" when it is absent, and returns
     * CommonUtil's meta-data value for it.
     */
    public String getMetadata(String args){
        Bundle bundle = CommonUtil.strings2Bundle(args);
        String name = CommonUtil.getValueWithDefaultValue(bundle, "name", "name");
        return CommonUtil.getMetaData(_context, name);
    }


    /**
     * Maps each notificationKey to a request code: a new key gets the current map size, so keys
     * get 0, 1, 2 in first-seen order, and a repeated key reuses its code so the new PendingIntent
     * replaces the old alarm.
     */
    private static Map<String,Integer> notificationIds = new HashMap<String,Integer>();
    private static final String PN_TYPE_TIME_REPEAT = "time_repeat";
    private static final String PN_TYPE_TIME_DELAY = "time_delay";
    //  本地推送

    public Date strToDate(String strDate, String time) {

        // Expects strDate as "yyyy:MM:dd", the form dateToStr writes, and time as "HH:mm:ss",
        // parsed in the default time zone; a parse failure prints the trace and returns null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        Date d = null;
        try {
            d = formatter.parse(strDate.concat(" ").concat(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public Date getNow() {
        return new Date();
    }

    public long getNextDay(String nowdate, String time, String delay) {
        Date d = strToDate(nowdate, time);
        // Result is in seconds, not milliseconds. For example, delay "1" adds 86400 seconds to the
        // parsed moment. A bad time string gives 0, a moment long past.
        if (d == null) {
            return 0;
        }
        // Integer.parseInt throws NumberFormatException for a non-numeric delay, so only the time
        // string is guarded.
        return (d.getTime() / 1000) + Integer.parseInt(delay) * 24 * 60 * 60;
    }
    public String dateToStr(Date dateDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd");
        return formatter.format(dateDate);
    }

    /**
     * The earlier alarm for the same key is cancelled before either branch, so a call whose delay
     * works out to zero or less, or whose type matches neither constant, leaves that key with no
     * alarm.
     */
    public void setupNotification(String args){
        Bundle bundle = CommonUtil.strings2Bundle(args);
        String notificationKey = CommonUtil.getValueWithDefaultValue(bundle, "notificationKey", "0");
        String notificationType = CommonUtil.getValueWithDefaultValue(bundle, "notificationType", "0");
        String notificationContent = CommonUtil.getValueWithDefaultValue(bundle, "notificationContent", "0");
        String time = CommonUtil.getValueWithDefaultValue(bundle, "time", "0");
        String day_delay = CommonUtil.getValueWithDefaultValue(bundle, "day_delay", "0");
        Log.e("local notificationKey", notificationKey);
        Log.e("local notificationType", notificationType);
        Log.e("local Content", notificationContent);
        Log.e("local time", time);
        Log.e("local day_delay", day_delay);
        int id = -1;
        if(notificationIds.containsKey(notificationKey)) {
            id = notificationIds.get(notificationKey);
        }else {
            id = notificationIds.size();
            notificationIds.put(notificationKey, id);
        }
        Log.d("local notification id",""+id);


        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("notificationContent",notificationContent);

        intent.setAction("com.kx.sgqyz");

        // FLAG_CANCEL_CURRENT with the reused request code drops the previous PendingIntent for
        // this key, so the receiver gets the latest content.
        PendingIntent sender = PendingIntent.getBroadcast(_context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        // 每次cancel以前的
        alarm.cancel(sender);

        Calendar cal = Calendar.getInstance();

        // For time_repeat, time is an "HH:mm:ss" clock time and day_delay a whole number of days;
        // the alarm first fires that many days from today at that time, then daily.
        if(notificationType.compareTo(PN_TYPE_TIME_REPEAT) == 0) {

            Date nowDate = getNow();
            long trigtime = getNextDay(dateToStr(nowDate), time, day_delay);
            Log.d("local trigtime",""+trigtime);
            long now = SystemClock.elapsedRealtime();
            Log.d("local notification now",""+now);
            long millisecond = 0;
            // offset is the device's raw UTC offset in whole hours minus 8, e.g. a device at UTC+8
            // gives 0 and one at UTC+0 gives -8, moving the delay eight hours earlier.
            int offset = TimeZone.getDefault().getRawOffset() / 1000 / 3600 - 8;//时区偏移
            // Example at UTC+8: now 18:00 with time "20:00:00" and day_delay "0" gives trigtime at
            // today 20:00, so millisecond is 7,200,000 and the alarm fires two hours from now;
            // with "17:00:00" the result is negative and no alarm is set.
            millisecond = trigtime * 1000 - nowDate.getTime() + offset * 1000 * 3600;
            Log.d("PN_TYPE_TIME_REPEAT", ""+millisecond);
            if(millisecond <= 0) {
                return;
            }
            Log.d("local notification","setAlarm" + (now + millisecond));
            // The delay is added to elapsedRealtime, so changing the wall clock after scheduling
            // does not move the first trigger.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    (now + millisecond), AlarmManager.INTERVAL_DAY, sender);
        }
        else if(notificationType.compareTo(PN_TYPE_TIME_DELAY) == 0){
            // For time_delay, time is a count of seconds, e.g. "60" fires once, a minute from now;
            // parseInt throws on non-numeric input.
            int seconds = Integer.parseInt(time);
            Log.d("PN_TYPE_TIME_DELAY", ""+seconds);
            if(seconds <= 0) {
                return;
            }
            cal.add(Calendar.SECOND, seconds);
            // RTC_WAKEUP takes wall-clock time, so cal's milliseconds are the right trigger time.
            alarm.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
        }
    }

    private Boolean useGCM = false;
    public void setUseGCM(Boolean b)
    {
        useGCM = b;
    }

    public Boolean getUseGCM()
    {
        return useGCM;
    }
    public Boolean getLocalNotificationSwitch()
    {
        return true;
    }
    
    /**
     * Values returned by getPlatform and getChargePlatform; NOSDK and HEYSHELLSDK share "20", so a
     * value does not map back to one constant.
     */
    protected enum  SDKPlatforms {
        NOSDK("20"),
        FLNODESDK("28"),
        HEYSHELLSDK("20"),
        GAMESDK("29"),
        KUAIYONGSDK("30"),
        YOUXIDUOSDK("31"),
        YIJIESDK("32"),
        MEIZUSDK("33"),
        VIVOSDK("34"),
        OPPOSDK("35"),
        NINESPLAYSDK("36"),
        BAIDUSDK("37"),
        JINLISDK("38"),
        GOOGLECHARGE("10");
        private final String value;
        public String getValue(){
            return value;
        }
        SDKPlatforms(String value){
            this.value = value;
        }
    }

    private long exitTime = 0;
    public void goMarket(String args){}
    public void createNotification(String content,String title){}
    /**
     * Double-press to exit: a press more than 2000 ms after the recorded time only records the
     * time, and a press within 2000 ms finishes the Activity; it returns true in both cases. E.g.
     * presses at 0 ms and 1500 ms exit, while at 0 ms and 2500 ms the second only re-arms.
     */
    public boolean onBackPressed() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            exitTime = System.currentTimeMillis();
        } else {
            _context.finish();
        }
        return true;
    }
    //广告
    public boolean showInterstitialAd() {
        return false;
    }
    public boolean showRewardVideoAd() {
        return true;
    }
    public void showNativeAd(){}
    //签名相关

    public String getMD5_ASC(HashMap<String,String> map)
    {
        // Builds the signature input as _KEY followed by the values only, in ascending key order,
        // then hashes it; e.g. {b:"2", a:"1"} hashes _KEY + "12".
        SortedSet<String> keys = new TreeSet<String>(map.keySet());
        String raw = _KEY;
        for (String key : keys) {
            String value = map.get(key);
            raw += value;
        }
        return CommonMD5Util.getMD5(raw);
    }

    /**
     * 参数建造者 get 格式: ?key=value&key1=value1&key2=value2...
     * @param param
     * @return
     */
    public String paramBuilder(HashMap<String,String> param)
    {
        String paramString = "?";

        // Pair order follows HashMap iteration, not insertion or sorted order, and values are
        // appended as they are; the trailing '&' is cut, and an empty map yields "" rather than
        // "?".
        for (String key : param.keySet())
        {
            String val = param.get(key);
            paramString += (key +"="+ val+"&");
        }
        return paramString.substring(0, paramString.length() - 1);
    }

    /**
     * 参数建造者post 格式: key=value&key1=value1&key2=value2...
     * @param param
     * @return
     */
    public String paramPostBuilder(HashMap<String,String> param)
    {
        String paramString = "";

        for (String key : param.keySet())
        {
            String val = param.get(key);
            paramString += (key +"="+ val+"&");
        }
        // Without this guard substring(0, -1) would throw on an empty map; otherwise the final '&'
        // is dropped, e.g. {a:"1"} gives "a=1".
        if (paramString.isEmpty())
            return paramString;
        return paramString.substring(0, paramString.length() - 1);
    }

}
