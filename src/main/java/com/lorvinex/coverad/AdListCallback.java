package com.lorvinex.coverad;

import com.lorvinex.fwa.common.net.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * Takes the cover ad list: its ads, kept until "expire" seconds from now. Only a list with ads lets
 * the waiting show go on: with none it would fetch the list again at once, over and over.
 */
final class AdListCallback implements ResponseCallback {
    private final CoverAdComponent component;

    AdListCallback(CoverAdComponent component) {
        this.component = component;
    }

    @Override
    public void onResponse(boolean state, String msg) {
        component.isLoading = false;
        if (!state || msg == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(msg);
            List ads = CoverAdComponent.parseAds(json.optJSONArray("ads"));
            if (ads == null) {
                return;
            }
            component.cachedAds = ads;
            component.expireTime = new Date(System.currentTimeMillis() + json.optLong("expire", 600) * 1000);
            if (ads.isEmpty()) {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        component.onAdListLoaded();
    }
}
