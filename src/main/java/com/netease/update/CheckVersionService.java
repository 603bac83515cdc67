/*
 * Runs an update check on a background thread each time the service is started; start passes
 * whether the result should be shown. Each start interrupts the previous check thread and launches
 * a new CheckVersionTask, which stops the service once its check returns.
 */
package com.netease.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class CheckVersionService extends Service {
    
    private static final String EXTRA_SHOW = "whether_should_show";
    
    private Thread checkThread;

    public static void start(Context context, boolean showResult) {
        Intent intent = new Intent();
        intent.setClass(context, CheckVersionService.class);
        intent.putExtra(EXTRA_SHOW, showResult);
        context.startService(intent);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checkThread != null) {
            checkThread.interrupt();
            checkThread = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A sticky restart can deliver a null intent; nothing is started then.
        if (intent != null) {
            boolean show = intent.getBooleanExtra(EXTRA_SHOW, false);
            // Only the latest request runs: an earlier thread is interrupted before it is
            // replaced.
            if (checkThread != null) {
                checkThread.interrupt();
                checkThread = null;
            }
            checkThread = new Thread(new CheckVersionTask(this, show));
            checkThread.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // START_STICKY asks the system to recreate the service after it is killed; the null intent
        // that can follow is ignored by handleIntent.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

}
