package com.lorvinex.coverad;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorvinex.coverad.common.prefs.PrefsStore;
import com.lorvinex.coverad.config.CoverScreenConfig;
import com.lorvinex.coverad.model.AdInfo;

import java.util.List;

/**
 * The base of an ad component: its app and key, the ad list's loading, and the show of one ad in
 * SA. While it lives, an SR hears the screen come on and shows an ad when showAtScreenOn is set.
 */
public abstract class AdComponent {
    static boolean showAtScreenOn;
    boolean isLoading;
    private final Context context;
    private final String appKey;
    private final SR screenOnReceiver = new SR();

    protected AdComponent(Context context, String appKey) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        showAtScreenOn = PrefsStore.getBoolean(this.context, CoverScreenConfig.dpCoverKey,
                CoverScreenConfig.showOnUserKey, false);
        this.context.registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON),
                Context.RECEIVER_NOT_EXPORTED);
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    protected void release() {
        context.unregisterReceiver(screenOnReceiver);
    }

    protected abstract void loadAdList();

    protected abstract void setAdIndex(int index);

    /** The ad list has arrived. */
    protected void onAdListLoaded() {
    }

    /** Loads the list when refresh is asked; loadAdList keeps a list that has not expired. */
    protected void requestAdList(boolean refresh) {
        if (refresh) {
            loadAdList();
        }
    }

    /** Starts SA for the ad at index; the next show takes the ad after it. */
    protected boolean showAdAt(List ads, int index) {
        try {
            Intent intent = new Intent(context, SA.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(SA.EXTRA_AD, (AdInfo) ads.get(index));
            context.startActivity(intent);
            setAdIndex(index + 1);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
