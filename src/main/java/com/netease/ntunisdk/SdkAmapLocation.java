/*
 * Wraps the AMap location client as a UniSDK channel that answers location-based extend-function
 * requests from the game. A JSON request passed to extendFunc is moved onto a worker-thread
 * handler. There it is parsed, permissions are checked, and the code either reuses a fix it
 * already holds or starts AMap and system location updates. The first AMap result is sent back
 * onto the worker, which stops updates and dispatches the pending method. Each reply is JSON built
 * from the AMap fix plus the freshest valid system last-known location; it either goes straight
 * back through extendFuncCall or is posted to the main handler, which runs ConnectServTask against
 * the LBS server. Fields such as mCachedMethodId, mCursor and mPreNearbyLocation carry state
 * between these steps, and going to the background stops updates and makes the worker drop queued
 * messages.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to both AMap and the system LocationManager, but only the AMap callback drives requests.
 * The system callbacks just log; system coordinates are read later through getLastKnownLocation in
 * getAndroidLocation.
 */
public class SdkAmapLocation extends SdkBase implements AMapLocationListener, LocationListener {

    private static final String SDK_VER = "5.2.0";
    private static final String CHANNEL = "amap_location";
    private static final String TAG = "UniSDK AmapLocation";
    private static final String SERV_API_VERSION = "v1";
    private static final String URL_TEST = "https://lbs.example:8000/";
    /**
     * checkValid rejects any fix whose reported accuracy radius (metres, as Location.getAccuracy
     * reports it) is above this value.
     */
    private static final int MAX_VALID_ACCURACY = 5000;
    private static final String TAG_LBS = "lbs";
    private static final String METHOD_GET_LOCATION = "getLocation";
    private static final String METHOD_GET_NEARBY = "getNearby";
    private static final String METHOD_GET_NEARBY_REQ = "getNearbyReqInfo";
    private static final String METHOD_GET_REQ = "getReqInfo";

    /**
     * Both location permissions; getRuntimePermissions narrows this to the ones the app's manifest
     * actually declares.
     */
    private static final String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Each entry is matched as a substring of the upper-cased device string built in
     * isBlackListDevice. On a match, startLocation registers no system providers and
     * getAndroidLocation reads only the network provider.
     */
    private static final String[] DEVICE_BLACK_LIST = {
            "GIONEE"
    };

    /**
     * Known method ids. workerExtendFunc accepts them even without the lbs tag, and
     * performOtherExtendMethod skips them because dedicated handlers serve them.
     */
    private static final Set<String> sMethodSet = new HashSet<String>();

    static {
        sMethodSet.add(METHOD_GET_LOCATION);
        sMethodSet.add(METHOD_GET_NEARBY);
        sMethodSet.add(METHOD_GET_NEARBY_REQ);
        sMethodSet.add(METHOD_GET_REQ);
    }

    /**
     * Codes 0, 2, 4 and 5 are handled by WorkerHandler; codes 6, 7 and 8 are handled by
     * MainHandler.
     */
    private static final int CODE_EXTEND_FUNC = 0;
    private static final int CODE_DIRECT_EXTEND = 2;
    private static final int CODE_DIRECT_GET_NEARBY = 4;
    private static final int CODE_AFTER_LOCATION_RETURN = 5;
    private static final int CODE_GET_NEIGHBOUR = 6;
    private static final int CODE_REPORT_LOC = 7;
    private static final int CODE_PERFORM_OTHER_METHOD = 8;
    /**
     * Derived from the hash of TAG; the modulo keeps it below 65535. sdkOnRequestPermissionsResult
     * uses it to recognise its own permission request.
     */
    private static final int CODE_REQ_PERMISSION = Math.abs(TAG.hashCode()) % 65535;

    /**
     * Filled lazily by getRuntimePermissions; it stays null if the package lookup throws.
     */
    private String[] runtimePermissions = null;
    private LocationManager androidLocationManager;
    private AMapLocationClient locationClient = null;
    /**
     * Method id waiting for a fresh fix. An empty string means nothing is pending; it is reset to
     * empty after each dispatch or denial.
     */
    private String mCachedMethodId = "";
    /**
     * Last value handed to doAfterLocationReturn, which may be null or invalid. CODE_DIRECT_EXTEND
     * answers with whatever this holds when that message is handled.
     */
    private AMapLocation mCachedLocation = null;
    /**
     * Fix used by the previous nearby or request-info call. It is reused for paging whenever the
     * next request carries a non-zero cursor.
     */
    private AMapLocation mPreNearbyLocation = null;
    /**
     * True from startLocation until stopLocation. While it is set, new requests are answered later
     * from mCachedLocation instead of starting another session.
     */
    private boolean mInProcess = false;
    private String mCachedGameId = null;
    /**
     * Paging and filter values from the latest request. optInt yields 0 when a key is absent, and
     * getNearbyQueryParam leaves zero values out of the query.
     */
    private int mDistance;
    private int mPeriod;
    private int mLimit;
    private int mCursor;
    private String mServerId;
    /**
     * Every top-level key of the latest request. ConnectServTask merges these into its request
     * body from a background thread while the worker thread may refill them, hence the concurrent
     * map.
     */
    private final Map<String, Object> mOtherParams = new ConcurrentHashMap<>();
    private Handler mWorkerHandler;
    private Handler mMainHandler;
    private boolean mInBlackList = false;
    /**
     * Set by sdkOnStop and cleared by sdkOnResume. While true, workerExtendFunc and WorkerHandler
     * ignore all work.
     */
    private boolean mInBackground = false;
    /**
     * Zero means not read yet; getTargetSdkVersion fills it on first use.
     */
    private int mTargetSdkVersion = 0;

