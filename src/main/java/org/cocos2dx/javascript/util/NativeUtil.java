/*
 * Static entry points for Android features: device and app info, clipboard, shared preferences,
 * media scanning, push notifications, DNS lookups and Adjust event tracking. init must run first,
 * because it supplies the Context and notification handler that many methods pass on.
 * mJsInitFinish blocks every call back into JavaScript until wegame_initJsFinish sets it. Results
 * that arrive later, such as DNS lookups, return through callJs, which evaluates script on the
 * Cocos2d-x GL thread. Lifecycle signals such as init_js_finish and report_notification_track go
 * out as commands on the shared CommandObservable from ObservableManager.
 */
package org.cocos2dx.javascript.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import java.util.Iterator;

import org.cocos2dx.javascript.activity.MainActivity;
import org.cocos2dx.javascript.observable.CommandObservable;
import org.cocos2dx.javascript.observable.ObservableManager;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class NativeUtil {

    private static final String TAG = "NativeUtil";

    /**
     * Set only by init, so until then it is null and is passed on as null to the AppUtil,
     * NetworkUtil and AppConfigUtils calls that take it.
     */
    private static Context mContext = null;
    /**
     * Empty after init, then whatever setInstallReferrer stores; wegame_getInstallReferrer returns
     * it unchanged.
     */
    private static String mInstallReferrer = "";
    private static AbstractNotification mAbstractNotification = null;
    /**
     * False until wegame_initJsFinish; no code here sets it back, so once it is true callJs stays
     * open.
     */
    private static boolean mJsInitFinish = false;

    private NativeUtil() {

    }

    /**
     * Empty scripts, and any script sent before wegame_initJsFinish, are dropped rather than
     * queued, so an early caller never reaches JavaScript. Accepted strings are logged and then
     * handed to the GL thread for evaluation, so callers on other threads, such as the DNS lookup
     * callback, can use it.
     */
    public static void callJs(final String js) {
        if (!TextUtils.isEmpty(js) && mJsInitFinish) {
            Log.i(TAG, "callJs, eval: " + js);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                }
            });
        }
    }

    /**
     * Stores the context and notification handler for later calls and clears any earlier referrer,
     * so a referrer set before init is lost. The handler may be null, in which case the push
     * methods do nothing.
     */
    public static void init(Context context, AbstractNotification abstractNotification) {
        mContext = context;
        mAbstractNotification = abstractNotification;
        mInstallReferrer = "";
    }

    public static void setInstallReferrer(String referrer) {
        // A null or empty referrer is stored as the text "null", so after this call the getter
        // never returns empty; for example "" gives "null", while "utm_source=x" is kept as is.
        mInstallReferrer = TextUtils.isEmpty(referrer) ? "null" : referrer;
        Log.i(TAG, "setInstallReferrer, referrer: " + mInstallReferrer);
    }

    /**
     * 添加到相册
     */
    public static void wegame_addToMedia(final String path) {
        // Empty or null paths are ignored. The scan uses MainActivity's context rather than
        // mContext, and passes no MIME types and no completion callback.
        if (!TextUtils.isEmpty(path)) {
            MediaScannerConnection.scanFile(MainActivity.getContext(),
                    new String[]{path}, null, null);
        }
    }

    public static void wegame_closePush() {
        // Observers are told report_notification_track first, then the handler from init closes
        // the push; each step is skipped when its object is missing.
        CommandObservable observable = (CommandObservable) ObservableManager.getInstance().getObservable(CommandObservable.class);
        if (null != observable) {
            String command = "message://report_notification_track";
            observable.setCommand(command);
            observable.notifyChanged();
        }

        if (null != mAbstractNotification) {
            mAbstractNotification.closePush();
        }
    }


    public static void wegame_copyText(String text) {
        AppUtil.copyText(mContext, text);
    }


    public static void wegame_dnsLookup(final String hostname, final int timeout) {
        // A blank hostname returns at once, and no cc.onDnsLookup callback is ever made for it.
        if (TextUtils.isEmpty(hostname)) {
            return;
        }
        Log.i(TAG, "dnsLookup, hostname: " + hostname + ", timeout: " + timeout);
        final DNSLookupThread lookupThread = new DNSLookupThread(hostname, timeout);
        lookupThread.setRunnable(new Runnable() {
            public void run() {
                // Places the hostname and whatever getIP returns inside single quotes in a
                // cc.onDnsLookup call and sends it through callJs, so the result is dropped if
                // script init has not finished.
                NativeUtil.callJs(String.format("cc.onDnsLookup('%s', '%s')", hostname, lookupThread.getIP()));
            }
        });
        lookupThread.start();
    }

    //exit game
    public static void wegame_exitApp() {
        AppUtil.exitApp();
    }

    public static void wegame_facebookLogin() {

    }

    public static void wegame_facebookLogout() {

    }

    public static void wegame_facebookShareImage(String string, String file) {

    }

    public static void wegame_facebookShareLink(String title, String content, String url) {

    }

    public static String wegame_getAdjustId() {
        return DeviceUtil.getAdjustId();
    }

    public static String wegame_getChannel() {
        return AppUtil.getChannel(mContext);
    }

    public static String wegame_getClipboardText() {
        return AppUtil.getClipboardText(mContext);
    }

    public static String wegame_getDeviceBrand() {
        return DeviceUtil.getDeviceBrand();
    }

    public static String wegame_getDeviceId() {
        return DeviceUtil.getDeviceId();
    }

    public static String wegame_getDeviceModel() {
        return DeviceUtil.getDeviceModel();
    }

    /**
     * 获取下载目录 e.g./storage/emulated/0/Download
     */
    public static String wegame_getDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static String wegame_getGoogleAdId() {
        return DeviceUtil.getGoogleAdId();
    }

    public static String wegame_getInstallReferrer() {
        return mInstallReferrer;
    }

    public static String wegame_getInviteCode() {
        String inviteCode = AppUtil.getInviteCode(mContext);
        Log.i(TAG, "wegame_getInviteCode:" + inviteCode);
        return inviteCode;
    }

    /**
     * param ramInfoKey: 返回内存信息的方式
     */
    public static String wegame_getMemory(String ramInfoKey) {
        return DeviceUtil.getMemory(ramInfoKey);
    }

    public static String wegame_getNetworkState() {
        // Turns the NetworkUtil code into text: "1" when the active network is connected, and "0"
        // otherwise, including when it cannot be read.
        return String.valueOf(NetworkUtil.getNetworkState(mContext));
    }

    public static String wegame_getPackageName() {
        return AppUtil.getPackageName(mContext);
    }

    public static String wegame_getPayload() {
        return "";
    }

    public static String wegame_getSensorType() {
        return DeviceUtil.getSensorType();
    }

    /**
     * 获取shared_preferences值
     * 与 wegame_saveStringToPreference 成对使用
     */
    public static final String wegame_getStringFromPreference(String key) {
        return AppConfigUtils.getStringFromPreference(mContext, key);
    }

    public static String wegame_getTenant() {
        return AppUtil.getTenant(mContext);
    }

    public static String wegame_getVersionCode() {
        // The numeric version code is returned as decimal text, so 42 becomes "42".
        return String.valueOf(AppUtil.getVersionCode(mContext));
    }

    public static String wegame_getVersionName() {
        return AppUtil.getVersionName(mContext);
    }

    public static void wegame_googleLogin() {

    }

    public static void wegame_googleLogout() {

    }

    public static void wegame_googlePayConsumeInApp(String productId, String purchaseToken) {

    }

    public static void wegame_googlePayProcessUncompleteTransaction(String productId) {

    }

    public static void wegame_googlePayPurchaseInApp(String productId, String payload) {

    }

    public static void wegame_initJsFinish() {
        // The flag is raised before observers are notified, so a callJs issued while they handle
        // init_js_finish is already let through.
        mJsInitFinish = true;
        CommandObservable observable = (CommandObservable) ObservableManager.getInstance().getObservable(CommandObservable.class);
        if (null != observable) {
            String command = "message://init_js_finish";
            observable.setCommand(command);
            observable.notifyChanged();
        }
    }

    //检查app是否安装
    public static boolean wegame_isAppInstalled(String packageName) {
        return AppUtil.isAppInstalled(mContext, packageName);
    }

    public static void wegame_launchApp(String packageName) {
        AppUtil.launchApp(mContext, packageName);
    }

    /**
     * log打印
     */
    public static void wegame_nativeLog(String tag, String msg) {
        // Logs at error level under the NativeUtil tag, joining the two parts with "--"; for
        // example ("Game", "start") logs "Game--start".
        Log.e(TAG, tag + "--" + msg);
    }

    public static void wegame_oneSignalRequestPermission() {

    }

    public static final void wegame_oneSignalSetTag(String key, String value) {

    }

    public static final void wegame_oneSignalSetUserId(String userId) {

    }

    //掉起app
    public static void wegame_openUrlByApp(String packageName, String text, String url) {
        AppUtil.openUrlByApp(mContext, packageName, text, url);
    }

    /**
     * 存储shared_preferences
     * 与 wegame_getStringFromPreference 成对使用
     */
    public static final void wegame_saveStringToPreference(String key, String value) {
        AppConfigUtils.saveStringToPreference(mContext, key, value);
    }

    public static void wegame_sendPushNewsWithValue(final String title, final String message, String bigImgUrl, String fcmState, String notificationTapState) {
        // Passed unchanged to the handler given to init; without a handler the request is silently
        // dropped.
        if (null != mAbstractNotification) {
            mAbstractNotification.sendPushNewsWithValue(title, message, bigImgUrl, fcmState, notificationTapState);
        }
    }

    public static void wegame_setAppsflyerUserId(String userId) {

    }

    /**
     * 设置舞台位朝向
     */
    public static boolean wegame_setScreenOrientation(int orientation) {
        return MainActivity.setScreenOrientation(orientation);
    }

    public static void wegame_storeReviewInApp() {

    }

    public static void wegame_systemShareLink(String title, String description) {
        MainActivity.systemShareLink(title, description);
    }

    /**
     * Builds one Adjust event from a token plus two optional JSON strings and tracks it whenever
     * the token is non-empty. callbackParams is an object whose every key becomes a callback
     * parameter; revenueParams is an object with "revenue" and "currency" fields.
     */
    public static void wegame_trackAdjustEvent(String eventToken, String callbackParams, String revenueParams) {
        Log.i(TAG, "trackAdjustEvent--eventToken:" + eventToken);
        // An empty token returns before any event exists, so nothing is tracked.
        if (TextUtils.isEmpty(eventToken)) {
            return;
        }
        AdjustEvent event = new AdjustEvent(eventToken);
        try {
            if (!TextUtils.isEmpty(callbackParams)) {
                Log.i(TAG, "trackAdjustEvent--callbackParams:" + callbackParams);
                JSONObject jsonObject = new JSONObject(callbackParams);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optString turns non-string JSON values into text, so {"level":5} adds
                    // level="5".
                    String value = jsonObject.optString(key);
                    event.addCallbackParameter(key, value);
                }
            }
            if (!TextUtils.isEmpty(revenueParams)) {
                Log.i(TAG, "trackAdjustEvent--revenueParams:" + revenueParams);
                JSONObject revenueJsonObject = new JSONObject(revenueParams);
                String revenueStr = revenueJsonObject.optString("revenue");
                String currency = revenueJsonObject.optString("currency");
                // Revenue is set only when it parses to a positive number and a currency is given.
                // {"revenue":"1.99","currency":"USD"} sets 1.99 USD, while "abc" falls back to 0
                // and "-1" fails the check, so either leaves the event without revenue.
                double revenue;
                if (!TextUtils.isEmpty(revenueStr)) {
                    try {
                        revenue = Double.parseDouble(revenueStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        revenue = 0;
                    }
                    if (revenue > 0 && !TextUtils.isEmpty(currency)) {
                        event.setRevenue(revenue, currency);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON jumps here: parameters already added are kept, later ones and any
            // revenue are skipped, and the event is still tracked below. For example, bad
            // callbackParams means revenueParams is never read.
            e.printStackTrace();
        }
        Adjust.trackEvent(event);
    }

    public static void wegame_trackAppsFlyerEvent(String paramString1, String paramString2) {

    }

    public static void wegame_trackEventFirebase(String paramString) {

    }
}
