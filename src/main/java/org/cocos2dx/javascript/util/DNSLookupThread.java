/*
 * Resolves one hostname on its own thread while a separate timeout thread races it, and whichever
 * finishes first runs the optional callback at most once. The shared result flag is checked and
 * set under the object's lock in both handleResult and run, which is what stops a second run of
 * the callback. Callers set the callback, start the thread, then read getIP; it returns an empty
 * string when no address was resolved.
 */
package org.cocos2dx.javascript.util;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DNSLookupThread extends Thread {
    private static final String TAG = "DNSLookupThread";
    private volatile boolean result = false;
    private final TimeoutThread timeoutThread;
    private volatile InetAddress inetAddress;
    private final String hostname;
    private Runnable runnable;

    /**
     * The timeout clock starts here in the constructor rather than in start(), so any time spent
     * before start() counts toward the timeout.
     */
    public DNSLookupThread(String hostname, int timeoutMillis) {
        Log.i(TAG, "DNSLookupThread start, hostname: " + hostname);
        this.hostname = hostname;
        this.timeoutThread = new TimeoutThread(timeoutMillis, new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "DNSLookupThread timeout");
                handleResult();
            }
        });
        timeoutThread.start();
    }

    /**
     * Shared by the timeout, lookup failures and unexpected errors; once the flag is set, later
     * calls do nothing.
     */
    private synchronized void handleResult() {
        if (!result) {
            result = true;
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public String getIP() {
        synchronized (this) {
            final String ip = inetAddress != null ? inetAddress.getHostAddress() : "";
            Log.i(TAG, "DNSLookupThread getIP, ip: " + ip);
            return ip;
        }
    }

    @Override
    public void run() {
        // On success the flag is claimed under the lock first; if the timeout already won, the
        // lookup result is ignored and the timeout thread is left alone.
        try {
            inetAddress = InetAddress.getByName(hostname);
            synchronized (this) {
                if (result) return;
                result = true;
            }
            if (timeoutThread != null) {
                timeoutThread.interrupt();
                timeoutThread.cancel();
            }
            Log.i(TAG, "DNSLookupThread success");
            if (runnable != null) {
                runnable.run();
            }
        } catch (UnknownHostException e) {
            Log.e(TAG, "DNS lookup failed for host: " + hostname, e);
            handleResult();
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error during DNS lookup", e);
            handleResult();
        }
    }

    public void setRunnable(Runnable runnable) {
        this.runnable = runnable;
    }
}
