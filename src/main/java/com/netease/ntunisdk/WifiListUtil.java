package com.netease.ntunisdk;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Lists the wifi access points the device sees, sent with the location to the LBS server.
 */
public class WifiListUtil {
    private static final String TAG = "UniSDK AmapLocation";
    private static JSONArray sArray = new JSONArray();

    /** Reads the WifiManager's scan results: bssid, ssid and level each. */
    public static JSONArray acquireSingleWifiList(Context ctx) {
        JSONArray array = new JSONArray();
        try {
            WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> results = null == wifiManager ? null : wifiManager.getScanResults();
            if (null != results) {
                for (ScanResult result : results) {
                    JSONObject item = new JSONObject();
                    item.putOpt("bssid", result.BSSID);
                    item.putOpt("ssid", result.SSID);
                    item.putOpt("level", result.level);
                    array.put(item);
                }
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
        sArray = array;
        return array;
    }

    /** The list that acquireSingleWifiList read last. */
    public static JSONArray getArray() {
        return sArray;
    }
}
