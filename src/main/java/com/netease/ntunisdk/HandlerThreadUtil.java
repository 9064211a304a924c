package com.netease.ntunisdk;

import android.os.HandlerThread;

/**
 * Holds the one worker thread that the plug-in's requests and the system location updates share.
 */
public class HandlerThreadUtil {
    private static HandlerThread sWorkerThread;

    public static synchronized HandlerThread getWorkerThread() {
        if (null == sWorkerThread) {
            sWorkerThread = new HandlerThread("UniSDK AmapLocation worker");
            sWorkerThread.start();
        }
        return sWorkerThread;
    }
}
