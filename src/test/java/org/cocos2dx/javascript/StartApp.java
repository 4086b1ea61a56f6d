/*
 * Plays the JS side by hand: launches the app through AppTestBase, then replays NativeUtil calls
 * listed in the calls system property and prints each result. Each entry is split on | into a
 * method name and string arguments; the public NativeUtil method with that name and argument count
 * is found by reflection and invoked statically, with int parameters parsed from their text. After
 * each call the main looper is drained and any activities started are printed as intent URIs.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Method;

import org.cocos2dx.javascript.util.NativeUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start, not run by plain mvn test: Android (Robolectric) starts MainActivity, then
 * this plays the JS side, wegame_initJsFinish and each NativeUtil call named in -Dcalls, e.g.
 * -Dcalls='wegame_copyText|hello;wegame_getClipboardText' (arguments after |).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends Log output to the console, including the evalString lines that carry scripts meant
        // for JS.
        ShadowLog.stream = System.out;
        Application application = RuntimeEnvironment.getApplication();
        AppTestBase.launch();
        shadowOf(application).clearNextStartedActivities(); // the start's request for POST_NOTIFICATIONS
        NativeUtil.wegame_initJsFinish();
        // An unset property gives a single empty entry, which the check below skips.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            // The -1 limit keeps trailing empty strings, so "wegame_copyText|" passes one empty
            // argument rather than none.
            String[] parts = call.trim().split("\\|", -1);
            Method method = null;
            // Among several matches the last found wins, and getMethods returns them in no fixed
            // order.
            for (Method candidate : NativeUtil.class.getMethods()) {
                if (candidate.getName().equals(parts[0]) && candidate.getParameterCount() == parts.length - 1) {
                    method = candidate;
                }
            }
            if (method == null) {
                System.out.println(call + " -> no such method with " + (parts.length - 1) + " arguments");
                continue;
            }
            try {
                Object[] args = new Object[parts.length - 1];
                for (int i = 0; i < args.length; i++) {
                    // Only int parameters are converted; a non-numeric text throws
                    // NumberFormatException, which is caught and printed as a failure.
                    args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(parts[i + 1]) : parts[i + 1];
                }
                Object result = method.invoke(null, args);
                System.out.println(call + " -> " + (method.getReturnType() == void.class ? "(done)" : "\"" + result + "\""));
            } catch (Exception e) {
                // Method.invoke wraps the method's own exception in InvocationTargetException, so
                // the cause is printed instead.
                System.out.println(call + " -> failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            // Runs the tasks the call posted to the main thread, so any activity it starts is
            // queued before it is listed.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(application).getNextStartedActivity()) != null; ) {
                System.out.println("  started " + started.toUri(0));
            }
        }
        // Asynchronous answers (DNS, the GL thread, Adjust) arrive in the meantime.
        Thread.sleep(3000);
        // Runs main-thread work posted during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
