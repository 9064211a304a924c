package com.netease.ntunisdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The example host: does a game's part under Robolectric, reading the lines of the file that
 * -Dexample names (see the README). Run: mvn -q test -Dtest=ExampleHost -Dexample=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private final List<ScanResult> scanResults = new ArrayList<>();
    private Activity activity;
    private SdkAmapLocation sdk;
    private ShadowActivity.PermissionsRequest answeredRequest;
    private boolean grant = true;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("example")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            if (line.startsWith("{")) {
                start();
                sdk.extendFunc(line);
                // Only a short step: here the AMap client answers a run's first fix alone, so the
                // next requests are to come while that fix is in progress (see the README).
                idle(200);
            } else if (line.equals("stop")) {
                start();
                sdk.sdkOnStop();
            } else if (line.equals("resume")) {
                start();
                sdk.sdkOnResume();
            } else if (line.equals("exit")) {
                start();
                sdk.exit();
            } else if (words[0].equals("fix")) {
                SdkAmapLocationTest.fix(activity, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Float.parseFloat(words[3]));
            } else if (words[0].equals("wifi")) {
                ScanResult result = new ScanResult();
                result.BSSID = words[1];
                result.SSID = words[2];
                result.level = Integer.parseInt(words[3]);
                scanResults.add(result);
                shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(scanResults);
            } else if (words[0].equals("wait")) {
                idle(1000 * Long.parseLong(words[1]));
            } else if (words[0].equals("permissions")) {
                grant = words[1].equals("grant");
            } else if (line.contains("=")) {
                SdkMgr.getInst().setPropStr(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            } else {
                System.out.println("unknown line");
            }
        }
    }

    /** Creates and inits the plug-in before the first request or lifecycle call, as a host does. */
    private void start() {
        if (null == sdk) {
            sdk = new SdkAmapLocation(activity);
            sdk.setExtendFuncListener(answer -> System.out.println("answer: " + answer));
            sdk.init(code -> System.out.println("finishInit: " + code));
        }
    }

    /**
     * Moves the main looper's clock in short steps for that many milliseconds, as the AMap client
     * and the worker's retries need, answering a permission request as the input says.
     */
    private void idle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (null != request && request != answeredRequest) {
                answeredRequest = request;
                System.out.println("permissions " + (grant ? "granted: " : "denied: ") + Arrays.toString(request.requestedPermissions));
                int[] results = new int[request.requestedPermissions.length];
                if (grant) {
                    shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                sdk.sdkOnRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
    }
}
