/*
 * A bottom tab item built from an inflated layout: a label, an icon chosen by a numeric type, and
 * an underline view. Selection shows the underline and clearing selection hides it. The background
 * colours are static, so they are resolved once and shared by every item.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.framework.ui.widget.CustomRadioButton;
import com.netease.pris.util.ResourceUtils;

public class ContentCenterBottomItem extends CustomRadioButton {
    Context context;
    View lineView;

    /**
     * A value of 0 means not loaded yet, and both colours are reloaded while either one is still
     * 0.
     */
    static int normalBgColor = 0;
    static int selectedBgColor = 0;

    public ContentCenterBottomItem(Context context, String labelName, Integer iconType) {
        super(context);
        this.context = context;
        
        // A colour that resolves to 0 keeps this check true, so in that case both colours are read
        // again for every new item.
        if (normalBgColor == 0 || selectedBgColor == 0) {
            normalBgColor = ResourceUtils.getColor(this.context, "content_center_bottom_item_normal_background_color");
            selectedBgColor = ResourceUtils.getColor(this.context, "content_center_bottom_item_selected_background_color");
        }
        
        // The background is always set to the normal colour here, and setSelected does not change
        // it.
        setBackgroundColor(normalBgColor);

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout topicLayout = (RelativeLayout) inflater.inflate(
                ResourceUtils.getLayoutId(this.context, "content_center_bottom_item"), null);
        TextView label = (TextView) ResourceUtils.findViewByName(this.context, "textView_name", topicLayout);
        label.setText(labelName);
        ImageView imageView = (ImageView) ResourceUtils.findViewByName(this.context, "imageView_icon", topicLayout);
        // iconType is unboxed, so a null value throws NullPointerException. Types 1 to 5, 9 and 10
        // have their own icons. Any other value, such as 6, falls back to the same icon as type 1.
        switch (iconType) {
            case 1:
                imageView.setImageResource(ResourceUtils.getDrawableId(this.context, "icon_tuijian"));
                break;
            case 2:
                imageView.setImageResource(ResourceUtils.getDrawableId(this.context, "icon_fenlei"));
                break;
            case 3:
                imageView.setImageResource(ResourceUtils.getDrawableId(this.context, "icon_zhuanti"));
                break;
            case 4:
                imageView.setImageResource(ResourceUtils.getDrawableId(this.context, "icon_sousuo"));
                break;
            case 5:
                imageView.setImageResource(ResourceUtils.getDrawableId(this.context, "icon_paihang"));
                break;
            case 9:
                imageView.setImageResource(ResourceUtils.getDrawableId(this.context, "btn_zizhudingyue_icon"));
                break;
            case 10:
                imageView.setImageResource(ResourceUtils.getDrawableId(this.context, "btn_jingpin_icon"));
                break;    
            default:
                imageView.setImageResource(ResourceUtils.getDrawableId(this.context, "icon_tuijian"));
                break;
        }

        lineView = ResourceUtils.findViewByName(this.context, "view_line", topicLayout);
        // INVISIBLE keeps the underline's space, so the item height does not change when the
        // selection toggles.
        lineView.setVisibility(View.INVISIBLE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        addView(topicLayout, params);
    }
    
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            lineView.setVisibility(View.VISIBLE);
        } else {
            lineView.setVisibility(View.INVISIBLE);
        }
    }
}
