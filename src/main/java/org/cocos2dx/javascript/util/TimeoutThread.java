/*
 * Daemon thread that sleeps for timeout milliseconds and then runs the runnable, unless cancel was
 * called first or the sleep was interrupted.
 */
package org.cocos2dx.javascript.util;

public class TimeoutThread extends Thread {

    private volatile boolean isCanceled = false;
    private int timeout;
    private Runnable runnable = null;

    public TimeoutThread(int timeout, Runnable runnable) {
        this.timeout = timeout;
        this.runnable = runnable;
        this.setDaemon(true);
    }

    public void cancel() {
        synchronized (this) {
            this.isCanceled = true;
        }
    }

    @Override
    public void run() {
        try {
            Thread.sleep(timeout);
            // isCanceled is checked only once, after the sleep, so calling cancel later cannot
            // stop a runnable that has already started.
            if (!isCanceled && runnable != null) {
                runnable.run();
            }
        } catch (InterruptedException e) {
            isCanceled = true;
        }
    }
}
