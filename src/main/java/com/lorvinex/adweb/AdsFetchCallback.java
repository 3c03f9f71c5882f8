/*
 * Handles the server reply for the Manager flow. It saves the reply through Manager.saveInfo and
 * builds AdInfo objects from the ads array. It then picks one at random and posts it, or posts
 * null when there is nothing to show. A parsing error or any other exception ends the call without
 * posting, and a failed or null reply is ignored.
 */
package com.lorvinex.adweb;

import android.content.Context;

import com.lorvinex.fwb.config.Constants;
import com.lorvinex.fwb.model.AdInfo;
import com.lorvinex.fwb.util.DeviceInfo;
import com.lorvinex.fwb.util.UrlCheck;
import com.lorvinex.fwb.util.net.FetchCallback;
import com.lorvinex.fwb.util.pkg.PackageUtil;
import com.lorvinex.fwb.util.prefs.SecurePrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdsFetchCallback implements FetchCallback {
    private Manager             mg;
    private Context             mContext;


    AdsFetchCallback(Manager mg, Context context) {
        this.mg = mg;
        mContext = context;
    }

    @Override
    public final void onFetch(boolean success, String result) {

        if (result != null && success) {

            try {
                JSONObject json = new JSONObject(result);
                this.mg.saveInfo(mContext, json);

                List<AdInfo> ads = new ArrayList<AdInfo>();
                // An absent array counts as no ads, so null is posted.
                JSONArray array = json.optJSONArray("ads".replace("_sdk.4.6", ""));
                // A null array gives a count of zero, so the loop body never runs and the list
                // stays empty.
                for (int i = 0, count = array == null ? 0 : array.length(); i < count; i++) {
                    JSONObject ad = array.optJSONObject(i);
                    AdInfo me = new AdInfo(ad);
                    ads.add(me);
                }

                // Reads the same key AdPrefs.setFrontCount writes; any non-zero value suppresses
                // the ad even when the list has entries.
                if (ads.size() > 0 && SecurePrefs.get(this.mContext, Constants.PREFS_NAME,
                        Constants.APP_ID + "_" + Constants.KEY_FRONT, 0, Constants.CIPHER_KEY) == 0) {
                    // The random pick is used directly as the list index.
                    AdInfo adInfo = ads.get(DeviceInfo.randomInt(ads.size()));

                    // An ad whose package is already installed on the device is dropped, and null
                    // is posted in its place.
                    if (!UrlCheck.isEmpty(adInfo.getPackageName())) {
                        if (PackageUtil.isInstalled(this.mContext, adInfo.getPackageName())) {
                            adInfo = null;
                        }
                    }
                    mg.postInfo(this.mContext, adInfo);

                } else {
                    mg.postInfo(this.mContext, null);

                }
            } catch (JSONException e) {
            } catch (Exception e) {
            }

        }
    }
}
