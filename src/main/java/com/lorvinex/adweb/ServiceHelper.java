package com.lorvinex.adweb;

/** PushManager's hold on the MS service that runs it. */
final class ServiceHelper {
    private final MS service;

    ServiceHelper(MS service) {
        this.service = service;
    }

    /** Runs PushManager again this many seconds from now. */
    final void scheduleReport(int seconds) {
        service.scheduleReport(seconds);
    }

    final void stopService() {
        service.stopSelf();
    }
}
