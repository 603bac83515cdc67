package com.netease.pris.hd.image.video;

/**
 * No-op implementation of every lifecycle callback, so a listener can extend it and override only
 * the events it needs.
 */
public class MonitoredActivityAdapter implements ActivityLifecycleListener {
	
    @Override
    public void onActivityCreated(MonitoredActivity activity) {
    }

    @Override
    public void onActivityStarted(MonitoredActivity activity) {
    }

    @Override
    public void onActivityStopped(MonitoredActivity activity) {
    }

    @Override
    public void onActivityDestroyed(MonitoredActivity activity) {
    }
}
