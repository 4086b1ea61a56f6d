/*
 * Checks the edge and failure paths of NativeUtil and its util helpers against the activity that
 * AppTestBase provides: DNS misses and timeouts, the device id's order of sources and its
 * persistence, which Adjust events keep revenue and callback parameters, malformed JSON, and a
 * repeated network unregister. Each test drives an entry point, then observes the outcome through
 * the base class's helpers, polling with waitFor where the answer arrives on another thread.
 * deviceIdOrderAndRestart clears DeviceUtil's cached mDeviceId and the stored "aid" to imitate a
 * fresh start, so its steps depend on the order shown.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.adjust.sdk.ActivityPackage;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.javascript.util.DNSLookupThread;
import org.cocos2dx.javascript.util.DeviceUtil;
import org.cocos2dx.javascript.util.JSONUtil;
import org.cocos2dx.javascript.util.NativeUtil;
import org.cocos2dx.javascript.util.NetworkUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The rules and error paths that the jobs rest on, a test for each part.
 */
public class RulesTest extends AppTestBase {

    @Test
    public void dnsGivesNoIpForAnUnknownHostOrATimeout() throws Exception {
        NativeUtil.wegame_initJsFinish();
        // The .invalid top-level domain is reserved and never resolves, so the lookup is expected
        // to end with an empty IP in the cc.onDnsLookup script.
        NativeUtil.wegame_dnsLookup("no-such-host.invalid", 3000);
        waitFor(() -> scripts().contains("cc.onDnsLookup('no-such-host.invalid', '')"));

        // Never started: only the timeout, counted from construction, can end it.
        AtomicReference<String> ip = new AtomicReference<>();
        DNSLookupThread lookup = new DNSLookupThread("localhost", 50);
        // The runnable stores whatever getIP() gives; the test expects it to run once the 50 ms
        // pass and to give an empty string, not null, even though localhost would resolve if the
        // lookup had been started.
        lookup.setRunnable(() -> ip.set(lookup.getIP()));
        // Comparing with "".equals stays false while ip is still null, so polling goes on until
        // the runnable has run.
        waitFor(() -> "".equals(ip.get()));
    }

    @Test
    public void deviceIdOrderAndRestart() throws Exception {
        // A non-empty stored "aid" is returned ahead of any MAC or Android id.
        NativeUtil.wegame_saveStringToPreference("aid", "stored-id");
        assertEquals("stored-id", NativeUtil.wegame_getDeviceId());

        restartWithoutStoredId();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("11:22:33:44:55:66");
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        // With the cache and the stored id cleared, a real Wi-Fi MAC wins over the Android id,
        // although both are set.
        assertEquals("11:22:33:44:55:66", NativeUtil.wegame_getDeviceId());

        // The default MAC and the all-zero Android id count as missing: a network interface's MAC
        // or a generated id takes their place, and is kept across a restart.
        restartWithoutStoredId();
        shadowOf(wifiInfo).setMacAddress("02:00:00:00:00:00");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "0000000000000000");
        String deviceId = NativeUtil.wegame_getDeviceId();
        // Either an uppercase MAC such as 0A:1B:2C:3D:4E:5F or "a-" plus a 36-character
        // UUID-shaped id is accepted.
        assertTrue(deviceId, deviceId.matches("([0-9A-F]{2}:){5}[0-9A-F]{2}|a-[0-9a-f-]{36}"));
        assertFalse(deviceId.equals("02:00:00:00:00:00"));
        // Only the cache is cleared and the stored id is kept, so the next call must return the
        // same id even though a usable MAC is back.
        setStatic(DeviceUtil.class, "mDeviceId", null);
        shadowOf(wifiInfo).setMacAddress("11:22:33:44:55:66");
        assertEquals(deviceId, NativeUtil.wegame_getDeviceId());
    }

    /**
     * Imitates a fresh start by clearing DeviceUtil's static cache through reflection and storing
     * an empty "aid", which the code under test must treat as absent.
     */
    private void restartWithoutStoredId() throws Exception {
        setStatic(DeviceUtil.class, "mDeviceId", null);
        NativeUtil.wegame_saveStringToPreference("aid", "");
    }

    @Test
    public void adjustEventRules() throws Exception {
        // Four calls but only three events are awaited, and the first event seen is badjson, so an
        // empty token must send nothing.
        NativeUtil.wegame_trackAdjustEvent("", "{\"level\":3}", null);
        // The event is still sent despite malformed callback JSON; it is expected to carry neither
        // callback_params nor revenue.
        NativeUtil.wegame_trackAdjustEvent("badjson", "{level", "{\"revenue\":\"1\",\"currency\":\"USD\"}");
        NativeUtil.wegame_trackAdjustEvent("nocurrency", "", "{\"revenue\":\"2\"}");
        NativeUtil.wegame_trackAdjustEvent("zero", "", "{\"revenue\":\"0\",\"currency\":\"USD\"}");
        // The events are expected in call order, which the indexed checks below rely on.
        waitFor(() -> adjustEvents(activity).size() == 3);
        List<ActivityPackage> events = adjustEvents(activity);
        assertEquals("badjson", events.get(0).getParameters().get("event_token"));
        assertNull(events.get(0).getParameters().get("callback_params"));
        assertNull(events.get(0).getParameters().get("revenue"));
        assertEquals("nocurrency", events.get(1).getParameters().get("event_token"));
        assertNull(events.get(1).getParameters().get("revenue"));
        assertEquals("zero", events.get(2).getParameters().get("event_token"));
        assertNull(events.get(2).getParameters().get("revenue"));
    }

    @Test
    public void jsonMalformedInputAndBranches() {
        // A null map gives an empty string, and the malformed inputs below give empty collections,
        // not exceptions.
        assertEquals("", JSONUtil.convertMapToJson(null));
        assertTrue(JSONUtil.convertStringToMap("{level").isEmpty());
        assertTrue(JSONUtil.jsonToList("[1,", Integer.class).isEmpty());
        // A JSON object yields nothing, a primitive one element.
        assertTrue(JSONUtil.performTransform(Collections.singletonMap("a", 1), Integer.class).isEmpty());
        assertEquals(Collections.singletonList("x"), JSONUtil.performTransform("x", String.class));
        Receiver receiver = new Receiver();
        // Naming a method that Receiver lacks must throw nothing and leave received null.
        JSONUtil.performTransformWithEvaluation(receiver, "noSuchMethod", new int[]{1}, Integer.class);
        assertNull(receiver.received);
    }

    @Test
    public void secondNetworkUnregisterDoesNothing() {
        // Destroying the activity counts as the first unregister; the explicit call is the second,
        // and the test has no assertion, so it passes only if nothing is thrown.
        controller.pause().stop().destroy();
        NetworkUtil.unregister(activity);
    }
}
