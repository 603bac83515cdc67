/*
 * One editable tag row with a delete toggle. setTag records the original text and shows it, reset
 * opens the row empty and visible, and isModified compares the edited text with the original.
 * Checking the toggle shows a delete button whose clicks go to ClearTagClickListener; the owning
 * form supplies a SimpleCallback through setListener.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.netease.pris.hd.R;

public class AccountRetweetTagItemView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    Button deleteButton;
    ToggleButton deleteToggle;
    SimpleCallback listener;
    /**
     * Last non-empty tag passed to setTag; reset does not clear it.
     */
    String originalTag;
    EditText tagEdit;

    public AccountRetweetTagItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void findViews() {
        this.deleteToggle = (ToggleButton) findViewById(R.id.delete_toggle);
        this.deleteButton = (Button) findViewById(R.id.tag_delete);
        this.tagEdit = (EditText) findViewById(R.id.tag_data);
    }

    public void setListener(SimpleCallback listener) {
        this.listener = listener;
    }

    public void setTag(String tag) {
        // Empty tags are ignored, leaving the row's text, visibility and originalTag unchanged.
        if (!TextUtils.isEmpty(tag)) {
            this.originalTag = tag;
            // reset runs before the text is set, so the toggle is unchecked, the delete button
            // hidden and the row visible before the tag shows.
            reset();
            this.tagEdit.setText(tag);
        }
    }

    public void bindListeners() {
        this.deleteToggle.setOnCheckedChangeListener(this);
        this.deleteButton.setOnClickListener(new ClearTagClickListener(this));
    }

    public void reset() {
        this.deleteToggle.setChecked(false);
        this.tagEdit.setText((CharSequence) null);
        this.deleteButton.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Hidden rows and rows without a listener never count as modified. Otherwise, original and
     * text both empty, or both non-empty and equal, mean unchanged; anything else is a change,
     * such as original "a" with empty text, or no original with text "x".
     */
    public boolean isModified() {
        if (getVisibility() != View.VISIBLE || this.listener == null) {
            return false;
        }
        boolean changed = false;
        String tagText = this.tagEdit.getEditableText().toString();
        if (TextUtils.isEmpty(this.originalTag) && TextUtils.isEmpty(tagText)) {
            return false;
        }
        if (!TextUtils.isEmpty(this.originalTag) && !TextUtils.isEmpty(tagText) && tagText.compareTo(this.originalTag) == 0) {
            changed = false;
        } else {
            changed = true;
        }
        return changed;
    }

    public String getTagText() {
        return this.tagEdit.getEditableText().toString();
    }

    /**
     * Only the toggle and the button are detached here; the callback is cleared separately through
     * setListener.
     */
    public void release() {
        if (this.deleteToggle != null) {
            this.deleteToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
            this.deleteToggle = null;
        }
        if (this.deleteButton != null) {
            this.deleteButton.setOnClickListener(null);
            this.deleteButton = null;
        }
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.deleteButton.setVisibility(View.VISIBLE);
        } else {
            this.deleteButton.setVisibility(View.GONE);
        }
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        findViews();
        bindListeners();
        super.onFinishInflate();
    }
}