    public SdkAmapLocation(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.i(TAG, "init");
        // The client gets the application context, so it holds no reference to the hosting
        // activity.
        locationClient = new AMapLocationClient(myCtx.getApplicationContext());
        locationClient.setLocationOption(getDefaultOption());
        locationClient.disableBackgroundLocation(true);

        locationClient.setLocationListener(this);
        androidLocationManager = (LocationManager) myCtx.getSystemService(Context.LOCATION_SERVICE);

        // Both handlers keep only a weak reference to this instance. Messages to the worker run on
        // the shared worker looper from HandlerThreadUtil; messages to the main handler run on the
        // UI thread.
        mWorkerHandler = new WorkerHandler(HandlerThreadUtil.getWorkerThread().getLooper(), this);
        mMainHandler = new MainHandler(Looper.getMainLooper(), this);
        mInBlackList = isBlackListDevice();
        UniSdkUtils.i(TAG, "this devices is in black-list? - " + mInBlackList);

        // Init reports success synchronously with code 0. Permissions are not asked for until a
        // location method is requested.
        if (null != onFinishInitListener) {
            onFinishInitListener.finishInit(0);
        }
    }

    /**
     * Sets up continuous high-accuracy updates every 2000 ms with reverse-geocoded addresses.
     * Because the client keeps running, doAfterLocationReturn must call stopLocation once a method
     * has been served.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(10000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // The protocol setter is static on AMapLocationClientOption, so it applies process-wide
        // rather than to this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        // Mock locations are accepted only when UniSdkUtils.isDebug is set.
        mOption.setMockEnable(UniSdkUtils.isDebug);
        return mOption;
    }

    @Override
    public void login() {

    }

    @Override
    public String getLoginSession() {
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void logout() {

    }

    @Override
    public void openManager() {

    }

    /**
     * The only gate here is a non-null context; startLocation itself guards against repeated
     * starts.
     */
    private void checkLbsOn() {
        if (null == myCtx) {
            UniSdkUtils.e(TAG, "invalid context");
        } else {
            startLocation();
        }
    }

    /**
     * Does nothing while a session is running or after destroyLocation has nulled the client.
     * mInProcess is set before registering so that re-entry is ignored.
     */
    private void startLocation() {
        if (null != locationClient && !mInProcess) {
            UniSdkUtils.i(TAG, "startLocation");
            mInProcess = true;

            if (!mInBlackList) {
                // add system list
                List<String> providers = androidLocationManager.getProviders(true);
                if (null != providers && !providers.isEmpty()) {
                    for (String provider : providers) {
                        // Each enabled provider is registered with an 800 ms minimum interval and
                        // no distance threshold on the worker looper, so these callbacks also
                        // arrive on the worker thread.
                        androidLocationManager.requestLocationUpdates(provider, 800, 0.f, this, HandlerThreadUtil.getWorkerThread().getLooper());
                    }
                }
            }

            locationClient.startLocation();
        }
    }

    /**
     * Clears mInProcess so the next request starts a new session, and removes the system listener
     * from every provider at once. A pending mCachedMethodId is left untouched.
     */
    private void stopLocation() {
        if (null != locationClient) {
            UniSdkUtils.i(TAG, "stopLocation");
            locationClient.stopLocation();
            mInProcess = false;

            if (null != androidLocationManager) {
                androidLocationManager.removeUpdates(this);
            }
        }
    }

    /**
     * Nulling the client turns later startLocation and stopLocation calls into no-ops.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            UniSdkUtils.i(TAG, "destroyLocation");
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public void exit() {
        // Stops before destroying, so listeners are removed while the client still exists.
        stopLocation();
        destroyLocation();
        super.exit();
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void setFloatBtnVisible(boolean visible) {

    }

    @Override
    public String getSDKVersion() {
        return SDK_VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion() + "(1)";
    }

    /**
     * Ends the location session. Together with mInBackground this makes WorkerHandler discard any
     * fix or delayed request still queued.
     */
    @Override
    public void sdkOnStop() {
        UniSdkUtils.i(TAG, "onStop, all lbs function call will stop");
        mInBackground = true;
        stopLocation();
    }

