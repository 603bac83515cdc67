/*
 * Dialog without a title that shows the waiting layout, whose cancel button dismisses it. Each
 * time the dialog stops, the optional stop callback runs before the superclass onStop.
 */
package com.netease.pris.hd.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.netease.pris.hd.R;

public class WaitingDialog extends Dialog {
    Context context;
    private OnDismissCallback stopCallback;

    public WaitingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void setStopCallback(OnDismissCallback callback) {
        stopCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the dialog throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waitingdialogview);
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new DialogCancelListener(this));
    }

    @Override
    protected void onStop() {
        // Read into a local once, so the null check and the call use the same callback.
        OnDismissCallback callback = stopCallback;
        if (callback != null) {
            callback.onDismiss();
        }
        super.onStop();
    }
}
