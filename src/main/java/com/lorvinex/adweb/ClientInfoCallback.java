package com.lorvinex.adweb;

import android.content.Context;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.util.net.FetchCallback;

/**
 * A successful fetch with a body turns the report-client flag off, so the client is not reported
 * again. A failure or a null result turns it on.
 */
final class ClientInfoCallback implements FetchCallback {
    private Context      context;

    ClientInfoCallback(Manager pr, Context context) {
        this.context = context;
    }

    @Override
    public final void onFetch(boolean success, String result) {
        if (result != null && success) {
            AdPrefs.setReportClient(context, Constants.APP_ID, false);
        } else {
            AdPrefs.setReportClient(context, Constants.APP_ID, true);
        }
    }

}
