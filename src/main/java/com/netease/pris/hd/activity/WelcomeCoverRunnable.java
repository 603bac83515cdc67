/*
 * Runnable that, when run, has ActivityStack start CoverActivity with an IntentParams built from
 * true.
 */
package com.netease.pris.hd.activity;

final class WelcomeCoverRunnable implements Runnable {

    final WelcomeActivity activity;

    WelcomeCoverRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ActivityStack.getInstance().startActivityWithFlags(CoverActivity.class, new IntentParams(true));
    }

}
