/*
 * Handles the reply to PushManager's init request. A valid reply is saved through saveConfig
 * before any ad is picked, so handleAd checks the new interval and limits. One ad from the ads
 * array is then picked at random, or null is passed when there is none or background pushing is
 * off. A failed request calls scheduleReport(10*60), the same as a ten-minute interval elsewhere,
 * when a network type is reported.
 */
package com.lorvinex.adweb;

import android.content.Context;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.model.AdInfo;
import com.lorvinex.fwb.util.DeviceInfo;
import com.lorvinex.fwb.util.net.FetchCallback;
import com.lorvinex.fwb.util.net.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ManagerFetchCallback implements FetchCallback {
    private PushManager manager;
    private Context     context;

    ManagerFetchCallback(PushManager pm, Context context) {
        manager = pm;
        this.context = context;
    }

    @Override
    public final void onFetch(boolean success, String result) {

        if (result != null && success) {
            JSONObject json;
            try {
                json = new JSONObject(result);
            } catch (JSONException e) {
                // Unparsable text returns without rescheduling anything.
                return;
            }


            try {

                manager.saveConfig(context, json);

                List<AdInfo> ads = new ArrayList<AdInfo>();
                JSONArray array = json.optJSONArray("ads".replace("_sdk.4.6", ""));
                for (int i = 0, count = array == null ? 0 : array.length(); i < count; i++) {
                    JSONObject ad = array.optJSONObject(i);
                    AdInfo me = new AdInfo(ad);
                    ads.add(me);
                }


                if (ads.size() > 0 && AdPrefs.getBackground(context,
                        Constants.APP_ID, 0) == 0) {
                    AdInfo adInfo = ads.get(DeviceInfo.randomInt(ads.size()));
                    manager.handleAd(adInfo);

                } else {
                    // handleAd with null still reschedules the next check.
                    manager.handleAd(null);
                }
            } catch (Exception e) {

            }
        } else {

            int type = NetworkUtil.getNetworkType(this.manager.mContext);
            // A network type of zero or less ends the call with no retry scheduled.
            if (type <= 0) {
                return;
            }
            if (this.manager.pservice != null) {
                this.manager.pservice.scheduleReport(10*60);
            }
        }

    }
}
