package org.cocos2dx.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Cocos2d-x engine's helper, which is not here: runOnGLThread runs each task in
 * order on one thread of its own, the stand-in GL thread.
 */
public class Cocos2dxHelper {
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Needs no engine setup, unlike Cocos2d-x, which queues onto its GLSurfaceView.
     */
    public static void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
