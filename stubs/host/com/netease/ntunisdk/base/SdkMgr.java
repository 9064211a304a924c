// Stand-in for the host SDK's manager (the maker's own, not served): the settings the host sets
// and the device's id, read by SdkAmapLocation.
package com.netease.ntunisdk.base;

import android.content.Context;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class SdkMgr {
    private static final SdkMgr sInst = new SdkMgr();

    private final Map<String, String> mProps = new HashMap<>();
    private Context mCtx;

    public static SdkMgr getInst() {
        return sInst;
    }

    /** The host hands in its Activity before it creates the channels. */
    public static void init(Context ctx) {
        sInst.mCtx = ctx;
    }

    public void setPropStr(String key, String value) {
        mProps.put(key, value);
    }

    public String getPropStr(String key) {
        String value = mProps.get(key);
        return null == value ? "" : value;
    }

    public String getUdid() {
        return null == mCtx ? "" : Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
