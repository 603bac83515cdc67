/*
 * Bundles how ActivityStack should start an activity: a finish flag, the Intent flags and optional
 * extras.
 */
package com.netease.pris.hd.activity;

import android.content.Intent;
import android.os.Bundle;

public class IntentParams {
    public boolean finishFlag;

    // Intent flags used when starting the activity; single-top is always added
    public int flags;
    public Bundle extras;

    public IntentParams() {
        finishFlag = false;
        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        extras = null;
    }

    public IntentParams(boolean finishFlag) {
        this.finishFlag = finishFlag;
        flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        extras = null;
    }

    public IntentParams(boolean finishFlag, int flags, Bundle extras) {
        this.finishFlag = finishFlag;
        // A value of -1 selects the default single-top plus reorder-to-front. Any other value,
        // even 0, only has single-top added, so NEW_TASK becomes NEW_TASK|SINGLE_TOP without
        // reorder-to-front.
        if (flags == -1) {
            this.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        } else {
            this.flags = flags | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        }
        this.extras = extras;
    }
}
