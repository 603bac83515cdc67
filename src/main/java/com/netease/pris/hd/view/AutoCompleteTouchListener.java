/*
 * Shows the suggestion dropdown after a finger has rested on the field: a press schedules the
 * view's dropdown task 250 ms later, and a release cancels it if it has not run yet.
 */
package com.netease.pris.hd.view;

import android.view.MotionEvent;
import android.view.View;

class AutoCompleteTouchListener implements android.view.View.OnTouchListener {
    final AutoCompleteEditView view;

    private AutoCompleteTouchListener(AutoCompleteEditView autocompleteedittextview) {
        view = autocompleteedittextview;
    }

    @Override
    public boolean onTouch(View view1, MotionEvent event) {
        int action = event.getAction();
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; the task is scheduled only when there is an
        // adapter and enough text.
        if (action == 0 && view.suggestionAdapter != null && view.hasEnoughText()) {
                view.postDelayed(view.showDropdownTask, 250L);
        } else if (action == 1) {
                view.removeCallbacks(view.showDropdownTask);

        }
        // Returning false leaves the event to the view's own touch handling.
        return false;
    }
}
