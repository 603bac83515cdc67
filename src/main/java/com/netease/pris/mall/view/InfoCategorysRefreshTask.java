/*
 * Follow-up to InfoCategorysLoadTask. It passes the cursor that task stored on the view to the
 * adapter when one exists, and hides progress either way.
 */
package com.netease.pris.mall.view;

final class InfoCategorysRefreshTask implements Runnable {

    final InfoCategorysLoadTask task;

    InfoCategorysRefreshTask(InfoCategorysLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (task.view.adapter != null) {
            task.view.adapter.setCursor(task.view.cursor);
        }
        task.view.hideProgress();
    }

}
