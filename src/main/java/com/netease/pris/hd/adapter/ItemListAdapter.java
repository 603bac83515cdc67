/*
 * Turns a list of AtomEntry items into views. Entries without a cover link become ItemView cards
 * with title, rating, byline and introduction, while entries with a cover link become image views
 * that the image loader fills asynchronously. The adapter registers itself as each card's
 * ItemViewListener and passes item actions on to an optional ItemActionListener. For reader
 * sources, the introduction shows the title of the bound account when one is stored.
 */
package com.netease.pris.hd.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.note.core.RequestInfo;
import com.netease.pris.transaction.RequestManager;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.ApiAction;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.hd.util.ItemView;
import com.netease.pris.hd.util.ItemViewListener;
import com.netease.pris.storage.WeiboAccountStore;

import java.util.LinkedList;

public class ItemListAdapter extends BaseAdapter implements ItemViewListener {
    
    LinkedList items; 
    /**
     * currentItem and itemView hold only the entry and card from the latest getView call.
     */
    AtomEntry currentItem;
    
    ItemView itemView;
    
    int position = 0;
    private Context context;
    
    // 为true时不调用ItemView.setItem()
    private boolean simpleMode = false;
    
    public ItemListAdapter(Context activity, LinkedList items) {
        this.context = activity;
        this.items = items;
    }
    
    public LinkedList getItems() {
        return items;
    }

    /**
     * Actions are dropped while no listener is set.
     */
    @Override
    public void onItemAction(AtomEntry item, ItemView view) {
        if (actionListener !=null)
            actionListener.onItemAction(item, view);
    }
    
    ItemActionListener actionListener;
    
    public void setActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }
    
    public void setSimpleMode(boolean isSimple){
        simpleMode = isSimple;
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
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A new view is built on every call; convertView is not used.
        View view = null;
        currentItem = (AtomEntry) this.items.get(position);
        
        String imgLink = currentItem.getLinkHref(ApiAction.EConver);
        
        if (TextUtils.isEmpty(imgLink)) {
            
            // 没有封面图片时用ItemView显示
            itemView = new ItemView(context, currentItem);
            itemView.setListener(this);

            // Title, rating, byline and introduction are still filled below in simple mode.
            if (!simpleMode)
                itemView.setItem(currentItem);
            
            itemView.setTitle(currentItem.getTitle()); 
            itemView.setStarCount(currentItem.getRank());
            itemView.setRating((float) currentItem.getRankingRating());
            
            // Books show the author name with a fixed suffix; other sources show the subscriber
            // count followed by the subscribe link.
            if (currentItem.isBookType()) {
                itemView.setRefreshTime(currentItem.getAuthorName() + "  著");
            } else {
                itemView.setRefreshTime(currentItem.getSubscribeCount() + "人订阅  "+currentItem.getSubscribeHref());
                
                // 阅读器类订阅源在已绑定账号时显示账号的标题，一般订阅源正常显示
                boolean readerAttach = false;
                // Reader sources are recognised only by their exact title, so an entry with any
                // other title shows its plain content.
                if(currentItem.getTitle().equals("Google Reader") || currentItem.getTitle().equals("有道阅读"))
                    readerAttach = true;
                if(!readerAttach){
                    itemView.setIntro(currentItem.getContent());
                } else {
                    // The lookup uses the account from getUserAccountOrDefault. The customization
                    // type maps to stored account type -2 or -3, and -1 for any other type. If no
                    // account is stored for the source, or loading it returns null, the entry's
                    // content is shown instead.
                    if(WeiboAccountStore.hasAccountOfSource(context, RequestManager.getInstance().getUserAccountOrDefault(), currentItem.getCustomizationType())){
                        int type;
                        switch(currentItem.getCustomizationType()){
                        case GoogleReader: type = -2; break;
                        case YoudaoReader: type = -3; break;
                        default: type = -1;                            
                        }
                        RequestInfo ri = WeiboAccountStore.loadAccountByType(context, RequestManager.getInstance().getUserAccountOrDefault(), type);
                        if(ri!=null){
                            itemView.setIntro(ri.getTitle());
                        } else {
                            itemView.setIntro(currentItem.getContent());
                        }
                    } else {
                        itemView.setIntro(currentItem.getContent());
                    }
                }
            }
            
            // Display type and visibility are applied after all fields are filled, and then the
            // add button state is refreshed.
            itemView.setDisplayType(currentItem.getCustomizationType());
            itemView.updateVisibility();
            itemView.updateAddButton();
            
            view = itemView;
            
        } else {
            // 封面图片
            ImageView imgView = new ImageView(context);
            // The entry is kept as the image view's tag, so it can be read back from the view.
            imgView.setTag(currentItem);

            // The StringBuilder and the image view go to BitmapLoadCallback, which receives the
            // load result.
            StringBuilder echoPoint = new StringBuilder();
            BitmapLoadCallback btCallback = new BitmapLoadCallback(this, echoPoint, imgView);
            int width = -1, height = -1;
            int flags = 0;
            
            // Book covers are requested at 203 by 254 with flag 2; other covers pass -1 for both
            // sizes and flag 0.
            if (currentItem.isBookType()) {
                width = 203;
                height = 254;
                flags = 2;
            }
            
            ImageLoader.getInstance().loadImageWithFlags(echoPoint, flags, imgLink, btCallback, width, height, 1, 0);
            imgView.setPadding(5, 5, 5, 5);
            
            view =  imgView;
        }
        
        return view;
    }
}// end of class
