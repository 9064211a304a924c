// Stand-in for the host SDK's channel base class (the maker's own, not served): only what
// SdkAmapLocation calls or overrides, and the listener through which a game gets the answers.
package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class SdkBase {

    /** How the game receives each answer the plug-in gives through extendFuncCall. */
    public interface OnExtendFuncListener {
        void onExtendFuncCall(String data);
    }

    protected Context myCtx;
    private final Map<String, Boolean> mFeatures = new HashMap<>();
    private OnExtendFuncListener mExtendFuncListener;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public void setFeature(String name, boolean on) {
        mFeatures.put(name, on);
    }

    public void setExtendFuncListener(OnExtendFuncListener listener) {
        mExtendFuncListener = listener;
    }

    public void extendFuncCall(String data) {
        if (null != mExtendFuncListener) {
            mExtendFuncListener.onExtendFuncCall(data);
        }
    }

    public abstract void init(OnFinishInitListener onFinishInitListener);

    public abstract void login();

    public abstract String getLoginSession();

    public abstract String getLoginUid();

    public abstract void checkOrder(OrderInfo orderInfo);

    public abstract void logout();

    public abstract void openManager();

    public abstract String getChannel();

    public abstract void upLoadUserInfo();

    public abstract void setFloatBtnVisible(boolean visible);

    public abstract String getSDKVersion();

    protected abstract String getUniSDKVersion();

    public abstract void extendFunc(String data);

    public void sdkOnStop() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void exit() {
    }
}
