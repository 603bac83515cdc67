/*
 * A radio button holding one single-line label that switches between themed normal and selected
 * colours when its selection changes. The text size is read in pixels and applied in pixels, so it
 * is not scaled a second time.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.ThemeHelper;
import com.netease.framework.ui.widget.CustomRadioButton;
import com.netease.pris.util.ResourceUtils;

public class BookTypeRadioButton extends CustomRadioButton {
    TextView label;
    int selectedColor;
    int normalColor;
    int textSize;
    
    Context context;

    public BookTypeRadioButton(Context context, String labelName) {
        super(context);
        this.context = context;
        // Both colours come from the current theme once, at construction, so a later theme change
        // does not affect an existing button.
        normalColor = ThemeHelper.getInstance(this.context).getColor(ResourceUtils.getColorId(
                this.context, "book_rank_head_first_word_normal_color"));
        selectedColor = ThemeHelper.getInstance(this.context).getColor(ResourceUtils.getColorId(
                        this.context, "book_rank_head_first_word_selected_color"));
        // getDimension already returns pixels, and the cast truncates any fraction before the size
        // is applied with COMPLEX_UNIT_PX.
        textSize = (int)(this.context.getResources().getDimension(ResourceUtils.getDimenId(
                        this.context, "book_rank_head_first_word_size")));
        setGravity(Gravity.CENTER);
        label = new TextView(this.context);
        label.setText(labelName);
        label.setTextColor(normalColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        label.setSingleLine(true);
        LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(label, layoutparams);
    }
    
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            label.setTextColor(selectedColor);
        } else {
            label.setTextColor(normalColor);
        }
    }    
}
