/*
 * Maps the active connection to one of three codes: NONE (0), MOBILE (1) or WIFI (10).
 */
package com.lorvinex.fwb.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtil {
    public static final int NONE = 0;
    public static final int MOBILE = 1;
    public static final int WIFI = 10;

    private NetworkUtil() {
    }

    /** NONE without a connected network, WIFI on Wi-Fi, MOBILE on any other network. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as NONE.
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}
