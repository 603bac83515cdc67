/*
 * Row view that binds a title and a checkbox to a ListItemInfo. Tapping the row layout toggles the
 * checkbox, and every checkbox change writes the new state into the item and asks the Refreshable
 * listener to refresh.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.pris.hd.R;

public class OfflineMgrItemView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public OfflineMgrItemView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    TextView titleView;
    CheckBox checkBox;
    LinearLayout clickLayout;
    public ListItemInfo item;
    boolean selected = false;
    Refreshable itemListener;
    
    public void setItemListener(Refreshable listener) {
        // Null is ignored, so the previous listener stays.
        if (listener != null) {
            itemListener = listener;
        } 
    }
    
    public void setItem(ListItemInfo item) {
        // The item is stored before the checkbox is set, so a change callback fired by setChecked
        // writes into the new item. Null is ignored.
        if (item != null) {
            this.item = item;
            titleView.setText(item.title);
            checkBox.setChecked(item.checked);
        } 
    }
    
    /**
     * An item must be set first. The callback writes item.checked only when the box actually
     * changes, so the direct assignment covers the no-change case.
     */
    public void setItemChecked(boolean checked) {
        checkBox.setChecked(checked);
        item.checked = checked; 
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView == checkBox) {
                item.checked = isChecked;
                if (itemListener != null){
                    itemListener.refresh();
                } 
            } 

    }

    @Override
    public void onClick(View v) {
        // Toggling the box sends the change through onCheckedChanged, which updates the item and
        // the listener.
        if (v == clickLayout) {
            boolean checked = checkBox.isChecked();
            checkBox.setChecked(!checked);
        } 
    }

    @Override
    protected void onFinishInflate() {
        titleView = (TextView)findViewById(R.id.omi_item_title);
        checkBox = (CheckBox)findViewById(R.id.omi_item_checked);
        clickLayout = (LinearLayout)findViewById(R.id.omi_layout);
        clickLayout.setOnClickListener(this);
        checkBox.setOnCheckedChangeListener(this);
    }

}
