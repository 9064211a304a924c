/*
 * Both helpers post their work to the given Handler instead of acting on the calling thread, so
 * the request and the dialog run on whatever thread serves that Handler's Looper. toReqPermission
 * calls the deny callback only when starting the request throws. A refusal by the player is not
 * seen here. showFailureHint builds a one-button dialog naming the channel and the missing
 * permissions.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.Arrays;

/**
 * Asks the player for the location permissions, and tells the player when they are denied.
 */
public class LbsPermissionUtil {
    private static final String TAG = "UniSDK AmapLocation";

    /**
     * In the shown code, invoked only when requestPermissions itself throws.
     */
    public interface OnDenyCallback {
        void onDeny();
    }

    /** The system answers through the Activity, which the host forwards to sdkOnRequestPermissionsResult. */
    public static void toReqPermission(final Activity activity, Handler handler, final int requestCode,
                                       final String[] permissions, final OnDenyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                } catch (Exception e) {
                    UniSdkUtils.w(TAG, "requestPermissions failed: " + e.getMessage());
                    // The callback may be null; a throwing request is then only logged.
                    if (null != callback) {
                        callback.onDeny();
                    }
                }
            }
        });
    }

    public static void showFailureHint(final Activity activity, Handler handler, final String channel, final String[] permissions) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The posted work may run after the Activity has started closing; the hint is
                // skipped then, and a null activity is tolerated the same way.
                if (null == activity || activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage("The location feature of " + channel + " lacks the permissions: " + Arrays.toString(permissions))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
