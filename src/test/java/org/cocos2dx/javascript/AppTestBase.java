package org.cocos2dx.javascript;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Context;

import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.javascript.activity.MainActivity;
import org.cocos2dx.javascript.observable.CommandObservable;
import org.cocos2dx.javascript.observable.ObservableManager;
import org.cocos2dx.javascript.util.DeviceUtil;
import org.cocos2dx.javascript.util.NativeUtil;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does, in a fresh process: the statics that a test before left set are
 * cleared first, and the SDK's singleton is torn down so that MainActivity starts it anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** What the observers of the shared CommandObservable were told. */
    protected final List<Object> commands = new CopyOnWriteArrayList<>();

    @Before
    public void startApp() throws Exception {
        setStatic(NativeUtil.class, "mJsInitFinish", false);
        setStatic(DeviceUtil.class, "mDeviceId", null);
        Adjust.getDefaultInstance().teardown();
        controller = launch();
        activity = controller.get();
        ObservableManager.getInstance().getObservable(CommandObservable.class)
                .addObserver((observable, command) -> commands.add(command));
    }

    /** Grants the network permissions that the manifest asks for and starts MainActivity, as Android does at launch. */
    static ActivityController<MainActivity> launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }

    /** The scripts that reached the engine's evalString, in order. */
    static List<String> scripts() {
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg.replace("evalString: ", ""));
        }
        return scripts;
    }

    /** The event packages that the SDK keeps in its queue file until its server takes them. */
    @SuppressWarnings("unchecked")
    static List<ActivityPackage> adjustEvents(Context context) throws Exception {
        List<ActivityPackage> events = new ArrayList<>();
        File queue = new File(context.getFilesDir(), "AdjustIoPackageQueue");
        if (queue.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(queue))) {
                for (ActivityPackage activityPackage : (List<ActivityPackage>) in.readObject()) {
                    if ("/event".equals(activityPackage.getPath())) {
                        events.add(activityPackage);
                    }
                }
            } catch (java.io.IOException beingWritten) {
                return new ArrayList<>();
            }
        }
        return events;
    }

    /** Receives performTransformWithEvaluation's list. */
    public static class Receiver {
        List<?> received;

        public void onList(List<?> list) {
            received = list;
        }
    }
}
