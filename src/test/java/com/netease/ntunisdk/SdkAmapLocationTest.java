/*
 * Each test starts a local HTTP server on a free port that records every request's path, token
 * header and body and answers the same single result. The plug-in is pointed at that server
 * through SdkMgr settings. A test pushes a simulated GPS fix, sends a JSON request to extendFunc
 * and advances the main looper until the expected number of answers has arrived through the extend
 * listener. It then checks that answer and what reached the server. Permissions are either granted
 * before init or answered by hand through sdkOnRequestPermissionsResult.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.netease.ntunisdk.base.SdkMgr;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives the plug-in as its host does: an Activity, SdkMgr settings, init, extendFunc, extendFuncCall.
 * The AMap client keeps static state that a second client in the same sandbox never answers
 * through, so each test names an instrumented package of its own to get a fresh sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkAmapLocationTest {
    /**
     * Coarse, then fine; requestedCode checks that a request carries exactly these two.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Concurrent lists, because other threads may write them while the test thread polls their
     * size. The server's handler thread adds the requests.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private Activity activity;
    private SdkAmapLocation sdk;
    private HttpServer server;
    /**
     * Stays -1 until the init callback fires; startsAsChannel expects 0.
     */
    private int initCode = -1;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build
        // UNISDK_LBS_URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Each entry is "path?query token body" joined by single spaces. Tests split on the
            // first two spaces only, so spaces inside the body stay in the third part. A missing
            // header is recorded as "null".
            requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("X-LBS-TOKEN") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // One fixed reply for every path: a single result at lat 30.21, log 120.1, which the
            // getNearby test measures against the fix at 30.2, 120.1.
            byte[] reply = "{\"results\":[{\"location\":{\"lat\":30.21,\"log\":120.1}}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkMgr.init(activity);
        SdkMgr.getInst().setPropStr("UNISDK_LBS_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        SdkMgr.getInst().setPropStr("X-LBS-TOKEN", "token");
        SdkMgr.getInst().setPropStr("JF_GAMEID", "g1");
        SdkMgr.getInst().setPropStr("UIN", "u1");
        sdk = new SdkAmapLocation(activity);
        // Every extendFuncCall answer is appended here; idle and call count these entries.
        sdk.setExtendFuncListener(answers::add);
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the listener at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    /** Gives the device a GPS fix through Robolectric's LocationManager shadow (the example host uses it too). */
    static void fix(Activity activity, double lat, double lng, float accuracy) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Location services and the GPS provider are switched on first. simulateLocation then
        // hands the fix, with accuracy in metres and the current time, to the shadow's listeners.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    private void start(boolean granted) {
        // With granted false nothing is granted, so the permission tests can catch the plug-in's
        // request and answer it by hand.
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        }
        // startsAsChannel checks initCode right after start returns, so that test needs init to
        // call back before it returns.
        sdk.init(code -> initCode = code);
    }

    /** Moves the main looper's clock in short steps, as the AMap client and the worker's retries need, until count answers came or the time is up. */
    private void idle(int count, long millis) throws InterruptedException {
        // The loop ends as soon as answers reaches count, or after millis of wall time. Each turn
        // sleeps 50 ms for the other threads and moves the paused looper clock 100 ms, so the
        // looper runs about twice as fast as the wall clock. For example, 1500 ms gives about 30
        // turns and 3 s of looper time.
        for (long end = System.currentTimeMillis() + millis; answers.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Sends the request and returns the answer it gets. */
    private JSONObject call(String request) throws Exception {
        // The target is one more than the answers already held, so an earlier answer is never
        // taken for this one. With 0 answers so far, it waits for 1 and reads index 0.
        int count = answers.size() + 1;
        sdk.extendFunc(request);
        idle(count, 20000);
        // This fails if the 20 s ran out, or if a second answer arrived in the same step.
        assertEquals(count, answers.size());
        return new JSONObject(answers.get(count - 1));
    }

    private void assertNoAnswer(String request) throws Exception {
        int count = answers.size();
        sdk.extendFunc(request);
        // The request gets about 1.5 s of wall time (about 3 s on the looper) to answer; the
        // assertion holds if nothing arrives in that window.
        idle(count + 1, 1500);
        assertEquals(count, answers.size());
    }

    private int requestedCode() {
        // The Activity shadow's most recent permission request; its code is what the test passes
        // back to sdkOnRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(LOCATION.length, request.requestedPermissions.length);
        return request.requestCode;
    }

    @Test
    @Config(instrumentedPackages = "sandbox.startsAsChannel")
    public void startsAsChannel() {
        start(true);
        assertEquals(0, initCode);
        assertEquals("amap_location", sdk.getChannel());
        assertEquals("5.2.0", sdk.getSDKVersion());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.getLocationAnswersWithTheFix")
    public void getLocationAnswersWithTheFix() throws Exception {
        start(true);
        fix(activity, 30.2, 120.1, 30);
        JSONObject answer = call("{\"methodId\":\"getLocation\"}");
        assertEquals("getLocation", answer.getString("methodId"));
        JSONObject location = answer.getJSONObject("location");
        assertEquals(30.2, location.getDouble("lat"), 1e-9);
        assertEquals(120.1, location.getDouble("log"), 1e-9);
        // The 30 m accuracy passes through unchanged, and the latitude is repeated under the
        // android key.
        assertEquals(30, location.getDouble("accuracy"), 1e-9);
        assertEquals(30.2, location.getJSONObject("android").getDouble("lat"), 1e-9);
    }

    @Test
    @Config(instrumentedPackages = "sandbox.getNearbyPostsLocationAndWritesDistances")
    public void getNearbyPostsLocationAndWritesDistances() throws Exception {
        start(true);
        fix(activity, 30.2, 120.1, 30);
        // gameid g9 in the request replaces the JF_GAMEID g1 from setUp, as the posted query
        // shows.
        JSONObject answer = call("{\"methodId\":\"getNearby\",\"distance\":500,\"limit\":20,\"cursor\":0,\"serverid\":\"0\",\"gameid\":\"g9\"}");
        assertEquals("getNearby", answer.getString("methodId"));
        double distance = answer.getJSONArray("results").getJSONObject(0).getDouble("distance");
        // The server's result lies 0.01 degree of latitude north of the fix. At about 111 km per
        // degree that is about 1112 m, hence the 1100 to 1125 window.
        assertTrue("distance " + distance, distance > 1100 && distance < 1125);

        assertEquals(1, requests.size());
        String[] request = requests.get(0).split(" ", 3);
        // The query carries distance, limit and gameid from the request, then lat and log from the
        // fix. cursor and serverid are not in it.
        assertEquals("/v1/neighbor?distance=500&limit=20&gameid=g9&lat=30.2&log=120.1", request[0]);
        assertEquals("token", request[1]);
        JSONObject body = new JSONObject(request[2]);
        for (String key : new String[]{"location", "wifi", "user", "system", "model", "distance", "gameid"}) {
            assertTrue(key, body.has(key));
        }
        // uid comes from the UIN setting.
        assertEquals("u1", body.getJSONObject("user").getString("uid"));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.getNearbyWithoutTokenAnswersMethodIdOnly")
    public void getNearbyWithoutTokenAnswersMethodIdOnly() throws Exception {
        // HttpReqUtil only leaves the header out for an empty token. The earlier stop, with a
        // methodId-only answer and no request at the server, must therefore happen inside the
        // plug-in.
        SdkMgr.getInst().setPropStr("X-LBS-TOKEN", "");
        start(true);
        fix(activity, 30.2, 120.1, 30);
        JSONObject answer = call("{\"methodId\":\"getNearby\",\"limit\":20}");
        assertEquals("{\"methodId\":\"getNearby\"}", answer.toString());
        assertTrue(requests.isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.nextPageReusesTheFirstLocationWithoutNewFix")
    public void nextPageReusesTheFirstLocationWithoutNewFix() throws Exception {
        start(true);
        fix(activity, 30.2, 120.1, 30);
        call("{\"methodId\":\"getNearby\",\"limit\":20,\"cursor\":0}");
        // A new fix would now have to ask for the permissions again; the next page does not.
        shadowOf(activity.getApplication()).denyPermissions(LOCATION);
        JSONObject answer = call("{\"methodId\":\"getNearby\",\"limit\":20,\"cursor\":20}");
        assertEquals("getNearby", answer.getString("methodId"));
        // Still null: the second page made no permission request, so it did not need a new fix.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }


    @Test
    @Config(instrumentedPackages = "sandbox.otherLbsMethodIsPostedToItsPath")
    public void otherLbsMethodIsPostedToItsPath() throws Exception {
        start(true);
        fix(activity, 30.2, 120.1, 30);
        // With tag lbs, a methodId that is not built in is posted to /v1/ plus that methodId.
        // Without the tag, badRequestsGetNoAnswer expects silence.
        JSONObject answer = call("{\"methodId\":\"location\",\"tag\":\"lbs\"}");
        assertEquals("location", answer.getString("methodId"));
        assertTrue(answer.has("results"));
        // The request gives no gameid here, so the query falls back to g1 from JF_GAMEID.
        assertTrue(requests.get(0), requests.get(0).startsWith("/v1/location?gameid=g1&lat=30.2&log=120.1 token "));
    }


    @Test
    @Config(instrumentedPackages = "sandbox.grantedPermissionRunsThePendingMethod")
    public void grantedPermissionRunsThePendingMethod() throws Exception {
        start(false);
        fix(activity, 30.2, 120.1, 30);
        // Without permissions the request is held unanswered while the plug-in asks for them.
        assertNoAnswer("{\"methodId\":\"getLocation\"}");
        int code = requestedCode();
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        // Permissions are granted on the application before the result is reported; the held
        // getLocation then runs and answers with a location.
        sdk.sdkOnRequestPermissionsResult(code, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle(1, 20000);
        assertEquals(1, answers.size());
        assertTrue(new JSONObject(answers.get(0)).has("location"));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.deniedPermissionAnswersWithoutLocationAndShowsHint")
    public void deniedPermissionAnswersWithoutLocationAndShowsHint() throws Exception {
        start(false);
        // Denied, the system gives the app no fix.
        assertNoAnswer("{\"methodId\":\"getLocation\"}");
        // The denial answers the held getLocation with the methodId only.
        sdk.sdkOnRequestPermissionsResult(requestedCode(), LOCATION, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle(1, 20000);
        assertEquals(1, answers.size());
        assertEquals("{\"methodId\":\"getLocation\"}", answers.get(0));
        // Runs anything still queued on the main looper, where the posted hint dialog is expected
        // to be shown.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.stopSilencesUntilResumeAndExitDestroys")
    public void stopSilencesUntilResumeAndExitDestroys() throws Exception {
        start(true);
        fix(activity, 30.2, 120.1, 30);
        sdk.sdkOnStop();
        // While stopped, a request gets no answer. After resume it does, and after exit it gets
        // none again.
        assertNoAnswer("{\"methodId\":\"getLocation\"}");
        sdk.sdkOnResume();
        assertTrue(call("{\"methodId\":\"getLocation\"}").has("location"));
        sdk.exit();
        assertNoAnswer("{\"methodId\":\"getLocation\"}");
    }

    @Test
    @Config(instrumentedPackages = "sandbox.badRequestsGetNoAnswer")
    public void badRequestsGetNoAnswer() throws Exception {
        start(true);
        fix(activity, 30.2, 120.1, 30);
        // An empty methodId, an untagged unknown methodId and malformed JSON are each dropped
        // silently, and none reaches the server.
        assertNoAnswer("{\"methodId\":\"\"}");
        assertNoAnswer("{\"methodId\":\"location\"}");
        assertNoAnswer("{\"methodId\":");
        assertTrue(requests.isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.getNearbyReqInfo")
    public void getNearbyReqInfoAnswersWithReqUrlUnsent() throws Exception {
        start(true);
        fix(activity, 30.2, 120.1, 30);
        JSONObject answer = call("{\"methodId\":\"getNearbyReqInfo\",\"limit\":20}");
        // reqUrl is built from UNISDK_LBS_URL with limit, the fix and the default gameid g1, in an
        // order that differs from getNearby's. requests stays empty: nothing is sent.
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/v1/neighbor?limit=20&lat=30.2&log=120.1&gameid=g1",
                answer.getString("reqUrl"));
        assertTrue(answer.has("wifi") && answer.has("user") && answer.has("location"));
        assertTrue(requests.isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.getReqInfo")
    public void getReqInfoReadsXxxxxxAndYyGameId() throws Exception {
        // YY_GAMEID is set only in this test and replaces g1 in reqUrl.
        SdkMgr.getInst().setPropStr("YY_GAMEID", "yy");
        start(true);
        fix(activity, 30.2, 120.1, 30);
        JSONObject answer = call("{\"methodId\":\"getReqInfo\"}");
        // getReqInfo builds its URL on the path /v1/xxxxxx.
        assertTrue(answer.getString("reqUrl"), answer.getString("reqUrl").endsWith("/v1/xxxxxx?lat=30.2&log=120.1&gameid=yy"));
        assertTrue(requests.isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.accuracy0")
    public void fixWithAccuracy0IsNoFix() throws Exception {
        start(true);
        // A fix with accuracy 0 counts as no fix: the answer holds only the methodId, with no
        // reqUrl.
        fix(activity, 30.2, 120.1, 0);
        assertEquals("{\"methodId\":\"getNearbyReqInfo\"}", call("{\"methodId\":\"getNearbyReqInfo\"}").toString());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.accuracy6000")
    public void fixOver5000mIsNotUsed() throws Exception {
        start(true);
        // A fix with 6000 m accuracy still gets an answer, but without a location.
        fix(activity, 30.2, 120.1, 6000);
        assertFalse(call("{\"methodId\":\"getLocation\"}").has("location"));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.latitude0")
    public void fixAtLatitude0IsNotUsed() throws Exception {
        start(true);
        // Latitude exactly 0 is treated as no fix, even with 30 m accuracy.
        fix(activity, 0, 120.1, 30);
        assertFalse(call("{\"methodId\":\"getLocation\"}").has("location"));
    }
}
