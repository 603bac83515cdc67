/*
 * Lists AtomEntry items as rows that show each entry's title and content from the information_list
 * layout.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.R;

import java.util.LinkedList;

public class InformationAdapter extends BaseAdapter {
    
    /**
     * Kept as the caller's own list and returned by getItems, so changes made through it change
     * what getCount and getView see.
     */
    LinkedList items; 
    AtomEntry currentItem;
    
    Context context;
    public static final String TAG = "InfromationAdapter";
    

    /**
     * The inflater is obtained once here because getView uses it on every call.
     */
    public InformationAdapter(Context activity, LinkedList items) {
        this.context = activity;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }
    
    public LinkedList getItems() { 
        return items;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) { 
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    LayoutInflater inflater;
    /**
     * These fields hold only the row built by the latest getView call and are replaced on each
     * call.
     */
    View rootView;
    TextView nameView;
    TextView detailView;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentItem = (AtomEntry) this.items.get(position);
        if(convertView == null){
            rootView = new View(context);
        } else {
            rootView = convertView;
        }
        // A new row is inflated with no parent on every call, and that row, not convertView, is
        // what gets filled and returned.
        rootView = inflater.inflate(R.layout.information_list, null);
        nameView = (TextView)rootView.findViewById(R.id.info_txt_name);
        detailView = (TextView)rootView.findViewById(R.id.info_txt_detail);
        nameView.setText(currentItem.getTitle());
        detailView.setText(currentItem.getContent());
        return rootView;
    }
}// end of class
