package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.adjust.sdk.ActivityPackage;

import java.util.List;

import org.cocos2dx.javascript.activity.MainActivity;
import org.cocos2dx.javascript.util.JSONUtil;
import org.cocos2dx.javascript.util.NativeUtil;
import org.cocos2dx.javascript.util.NetworkStateReceiver;
import org.cocos2dx.javascript.util.NetworkUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/**
 * One test for each job of the bridge, from the start as Android runs it.
 */
public class JobsTest extends AppTestBase {

    @Test
    public void startJoinsAllPartsAndDestroyUnregisters() {
        assertEquals(activity, MainActivity.getContext());
        assertEquals(1, networkReceivers());
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                .equals(Manifest.permission.POST_NOTIFICATIONS));
        controller.pause().stop().destroy();
        assertEquals(0, networkReceivers());
        assertNull(MainActivity.getContext());
    }

    private long networkReceivers() {
        return shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof NetworkStateReceiver).count();
    }

    @Test
    public void jsReadyLetsScriptsReachTheGlThread() throws Exception {
        NativeUtil.callJs("early()");
        NativeUtil.wegame_initJsFinish();
        assertEquals("message://init_js_finish", commands.get(0));
        NativeUtil.callJs("late()");
        waitFor(() -> scripts().contains("late()"));
        assertFalse(scripts().contains("early()"));
    }

    @Test
    public void dnsLookupAnswersJs() throws Exception {
        NativeUtil.wegame_initJsFinish();
        NativeUtil.wegame_dnsLookup("", 3000);
        NativeUtil.wegame_dnsLookup("localhost", 3000);
        waitFor(() -> scripts().contains("cc.onDnsLookup('localhost', '127.0.0.1')"));
        assertEquals(1, scripts().size());
    }

    @Test
    public void networkStateTypeAndBroadcast() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("1", NativeUtil.wegame_getNetworkState());
        assertEquals(1, NetworkUtil.getNetworkType(activity));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(2, NetworkUtil.getNetworkType(activity));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("0", NativeUtil.wegame_getNetworkState());
        assertEquals(0, NetworkUtil.getNetworkType(activity));

        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("message://network_state_changed", commands.get(0));
    }

    @Test
    public void clipboardKeepsCopiedText() {
        assertEquals("", NativeUtil.wegame_getClipboardText());
        NativeUtil.wegame_copyText("hello");
        assertEquals("hello", NativeUtil.wegame_getClipboardText());
    }

    @Test
    public void preferencesKeepSavedStrings() {
        NativeUtil.wegame_saveStringToPreference("level", "3");
        assertEquals("3", NativeUtil.wegame_getStringFromPreference("level"));
        assertEquals("", NativeUtil.wegame_getStringFromPreference("never"));
    }

    @Test
    public void deviceFacts() {
        String deviceId = NativeUtil.wegame_getDeviceId();
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, NativeUtil.wegame_getStringFromPreference("aid"));
        assertEquals(Build.BRAND, NativeUtil.wegame_getDeviceBrand());
        assertEquals(Build.MODEL, NativeUtil.wegame_getDeviceModel());

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 1610612736L;
        memoryInfo.availMem = 1000L;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        assertEquals("1536.00", NativeUtil.wegame_getMemory("total"));
        // An empty type means total; a value under 1 MB gives "".
        assertEquals("1536.00", NativeUtil.wegame_getMemory(""));
        assertEquals("", NativeUtil.wegame_getMemory("avail"));

        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
        assertEquals("1:4", NativeUtil.wegame_getSensorType());
    }

    @Test
    public void adjustEventReachesTheSdk() throws Exception {
        NativeUtil.wegame_trackAdjustEvent("abc123", "{\"level\":3}", "{\"revenue\":\"1.99\",\"currency\":\"USD\"}");
        waitFor(() -> !adjustEvents(activity).isEmpty());
        ActivityPackage event = adjustEvents(activity).get(0);
        assertEquals("abc123", event.getParameters().get("event_token"));
        assertEquals("{\"level\":\"3\"}", event.getParameters().get("callback_params"));
        assertEquals("1.99000", event.getParameters().get("revenue"));
        assertEquals("USD", event.getParameters().get("currency"));
        assertEquals("", NativeUtil.wegame_getGoogleAdId());
        assertEquals("", NativeUtil.wegame_getAdjustId());
    }

    @Test
    public void appFactsComeFromTheManifest() {
        assertEquals("official", NativeUtil.wegame_getChannel());
        assertEquals("default", NativeUtil.wegame_getTenant());
        assertEquals("none", NativeUtil.wegame_getInviteCode());
        assertEquals("org.cocos2dx.javascript", NativeUtil.wegame_getPackageName());
        assertEquals("1", NativeUtil.wegame_getVersionCode());
        assertEquals("1.0", NativeUtil.wegame_getVersionName());
    }

    @Test
    public void otherAppsAreFoundLaunchedAndShared() {
        ComponentName main = new ComponentName("com.example.other", "com.example.other.Main");
        PackageInfo other = new PackageInfo();
        other.packageName = main.getPackageName();
        shadowOf(activity.getPackageManager()).installPackage(other);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, view);
        ShadowApplication application = shadowOf(activity.getApplication());
        application.clearNextStartedActivities(); // the start's request for POST_NOTIFICATIONS

        assertTrue(NativeUtil.wegame_isAppInstalled("com.example.other"));
        assertFalse(NativeUtil.wegame_isAppInstalled("com.example.missing"));
        NativeUtil.wegame_launchApp("com.example.missing");
        assertNull(application.getNextStartedActivity());
        NativeUtil.wegame_launchApp("com.example.other");
        assertEquals(main, application.getNextStartedActivity().getComponent());

        NativeUtil.wegame_openUrlByApp("com.example.missing", "hi", "https://example.com/a");
        assertNull(application.getNextStartedActivity());
        NativeUtil.wegame_openUrlByApp("com.example.other", "hi", "https://example.com/a");
        Intent opened = application.getNextStartedActivity();
        assertEquals("https://example.com/a", opened.getDataString());
        assertEquals("hi", opened.getStringExtra(Intent.EXTRA_TEXT));

        NativeUtil.wegame_systemShareLink("Title", "Join me");
        Intent shared = application.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Title", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void screenOrientationAndExit() {
        assertTrue(NativeUtil.wegame_setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        NativeUtil.wegame_exitApp();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(NativeUtil.wegame_setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
    }

    @Test
    public void filesGoToTheMediaScanner() {
        NativeUtil.wegame_addToMedia("");
        NativeUtil.wegame_addToMedia("/sdcard/Download/shot.png");
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Download/shot.png"));
        assertTrue(NativeUtil.wegame_getDownloadPath().endsWith("/Download"));
    }

    @Test
    public void pushIsPostedThenClosed() throws Exception {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        NativeUtil.wegame_sendPushNewsWithValue("Title", "Message", "file:///no/such/picture.png", "fcm", "tap");
        waitFor(() -> manager.getActiveNotifications().length == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("fcm", tap.getStringExtra("fcmState"));
        assertEquals("tap", tap.getStringExtra("notificationTapState"));

        NativeUtil.wegame_closePush();
        assertEquals("message://report_notification_track", commands.get(0));
        waitFor(() -> manager.getActiveNotifications().length == 0);
    }

    @Test
    public void installReferrerComesFromThePlayStoreBroadcast() {
        assertEquals("", NativeUtil.wegame_getInstallReferrer());
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(activity.getPackageName());
        activity.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("null", NativeUtil.wegame_getInstallReferrer());
        activity.sendBroadcast(broadcast.putExtra("referrer", "utm_source=friend"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=friend", NativeUtil.wegame_getInstallReferrer());
    }

    @Test
    public void nativeLogWritesAnError() {
        NativeUtil.wegame_nativeLog("game", "hello");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("NativeUtil").get(0);
        assertEquals(Log.ERROR, item.type);
        assertEquals("game--hello", item.msg);
    }

    @Test
    public void jsonConversionsAndEvaluation() {
        assertEquals("{\"a\":\"1\"}", JSONUtil.convertMapToJson(java.util.Collections.singletonMap("a", "1")));
        assertEquals(2.0, JSONUtil.convertStringToMap("{\"n\":2}").get("n"));
        assertEquals(java.util.Arrays.asList(1, 2), JSONUtil.jsonToList("[1,2]", Integer.class));
        Receiver receiver = new Receiver();
        JSONUtil.performTransformWithEvaluation(receiver, "onList", new int[]{4, 5}, Integer.class);
        assertEquals(java.util.Arrays.asList(4, 5), receiver.received);
    }
}