    @Override
    public void sdkOnResume() {
        // Only clears the flag; location restarts with the next extendFunc call, not here.
        mInBackground = false;
    }

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        UniSdkUtils.i(TAG, "sdkOnRequestPermissionsResult");
        if (CODE_REQ_PERMISSION == requestCode) {
            // The decision re-checks the permission names through verifyPermissions and ignores
            // grantResults.
            if (verifyPermissions(permissions)) {
                checkLbsOn();
            } else {
                doWhenPermissionDenied(permissions);
            }
        }
    }

    /**
     * Answers the pending method with a null AMap fix, so the caller still receives a reply, then
     * shows a hint. Reply content can then come only from system last-known locations, whose
     * lookups are wrapped in a try block.
     */
    private void doWhenPermissionDenied(String[] permissions) {
        doItDirectly(null, mCachedMethodId);
        mCachedMethodId = "";

        // The cast requires myCtx to be an Activity.
        LbsPermissionUtil.showFailureHint((Activity) myCtx, mMainHandler, getChannel(), permissions);
    }

    private void readOtherParams(JSONObject jsonObject) {
        // Cleared first, so keys from an earlier request never reach a later server call.
        mOtherParams.clear();
        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
            String key = iter.next();
            mOtherParams.put(key, jsonObject.opt(key));
        }
    }

    @Override
    public void extendFunc(String data) {
        UniSdkUtils.i(TAG, "extendFunc: " + data);
        if (null == mWorkerHandler) {
            UniSdkUtils.e(TAG, "sdk not init...");
        } else {
            // All parsing, permission checks and JSON building then run on the worker thread.
            // Requests made before init are only logged and dropped.
            Message msg = Message.obtain(mWorkerHandler, CODE_EXTEND_FUNC, data);
            mWorkerHandler.sendMessage(msg);
        }
    }

    private void workerExtendFunc(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String methodId = jsonObject.optString("methodId");
            String tag = jsonObject.optString("tag");

            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.e(TAG, "invalid methodId");
            } else if (!TextUtils.isEmpty(tag) && TAG_LBS.equalsIgnoreCase(tag) || sMethodSet.contains(methodId)) {
                if (mInBackground) {
                    UniSdkUtils.w(TAG, "app not in foreground, lbs function will not work");
                } else {
                    mDistance = jsonObject.optInt("distance");
                    mPeriod = jsonObject.optInt("period");
                    mLimit = jsonObject.optInt("limit");
                    mCursor = jsonObject.optInt("cursor");
                    // serverid defaults to "0", which getNearbyQueryParam treats as absent; gameid
                    // defaults to null, so getMyInnerGameId falls back to SdkMgr properties.
                    mServerId = jsonObject.optString("serverid", "0");
                    mCachedGameId = jsonObject.optString("gameid", null);
                    readOtherParams(jsonObject);

                    // Paging shortcut: a later getNearby page with a non-zero cursor reuses the
                    // fix from the first page and needs no new location.
                    if (mCursor != 0 && null != mPreNearbyLocation && METHOD_GET_NEARBY.equalsIgnoreCase(methodId)) {
                        UniSdkUtils.i(TAG, "directly GET_NEARBY");
                        Message msg = Message.obtain();
                        msg.what = CODE_DIRECT_GET_NEARBY;
                        msg.obj = methodId;
                        mWorkerHandler.sendMessage(msg);
                    } else {
                        UniSdkUtils.i(TAG, "mInProcess=" + mInProcess);
                        if (mInProcess) {
                            Message msg = Message.obtain();
                            msg.what = CODE_DIRECT_EXTEND;
                            msg.obj = methodId;
                            // A session is already running, so the code does not start another
                            // one. The reply is scheduled after 1200 ms if no fix has arrived yet,
                            // otherwise after 100 ms, and it uses whatever mCachedLocation holds
                            // at that moment. mCachedMethodId is not overwritten, so the running
                            // session still serves the earlier method.
                            long delayMill = null == mCachedLocation ? 1200L : 100;
                            mWorkerHandler.sendMessageDelayed(msg, delayMill);
                        } else {
                            // The id is stored before starting, so doAfterLocationReturn or the
                            // denial path knows which method to answer.
                            mCachedMethodId = methodId;
                            startLocationMethod(true);
                        }
                    }
                }
            } else {
                UniSdkUtils.e(TAG, "invalid method tag");
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
    }

    /**
     * Keeps only the needed permissions that the manifest declares. For example, a manifest
     * declaring only FINE gives [FINE]; one declaring neither, or declaring no permissions at all,
     * gives both. The result is cached after the first successful lookup.
     */
    private String[] getRuntimePermissions() {
        if (null == runtimePermissions) {
            try {
                PackageInfo info = myCtx.getPackageManager().getPackageInfo(myCtx.getPackageName(), PackageManager.GET_PERMISSIONS);
                if (null == info.requestedPermissions) {
                    runtimePermissions = needPermissions;
                } else {
                    Set<String> permissionSet = new HashSet<>(Arrays.asList(info.requestedPermissions));
                    List<String> toDoPermissions = new LinkedList<>();
                    for (String permission : needPermissions) {
                        if (permissionSet.contains(permission)) {
                            toDoPermissions.add(permission);
                        }
                    }

                    if (toDoPermissions.size() == 0) {
                        runtimePermissions = needPermissions;
                    } else {
                        runtimePermissions = toDoPermissions.toArray(new String[0]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return runtimePermissions;
    }

    /**
     * With needReq false it only re-checks and starts; all calls shown here pass true, which asks
     * for missing permissions.
     */
    private void startLocationMethod(boolean needReq) {
        UniSdkUtils.i(TAG, "startLocationMethod, needReq=" + needReq);
        if (verifyPermissions(getRuntimePermissions())) {
            checkLbsOn();
        } else {
            if (needReq) {
                checkPermissions(getRuntimePermissions());
            }
        }
    }

    /**
     * Returns false at the first permission that fails checkPermission; an empty array passes.
     */
    private boolean verifyPermissions(String[] permissions) {
        UniSdkUtils.i(TAG, "verifyPermissions: " + Arrays.toString(permissions));
        for (String perm : permissions) {
            if (!checkPermission(perm)) {
                return false;
            }
        }
        return true;
    }

    /**
     * On KitKat and later, reads LOCATION_MODE and treats a missing setting as off. Earlier
     * versions count location as on when the allowed-providers string is non-empty.
     */
    private boolean isLocationEnabled() {
        boolean isOk = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(myCtx.getContentResolver(), Settings.Secure.LOCATION_MODE);
                isOk = locationMode != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                isOk = false;
            }
        } else {
            String locationProviders = Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isOk = !TextUtils.isEmpty(locationProviders);
        }

        return isOk;
    }

    /**
     * Below Android M every permission counts as granted. On M and later with a legacy target SDK,
     * PermissionChecker decides, and any exception leaves the result at DENIED. With a target of M
     * or later, a permission for which a rationale should be shown also counts as missing.
     */
    private boolean checkPermission(String perm) {
        boolean isOk = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getTargetSdkVersion() < Build.VERSION_CODES.M) {
                int res = PackageManager.PERMISSION_DENIED;
                try {
                    res = PermissionChecker.checkSelfPermission(myCtx, perm);
                } catch (Throwable e) {

                }
                isOk = res == PackageManager.PERMISSION_GRANTED;
            } else {
                if (null == myCtx
                        || ContextCompat.checkSelfPermission(myCtx, perm) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.shouldShowRequestPermissionRationale((Activity) myCtx, perm)) {
                    isOk = false;
                }
            }
        }
        return isOk;
    }

    /**
     * On a lookup failure the value stays 0, so the next call tries again. A 0 result sends
     * checkPermissions down the legacy-target branch.
     */
    private int getTargetSdkVersion() {
        if (0 == mTargetSdkVersion) {
            try {
                PackageInfo info = myCtx.getPackageManager().getPackageInfo(myCtx.getPackageName(), 0);
                mTargetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return mTargetSdkVersion;
    }

    /**
     * Uses the same test as the target-M branch of checkPermission, but collects every permission
     * that fails.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        UniSdkUtils.i(TAG, "findDeniedPermissions");
        List<String> needRequestPermissionList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(myCtx, perm) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) myCtx, perm)) {
                needRequestPermissionList.add(perm);
            }
        }

        return needRequestPermissionList;
    }

    /**
     * Checks run in order. A blacklisted device below M, or an app with a legacy target, cannot
     * show the runtime dialog, so the pending method is answered at once with a null fix.
     * Otherwise the missing permissions are requested. If the list is empty, no branch runs and
     * the pending id stays cached.
     */
    private void checkPermissions(String... permissions) {
        UniSdkUtils.i(TAG, "checkPermissions");
        final List<String> needRequestPermissionList = findDeniedPermissions(permissions);
        UniSdkUtils.i(TAG, "checkPermissions: " + needRequestPermissionList);

        if (mInBlackList && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doItDirectly(null, mCachedMethodId);
            mCachedMethodId = "";
        } else if (getTargetSdkVersion() < Build.VERSION_CODES.M) {
            doItDirectly(null, mCachedMethodId);
            mCachedMethodId = "";
        } else if (needRequestPermissionList.size() > 0) {
            final String[] toDoPermissions = needRequestPermissionList.toArray(new String[0]);
            // The helper uses the main handler to request permissions. A refusal comes back
            // through onDeny, and other results come back through sdkOnRequestPermissionsResult.
            LbsPermissionUtil.toReqPermission((Activity) myCtx,
                    mMainHandler, CODE_REQ_PERMISSION, toDoPermissions, new LbsPermissionUtil.OnDenyCallback() {
                @Override
                public void onDeny() {
                    doWhenPermissionDenied(toDoPermissions);
                }
            });
        }
    }

    /**
     * Fans out to all four handlers, and each one checks methodId itself. An exact name from
     * sMethodSet triggers only its own handler, any other non-empty id goes to
     * performOtherExtendMethod, and an empty id triggers none.
     */
    private void doItDirectly(AMapLocation location, String methodId) {
        UniSdkUtils.i(TAG, "doItDirectly: " + methodId);
        // return method
        returnLocation(location, methodId);

        // get nearby method
        getNearby(location, methodId);

        // get request info method
        getNearbyReqInfo(location, methodId);

        // other method
        performOtherExtendMethod(location, methodId);
    }

    /**
     * Every AMap result is cached, including null or invalid ones. Only when a method is pending
     * does this stop updates and dispatch. The fix is not run through checkValid here, so an
     * invalid fix still ends the session, and acquireBaseLocationObject then leaves it out.
     */
    private void doAfterLocationReturn(AMapLocation location) {
        mCachedLocation = location;
        if (null != location && !TextUtils.isEmpty(mCachedMethodId)) {
            UniSdkUtils.i(TAG, "this is method task");
            stopLocation();
            doItDirectly(location, mCachedMethodId);

            // clear cached method id
            mCachedMethodId = "";
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        UniSdkUtils.i(TAG, "onLocationChanged: " + aMapLocation);
        if (null != aMapLocation) {
            UniSdkUtils.i(TAG, "onReceiveLocation: accuracy=" + aMapLocation.getAccuracy());
            UniSdkUtils.i(TAG, "onReceiveLocation: lat=" + aMapLocation.getLatitude());
            UniSdkUtils.i(TAG, "onReceiveLocation: log=" + aMapLocation.getLongitude());
        }

        // Moves the fix onto the worker thread, so the cached fields are changed only there,
        // whatever thread AMap calls back on.
        Message message = Message.obtain(mWorkerHandler, CODE_AFTER_LOCATION_RETURN, aMapLocation);
        mWorkerHandler.sendMessage(message);
    }

    @Override
    public void onLocationChanged(Location location) {
        UniSdkUtils.i(TAG, "onLocationChanged: " + location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        UniSdkUtils.i(TAG, "onStatusChanged: " + provider + "/" + status + "/" + extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
        UniSdkUtils.i(TAG, "onProviderEnabled: " + provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        UniSdkUtils.i(TAG, "onProviderDisabled: " + provider);
    }

    /**
     * true asks WifiListUtil for a fresh list, false takes its stored array; every call shown
     * passes true. putOpt adds nothing when the value is null.
     */
    private void appendWifiList(JSONObject jsonObject, boolean isGetNearBy) {
        try {
            if (isGetNearBy) {
                jsonObject.putOpt("wifi", WifiListUtil.acquireSingleWifiList(myCtx));
            } else {
                jsonObject.putOpt("wifi", WifiListUtil.getArray());
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendWifiList: " + jsonObject);
    }

    /**
     * Picks the newest valid last-known fix across enabled providers. For example, valid gps at
     * time 1000 and valid network at time 2000 gives network. A provider that throws, such as
     * without permission, is skipped, so the result can be null.
     */
    private Location getAndroidLocation() {
        UniSdkUtils.i(TAG, "getAndroidLocation");
        Location result = null;
        List<String> providers = androidLocationManager.getProviders(true);
        if (null != providers && !providers.isEmpty()) {
            for (String provider : providers) {
                if (mInBlackList && !provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
                    continue;
                try {
                    Location tmp = androidLocationManager.getLastKnownLocation(provider);
                    if (checkValid(tmp)) {
                        // return the most recently location
                        if (null == result || result.getTime() < tmp.getTime()) {
                            result = tmp;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * User fields come from SdkMgr properties; putOpt leaves out any that are null.
     */
    private void appendOtherInfo(JSONObject jsonObject) {
        try {
            JSONObject userObj = new JSONObject();
            userObj.putOpt("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
            userObj.putOpt("udid", SdkMgr.getInst().getUdid());
            userObj.putOpt("uid", SdkMgr.getInst().getPropStr("UIN"));
            userObj.putOpt("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));
            userObj.putOpt("rolename", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
            userObj.putOpt("rolelevel", SdkMgr.getInst().getPropStr("USERINFO_GRADE"));
            jsonObject.putOpt("user", userObj);

            JSONObject sysObj = new JSONObject();
            sysObj.putOpt("platform", "android");
            jsonObject.putOpt("system", sysObj);

            // add model info
            jsonObject.putOpt("model", Build.MANUFACTURER + "#" + Build.BRAND + "#" + Build.MODEL);
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendOtherInfo: " + jsonObject);
    }

    private void appendReqUrl(JSONObject jsonObject, String methodId) {
        try {
            String reqUrl = getReqUrl() + "/neighbor" + getNearbyQueryParam();
            JSONObject locObj = jsonObject.optJSONObject("location");
            String locTag = getLocTag(locObj);
            if (!TextUtils.isEmpty(locTag)) {
                locObj = locObj.optJSONObject(locTag);
                // The coordinates come from the preferred sub-object that getLocTag picks: "gaode"
                // if present, otherwise "android".
                reqUrl += ((reqUrl.contains("?") ? "&" : "?") + "lat=" + locObj.optDouble("lat") + "&log=" + locObj.optDouble("log"));
            }
            reqUrl += ((reqUrl.contains("?") ? "&" : "?") + "gameid=" + getMyInnerGameId(mCachedGameId));
            if (METHOD_GET_REQ.equalsIgnoreCase(methodId)) {
                reqUrl = reqUrl.replace("/neighbor", "/xxxxxx");
            }
            jsonObject.putOpt("reqUrl", reqUrl);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        UniSdkUtils.i(TAG, "after appendReqUrl: " + jsonObject);
    }

    /**
     * Puts each valid source in its own sub-object, "android" and "gaode". With needSelect it also
     * flattens the values to the top level, where the AMap values, written second, overwrite the
     * system ones. The "location" key is omitted when neither source is valid, and later steps
     * test for it.
     */
    private JSONObject acquireBaseLocationObject(AMapLocation location, boolean needSelect) {
        UniSdkUtils.i(TAG, "acquireBaseLocationObject");
        JSONObject jsonObject = new JSONObject();

        UniSdkUtils.i(TAG, "before getAndroidLocation()");
        Location androidLoc = getAndroidLocation();
        UniSdkUtils.i(TAG, "after getAndroidLocation()-" + androidLoc);

        boolean hasLocation = false;

        JSONObject locObj = new JSONObject();
        if (checkValid(androidLoc)) {
            hasLocation = true;
            try {
                JSONObject adLocObj = new JSONObject();
                adLocObj.putOpt("lat", androidLoc.getLatitude());
                adLocObj.putOpt("log", androidLoc.getLongitude());
                adLocObj.putOpt("accuracy", androidLoc.getAccuracy());
                adLocObj.putOpt("provider", androidLoc.getProvider());
                locObj.putOpt("android", adLocObj);

                if (needSelect) { // if single, put basic info
                    locObj.putOpt("lat", androidLoc.getLatitude());
                    locObj.putOpt("log", androidLoc.getLongitude());
                    locObj.putOpt("accuracy", androidLoc.getAccuracy());
                }
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
        }

        if (checkValid(location)) {
            hasLocation = true;
            try {
                JSONObject amapLocObj = new JSONObject();
                amapLocObj.putOpt("lat", location.getLatitude());
                amapLocObj.putOpt("log", location.getLongitude());
                amapLocObj.putOpt("addr", location.getAddress());
                amapLocObj.putOpt("accuracy", location.getAccuracy());
                locObj.putOpt("gaode", amapLocObj);

                if (needSelect) {
                    locObj.putOpt("lat", location.getLatitude());
                    locObj.putOpt("log", location.getLongitude());
                    locObj.putOpt("addr", location.getAddress());
                    locObj.putOpt("accuracy", location.getAccuracy());
                }
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
        }

        if (hasLocation) {
            try {
                jsonObject.putOpt("location", locObj);
            } catch (Exception e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
        }

        UniSdkUtils.i(TAG, "base loc: " + jsonObject);

        return jsonObject;
    }

    /**
     * getLocation never contacts the server; the flattened location goes straight back to the
     * caller on the worker thread.
     */
    private void returnLocation(AMapLocation location, String methodId) {
        if (METHOD_GET_LOCATION.equalsIgnoreCase(methodId)) {
            UniSdkUtils.i(TAG, "returnLocation: " + location);
            // return single location info, it has address
            JSONObject jsonObject = acquireBaseLocationObject(location, true);
            try {
                jsonObject.putOpt("methodId", METHOD_GET_LOCATION);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }

            UniSdkUtils.i(TAG, "extendFuncCall: " + jsonObject);

            extendFuncCall(jsonObject.toString());
        }
    }

    /**
     * Treats the array as name/value pairs and skips values equal to "0". For example, distance 0,
     * period 0, limit 20, cursor 0 and serverid "0" gives "?limit=20"; all zeros gives an empty
     * string, so no "?" is added.
     */
    private String getNearbyQueryParam() {
        String[] queryParams = {
                "distance", ("" + mDistance),
                "period", ("" + mPeriod),
                "limit", ("" + mLimit),
                "cursor", ("" + mCursor),
                "serverid", ("" + mServerId)
        };

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < queryParams.length; i += 2) {
            if ("0".equals(queryParams[i + 1])) continue;

            if (sb.length() > 0) sb.append("&");
            sb.append(queryParams[i]).append("=").append(queryParams[i + 1]);
        }

        String result = sb.toString();
        if (sb.length() > 0) {
            result = "?" + result;
        }
        return result;
    }

    /**
     * A non-zero cursor with an earlier fix reuses that fix, so every page of a query is centred
     * on the same point. The body is cached and posted even without a "location" key;
     * ConnectServTask then replies with an empty result.
     */
    private void getNearby(AMapLocation location, String methodId) {
        if (METHOD_GET_NEARBY.equalsIgnoreCase(methodId)) {
            AMapLocation targetLocation = location;
            if (mCursor != 0 && null != mPreNearbyLocation) {
                // if next cursor request, use cached location
                targetLocation = mPreNearbyLocation;
            }
            UniSdkUtils.i(TAG, "getNearby: " + targetLocation);

            JSONObject jsonObject = acquireBaseLocationObject(targetLocation, false);

            // put wifi list
            appendWifiList(jsonObject, true);

            // append other
            appendOtherInfo(jsonObject);

            // cached prev location
            mPreNearbyLocation = targetLocation;

            // post in main thread.
            Message msg = Message.obtain(mMainHandler, CODE_GET_NEIGHBOUR, jsonObject);
            mMainHandler.sendMessage(msg);
        }
    }

    /**
     * Does not contact the server. It returns the request body and reqUrl so the caller can make
     * the request itself. Without a valid location the reply carries only methodId, and
     * mPreNearbyLocation stays unchanged.
     */
    private void getNearbyReqInfo(AMapLocation location, String methodId) {
        if (METHOD_GET_NEARBY_REQ.equalsIgnoreCase(methodId) || METHOD_GET_REQ.equalsIgnoreCase(methodId)) {
            AMapLocation targetLocation = location;
            if (mCursor != 0 && null != mPreNearbyLocation) {
                // if next cursor request, use cached location
                targetLocation = mPreNearbyLocation;
            }
            UniSdkUtils.i(TAG, "getReqInfo: " + targetLocation);
            JSONObject jsonObject = acquireBaseLocationObject(targetLocation, false);
            if (jsonObject.has("location")) {
                // put wifi list
                appendWifiList(jsonObject, true);

                // append other
                appendOtherInfo(jsonObject);

                appendReqUrl(jsonObject, methodId);

                // cached prev location
                mPreNearbyLocation = targetLocation;
            }

            try {
                jsonObject.putOpt("methodId", methodId);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }

            UniSdkUtils.i(TAG, "extendFuncCall: " + jsonObject);

            extendFuncCall(jsonObject.toString());
        }
    }

    /**
     * Any method outside sMethodSet gets the full body with wifi, user and URL fields, and
     * MainHandler sends it to the server path named after the method.
     */
    private void performOtherExtendMethod(AMapLocation location, String methodId) {
        if (!TextUtils.isEmpty(methodId)) {
            if (sMethodSet.contains(methodId)) {
                return;
            }
            UniSdkUtils.i(TAG, "performOtherExtendMethod: " + location);

            // get base info
            JSONObject jsonObject = acquireBaseLocationObject(location, false);

            // get wifi list
            appendWifiList(jsonObject, true);

            // append other
            appendOtherInfo(jsonObject);

            appendReqUrl(jsonObject, methodId);

            // append methodId
            try {
                jsonObject.putOpt("methodId", methodId);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }

            // request to service post in main thread.
            Message msg = Message.obtain(mMainHandler, CODE_PERFORM_OTHER_METHOD, jsonObject);
            mMainHandler.sendMessage(msg);
        }
    }

    private String getReqUrl() {
        String url = SdkMgr.getInst().getPropStr("UNISDK_LBS_URL");
        if (TextUtils.isEmpty(url)) {
            url = URL_TEST;
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url + "/" + SERV_API_VERSION;
    }

    /**
     * Starts ConnectServTask from the UI thread, the thread AsyncTask.execute expects. The weak
     * reference means messages handled after the instance is collected are dropped.
     */
    static class MainHandler extends Handler {
        private final WeakReference<SdkAmapLocation> mRef;

        MainHandler(Looper looper, SdkAmapLocation inst) {
            super(looper);
            mRef = new WeakReference<>(inst);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkAmapLocation inst = mRef.get();
            if (null == inst) {
                UniSdkUtils.e(TAG, "null inst");
                return;
            }

            switch (msg.what) {
                case CODE_GET_NEIGHBOUR: {
                    // The query is rebuilt from the fields as they are when this message runs, not
                    // when the body was built.
                    new ConnectServTask(inst, inst.getReqUrl() + "/neighbor" + inst.getNearbyQueryParam(),
                            METHOD_GET_NEARBY).execute((JSONObject) msg.obj);
                    break;
                }
                case CODE_REPORT_LOC: {
                    // A null method id makes onPostExecute skip the callback, so this upload
                    // returns nothing to the caller.
                    new ConnectServTask(inst, inst.getReqUrl() + "/location", null).execute((JSONObject) msg.obj);
                    break;
                }
                case CODE_PERFORM_OTHER_METHOD: {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    String methodId = jsonObject.optString("methodId");
                    // The server path is the method id itself, under the versioned base URL.
                    new ConnectServTask(inst, inst.getReqUrl() + "/" + methodId,
                            methodId).execute(jsonObject);
                    break;
                }
                default: break;
            }
        }
    }

    /**
     * Drops every message while the app is in the background, including delayed replies and
     * arriving fixes. Such requests are therefore never answered.
     */
    static class WorkerHandler extends Handler {
        private final WeakReference<SdkAmapLocation> mRef;

        WorkerHandler(Looper looper, SdkAmapLocation inst) {
           super(looper);
           mRef = new WeakReference<>(inst);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkAmapLocation inst = mRef.get();
            if (null == inst) {
                UniSdkUtils.e(TAG, "null inst");
                return;
            } else if (inst.mInBackground) {
                UniSdkUtils.w(TAG, "app not in foreground, lbs function will not work");
                return;
            }

            switch (msg.what) {
                case CODE_EXTEND_FUNC: {
                    inst.workerExtendFunc((String) msg.obj);
                    break;
                }
                case CODE_DIRECT_EXTEND: {
                    // Reads mCachedLocation when the message runs, which may be a fix that arrived
                    // during the delay.
                    inst.doItDirectly(inst.mCachedLocation, (String) msg.obj);
                    break;
                }
                case CODE_DIRECT_GET_NEARBY: {
                    inst.doItDirectly(inst.mPreNearbyLocation, (String) msg.obj);
                    break;
                }
                case CODE_AFTER_LOCATION_RETURN: {
                    inst.doAfterLocationReturn((AMapLocation) msg.obj);
                    break;
                }
                default: break;
            }
        }
    }

    /**
     * The constructor runs on the main thread, doInBackground runs on the AsyncTask pool, and
     * onPostExecute runs back on the main thread. The response JSON becomes the reply to the
     * caller.
     */
    static class ConnectServTask extends AsyncTask<JSONObject, Integer, JSONObject> {
        private final WeakReference<SdkAmapLocation> mRef;
        private final String mToken;
        private final String mMethodId;
        private String mUrl;

        ConnectServTask(SdkAmapLocation inst, String url, String methodId) {
            UniSdkUtils.i(TAG, "ConnectServTask init");
            mRef = new WeakReference<>(inst);
            // gameid is added here, so mUrl always holds a "?" afterwards, and doInBackground can
            // append with "&".
            mUrl = url + (url.contains("?") ? "&" : "?") + "gameid=" + SdkAmapLocation.getMyInnerGameId(inst.mCachedGameId);
            mToken = SdkMgr.getInst().getPropStr("X-LBS-TOKEN");
            mMethodId = methodId;
        }

        /**
         * Adds each stored request key the body does not already have, then clears the map, so one
         * request's extras reach at most one server call.
         */
        private void appendOtherParams(JSONObject jsonObject) throws JSONException {
            SdkAmapLocation inst = mRef.get();
            if (null != inst) {
                for (Map.Entry<String, Object> entry : inst.mOtherParams.entrySet()) {
                    if (!jsonObject.has(entry.getKey())) {
                        jsonObject.putOpt(entry.getKey(), entry.getValue());
                    }
                }
                inst.mOtherParams.clear();
            }
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            UniSdkUtils.i(TAG, "ConnectServTask doInBackground");
            JSONObject resultObj = new JSONObject();
            // When any guard fails (no body, no token for getNearby, no location, instance
            // collected, or no network), an empty object is returned, and onPostExecute still
            // replies with methodId.
            if (null == params || params.length == 0) {
                UniSdkUtils.e(TAG, "no valid json object passed.");
            } else if (TextUtils.isEmpty(mToken) && METHOD_GET_NEARBY.equalsIgnoreCase(mMethodId)) {
                UniSdkUtils.e(TAG, "no valid X_LBS_TOKEN.");
            } else {
                JSONObject jsonObject = params[0];
                SdkAmapLocation inst = mRef.get();
                if (jsonObject.has("location") && null != inst && UniSdkUtils.isNetworkAvailable(inst.myCtx)) {
                    try {
                        appendOtherParams(jsonObject);

                        JSONObject locObj = jsonObject.optJSONObject("location");
                        String locTag = getLocTag(locObj);

                        if (!TextUtils.isEmpty(locTag)) {
                            locObj = locObj.optJSONObject(locTag);
                            mUrl += ("&lat=" + locObj.optDouble("lat") + "&log=" + locObj.optDouble("log"));
                        }

                        // If the request or the parsing throws, resultObj stays empty. If
                        // calculateDistances throws instead, the parsed response is kept with
                        // distances filled in only for the entries before the failure.
                        resultObj = new JSONObject(HttpReqUtil.doHttpReq(mUrl, mToken, jsonObject.toString()));

                        // calculate distance
                        calculateDistances(jsonObject, resultObj);

                    } catch (Exception e) {
                        UniSdkUtils.w(TAG, "" + e.getMessage());
                    }
                }

            }
            return resultObj;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            UniSdkUtils.i(TAG, "post, config=" + jsonObject);
            // skip upload location and error
            if (!TextUtils.isEmpty(mMethodId)) {

                try {
                    jsonObject.putOpt("methodId", mMethodId);
                } catch (JSONException e) {
                    UniSdkUtils.w(TAG, "" + e.getMessage());
                }

                SdkAmapLocation inst = mRef.get();
                if (null != inst) {
                    // callback to upper app
                    inst.extendFuncCall(jsonObject.toString());
                }
            }
        }

        /**
         * Measures from the preferred request location to each result's "location" using
         * Location.distanceTo, in metres. The value is written as "distance" and replaces any
         * value the server sent. An entry without "location" throws and stops the loop.
         */
        private void calculateDistances(JSONObject reqObj, JSONObject object) throws Exception {
            if (null != object && object.has("results")) {
                JSONObject srcLocObj = reqObj.optJSONObject("location");
                String tag = getLocTag(srcLocObj);


                if (TextUtils.isEmpty(tag)) {
                    UniSdkUtils.w(TAG, "not found src location tag");
                    return;
                } else {
                    srcLocObj = srcLocObj.optJSONObject(tag);
                    Location srcLoc = new Location(tag);
                    srcLoc.setLatitude(srcLocObj.optDouble("lat"));
                    srcLoc.setLongitude(srcLocObj.optDouble("log"));

                    JSONArray users = object.optJSONArray("results");
                    for (int i = 0; i != users.length(); i++) {
                        JSONObject result = users.optJSONObject(i);
                        JSONObject respLoc = result.optJSONObject("location");
                        Location destLoc = new Location("server");
                        destLoc.setLatitude(respLoc.optDouble("lat"));
                        destLoc.setLongitude(respLoc.optDouble("log"));

                        result.putOpt("distance", srcLoc.distanceTo(destLoc));
                    }
                }
            } else {
                UniSdkUtils.w(TAG, "no calculate dist");
            }
        }
    }

    /**
     * Rejects null, an accuracy of exactly 0 or above 5000, and a latitude or longitude of exactly
     * 0. For example, accuracy 30 at 30.2, 120.1 passes; accuracy 6000 fails.
     */
    private static boolean checkValid(Location location) {
        return null != location
                && 0.f != location.getAccuracy()
                && MAX_VALID_ACCURACY >= location.getAccuracy()
                && 0 != location.getLatitude()
                && 0 != location.getLongitude();
    }

    /**
     * Applies the same rules as the Location overload to AMap fixes, including error results,
     * which report accuracy 0.
     */
    private static boolean checkValid(AMapLocation location) {
        return null != location
                && 0.f != location.getAccuracy()
                && MAX_VALID_ACCURACY >= location.getAccuracy()
                && 0 != location.getLatitude()
                && 0 != location.getLongitude();
    }

    /**
     * Joins DEVICE, MANUFACTURER, BRAND, BOARD and MODEL with "#" and upper-cases the result, so a
     * list entry matches any of those fields in any case.
     */
    private static boolean isBlackListDevice() {
        boolean isOk = false;
        String thisDevice = Build.DEVICE + "#" + Build.MANUFACTURER + "#" + Build.BRAND + "#" + Build.BOARD + "#" + Build.MODEL;
        thisDevice = thisDevice.toUpperCase();

        for (String item : DEVICE_BLACK_LIST) {
            if (thisDevice.contains(item)) {
                isOk = true;
                break;
            }
        }

        return isOk;
    }

    /**
     * Tries the gameid from the request first, then the YY_GAMEID property, then JF_GAMEID; the
     * result may still be empty.
     */
    private static String getMyInnerGameId(String cachedGameId) {
        if (TextUtils.isEmpty(cachedGameId)) {
            SdkMgr inst = SdkMgr.getInst();
            cachedGameId = inst.getPropStr("YY_GAMEID");
            if (TextUtils.isEmpty(cachedGameId)) {
                cachedGameId = inst.getPropStr("JF_GAMEID");
            }
        }
        return cachedGameId;
    }

    /**
     * Prefers "gaode" over "android" and returns null when neither is present or the object is
     * null. Callers test the result with TextUtils.isEmpty.
     */
    private static String getLocTag(JSONObject jsonObject) {
        String tag = null;
        if (null != jsonObject) {
            if (jsonObject.has("gaode")) {
                tag = "gaode";
            } else if (jsonObject.has("android")) {
                tag = "android";
            }
        }
        return tag;
    }
}
