/*
 * Shows one cover ad and reports on it. onCreate reads the AdInfo extra, builds a CoverLayer
 * around an AdDialogController, registers an InstallFinishReceiver for the close broadcast,
 * reports the show and starts the countdown; onDestroy undoes the receiver and the timer. Every
 * report goes through send, which puts a JSON body on HttpManager's queue. handler is the
 * main-thread handler that the controller, the layer and the close tasks post to.
 */
package com.lorvinex.coverad;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lorvinex.coverad.common.json.ApiUrls;
import com.lorvinex.coverad.common.json.JsonBuilder;
import com.lorvinex.coverad.config.CoverScreenConfig;
import com.lorvinex.coverad.model.AdInfo;
import com.lorvinex.fwa.common.net.HttpManager;
import com.lorvinex.fwa.common.net.HttpRequest;
import com.lorvinex.fwa.common.net.ResponseCallback;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The cover ad's screen: one ad (the extra "ad") in a CoverLayer, until its countdown ends. */
public class SA extends Activity {
    static final String EXTRA_AD = "ad";

    final Context context = this;
    final Handler handler = new Handler(Looper.getMainLooper());
    final List<String> reportedPackages = new ArrayList<>();
    final List<Integer> reportedAdIds = new ArrayList<>();
    private InstallFinishReceiver closeReceiver;
    private AdDialogController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an "ad" extra the activity finishes before any field is set. That is why
        // onDestroy checks closeReceiver first.
        AdInfo info = (AdInfo) getIntent().getSerializableExtra(EXTRA_AD);
        if (info == null) {
            finish();
            return;
        }
        controller = new AdDialogController(this, info);
        CoverLayer layer = new CoverLayer(this, controller, info);
        setContentView(layer.layout);
        layer.show(controller);
        closeReceiver = new InstallFinishReceiver(this);
        // Registered as not exported, so only the app's own closeAction broadcasts reach it.
        registerReceiver(closeReceiver, new IntentFilter(CoverScreenConfig.closeAction), RECEIVER_NOT_EXPORTED);
        // The show is reported before the countdown starts, so an ad that closes early is still
        // counted.
        report(ApiUrls.getShowCountUrl(), info, new ShowResponseLogger(this));
        controller.start(layer.countdown);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closeReceiver is set only after the missing-ad check has passed, so controller is set
        // too. Stopping the timer keeps its tasks from posting closes to a finished activity.
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
            controller.stop();
        }
    }

    public Context getContext() {
        return this;
    }

    void closeActivity() {
        finish();
    }

    /** The user confirmed the ad's download: the click is reported. */
    void onAdConfirmed(AdInfo info) {
        report(ApiUrls.getClickCountUrl(), info, new ClickResponseLogger(this));
    }

    /**
     * Takes a body the caller has already built, unlike report, which builds one from the ad's
     * ids.
     */
    void reportDownLoadAd(String url, JSONObject json) {
        send(url, json, new DownloadResponseLogger(this));
    }

    private void report(String url, AdInfo info, ResponseCallback callback) {
        send(url, JsonBuilder.buildAdJson(this, info.getAdId(), info.getAdvertiserId()), callback);
    }

    private void send(String url, JSONObject json, ResponseCallback callback) {
        CoverAdComponent component = CoverAdComponent.getInstance();
        HttpRequest request = new HttpRequest();
        // The app key comes from the live CoverAdComponent; when none exists, the request goes out
        // with a null key.
        request.setup(this, url, component == null ? null : component.getAppKey(), json.toString());
        request.setCallback(callback);
        HttpManager.getInstance().submit(request);
    }
}
