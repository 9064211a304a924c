// Stand-in for the host SDK's order type (the maker's own, not served); this plug-in pays nothing.
package com.netease.ntunisdk.base;

public class OrderInfo {
}
