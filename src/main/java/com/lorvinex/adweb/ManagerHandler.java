/*
 * Handler that forwards the AdInfo and arg1 of a code-1 message to Manager.postInfoDelayed with
 * the Manager's context; messages with other codes are ignored.
 */
package com.lorvinex.adweb;

import android.os.Handler;
import android.os.Message;

import com.lorvinex.fwb.model.AdInfo;

final class ManagerHandler extends Handler {
    private Manager mg;

    ManagerHandler(Manager pmg) {
        mg = pmg;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {

            mg.postInfoDelayed(mg.context, (AdInfo) message.obj, message.arg1);
        }
    }

}
