// Stand-in for the host SDK's init callback (the maker's own, not served).
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
