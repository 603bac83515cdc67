/*
 * Linear layout whose children act as one single-choice group. Every child must be a
 * NeteaseRadioButton, or the casts fail. onFinishInflate makes the group each child's click
 * listener and fills the button list. A click or checkById checks the matching button, unchecks
 * the others and reports the id. Detaching drops the list, and attaching rebuilds it from the
 * current children.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class NeteaseRadioGroup extends LinearLayout implements View.OnClickListener {

    private ArrayList<NeteaseRadioButton> radioButtons = new ArrayList<NeteaseRadioButton>();

    private RadioSelectionListener checkedChangeListener;

    public NeteaseRadioGroup(Context context) {
        super(context);
    }

    public NeteaseRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An unknown id unchecks every button and calls no listener. If buttons share an id, each is
     * checked and the listener is called once per match.
     */
    public void checkById(int id) {
        int count = radioButtons.size();
        for (int i = 0; i < count; i++) {
            NeteaseRadioButton radioBtn = radioButtons.get(i);
            if (id == radioBtn.getId()) {
                radioBtn.setChecked(true);
                if (checkedChangeListener != null) {
                    checkedChangeListener.onGroupChecked(this, id);
                }
            } else {
                radioBtn.setChecked(false);
            }
        }
    }

    public void setOnCheckedChangeListener(RadioSelectionListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The loop is bounded by the child count but indexes the button list, so both must have
        // the same length, as they do when the children have not changed since inflation or
        // attach.
        int count = this.getChildCount();
        int id = v.getId();
        for (int i = 0; i < count; i++) {
            NeteaseRadioButton radioBtn = radioButtons.get(i);
            if (id == radioBtn.getId()) {
                radioBtn.setChecked(true);
                if (checkedChangeListener != null) {
                    checkedChangeListener.onGroupChecked(this, id);
                }
            } else {
                radioBtn.setChecked(false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (radioButtons != null) {
            radioButtons.clear();
            radioButtons = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs only after a detach; the click listeners set at inflation stay on the buttons, so
        // the rebuild only refills the list.
        if (radioButtons == null) {
            radioButtons = new ArrayList<NeteaseRadioButton>();
            int count = this.getChildCount();
            for (int i = 0; i < count; i++) {
                radioButtons.add((NeteaseRadioButton) this.getChildAt(i));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child becomes part of the group here, both as a click source and as a list
            // entry.
            NeteaseRadioButton radioBtn = (NeteaseRadioButton) this.getChildAt(i);
            radioBtn.setOnClickListener(this);
            radioButtons.add(radioBtn);
        }

    }

}
