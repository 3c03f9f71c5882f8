/*
 * Fetch callback that, after a successful request with a body, records the ad_id value in the
 * click-times JSON object, under the ad's id as text. PushManager.run clears that object at each
 * daily reset.
 */
package com.lorvinex.adweb;

import android.content.Context;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.model.AdInfo;
import com.lorvinex.fwb.util.net.FetchCallback;

final class PushRecordCallback implements FetchCallback {
    private Context context;
    private AdInfo  adInfo;
    private long    ad_id;


    PushRecordCallback(MR mr, Context context, AdInfo adInfo, long ad_id) {
        this.context = context;
        this.adInfo = adInfo;
        this.ad_id = ad_id;
    }

    @Override
    public final void onFetch(boolean success, String result) {

        if (result != null && success) {
            AdPrefs.putJsonLong(this.context, Constants.APP_ID, Constants.KEY_CLICK_TIMES, adInfo.getAdId() + "", ad_id);
        }
    }

}
