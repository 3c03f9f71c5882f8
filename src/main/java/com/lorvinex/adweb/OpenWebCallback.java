package com.lorvinex.adweb;

import android.content.Context;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.util.net.FetchCallback;

/**
 * A successful fetch with a body turns the notify flag off. A failure or a null result turns it
 * on.
 */
final class OpenWebCallback implements FetchCallback {
    private Context      context;

    OpenWebCallback(Manager pr, Context context) {
        this.context = context;
    }

    @Override
    public final void onFetch(boolean success, String result) {
        if (result != null && success) {
            AdPrefs.setNotifyEnabled(context, Constants.APP_ID, false);
        } else {
            AdPrefs.setNotifyEnabled(context, Constants.APP_ID, true);
        }
    }

}
