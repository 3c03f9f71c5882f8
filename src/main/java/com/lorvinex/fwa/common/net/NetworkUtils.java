/*
 * Any network type above 0 counts as available; 0 or a negative type counts as none.
 */
package com.lorvinex.fwa.common.net;

import android.content.Context;

import com.lorvinex.fwb.util.net.NetworkUtil;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.getNetworkType(context) > 0;
    }
}
