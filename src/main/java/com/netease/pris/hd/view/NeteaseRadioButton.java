/*
 * A button that keeps its own checked flag and reports it as the checked drawable state, so
 * state-list drawables can show the selection. The flag starts from the android:checked XML
 * attribute and is carried through saved instance state.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

/**
 * A radio button extenstion. <br>
 * 
 * Using "checked" as the selection status mirror.
 * 
 * 
 */
public class NeteaseRadioButton extends Button implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    public NeteaseRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs must be non-null, so the button can only be built from XML. A missing attribute
        // means unchecked, and a value other than "true" (any case) also gives false.
        String rep = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "checked");
        if (rep != null) {
            setChecked(Boolean.parseBoolean(rep));
        } else {
            setChecked(false);
        }
    }

    private boolean checked;

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshDrawableState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asking for one extra slot leaves room for state_checked to be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state object made by onSaveInstanceState below; anything else fails the
        // cast.
        SavedViewState ss = (SavedViewState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        setChecked(ss.checked);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        SavedViewState ss = new SavedViewState(superState);
        ss.checked = isChecked();
        return ss;
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is refreshed only when the value actually changes.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

}
