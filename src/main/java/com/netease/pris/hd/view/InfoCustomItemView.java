/*
 * Shows one subscription category with a row of search-type tabs and a search box, and starts
 * subscriptions for the items it hosts. bindCategory registers bindCallback with SubscribeManager
 * and requests the category URL. onFeedLoaded builds one radio tab per entry of the returned
 * AtomResult and calls refreshSearchView, which sets up the search box for the selected entry's
 * feed type. For weibo types whose account is not bound, it shows a bind prompt instead. When an
 * item's onItemAction fires, startAdding sends the subscribe and records the item under its task
 * id in pendingItems; endAdding updates that item, and release removes both callbacks.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.netease.framework.InfoCustomView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.note.core.RequestInfo;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.hd.R;
import com.netease.pris.hd.util.WeiboItem;
import com.netease.pris.hd.util.WeiboItemListener;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.storage.WeiboAccountStore;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Shows one subscription category and its search tabs; as a WeiboItemListener, its items call
 * onItemAction to start a subscribe.
 */
public class InfoCustomItemView extends LinearLayout implements WeiboItemListener {
    
    /**
     * Log tag shared by every Log call in this class.
     */
    private static final String TAG = "InfoCustomItemView";
    
    private TextView titleView;

    /**
     * Looked up in onFinishInflate; nothing else in this class writes it.
     */
    LinearLayout contentLayout;
    
    /**
     * Raw map read by refreshWeiboItem with Integer keys built from the weiboKey passed to
     * freshViews.
     */
    Map weiboItems = new HashMap();
    
    /**
     * Added to SubscribeManager by bindCategory and removed only by release.
     */
    private PrisCallback bindCallback = new WeiboFetchCallback(this);
    
    /**
     * Currently selected tab row; its tag is the Integer index into searchTypes. It stays null
     * when the loaded result has no entries, so onFeedLoaded then skips refreshSearchView.
     */
    LinearLayout selectedLayout;
    
    SubCenterCategory category;

    Context context;
    
    LayoutInflater inflater;

    BasePage pager;
    
    InfoCustomView customView;
    
    /**
     * Holds the value fetchCategory returned; it stays -1 until bindCategory gets past its null
     * check.
     */
    int categoryIndex = -1;
    
    View selfView;
    
    private LinearLayout tabLayout;
    
    private LinearLayout searchLayout;
    
    /**
     * Picks the branch in freshViews: true refreshes the search box, false refreshes one entry of
     * weiboItems.
     */
    boolean searchMode = false;
    
    EditText searchEdit;
    
    private TextView unbindText;
    
    private ImageView searchDelete;
    
    private LinearLayout relateInput;
    
    private TextView searchButton;
    
    /**
     * Entries of the last loaded AtomResult, in the same order as the tab tags, so tab tag i maps
     * to searchTypes.get(i).
     */
    LinkedList searchTypes;
    
    /**
     * One listener instance serves both the clear icon and the search button.
     */
    private View.OnClickListener searchClickListener = new CustomSearchClickListener(this);

    //////////////多选框管理
    Map<Integer, WeiboItem> pendingItems = new HashMap<Integer, WeiboItem>();
    /**
     * Added to SubscribeManager on each startAdding and removed by endAdding or release; release
     * sets it to null.
     */
    PrisCallback addingCallback = new SubscribeAddCallback(this);
    /**
     * Mirrors the selected tab's tag and is rewritten on each refreshSearchView.
     */
    int currentIndex = 0;
    /**
     * A single listener instance is shared by every tab row created in onFeedLoaded.
     */
    View.OnClickListener itemClickListener = new RatioItemClickListener(this);

    public InfoCustomItemView(Context context) {
        this(context, null);
    }

    public InfoCustomItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Kept for onFeedLoaded and addBindView, which inflate all later layouts through it.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bindCategory writes to titleView, so it relies on these lookups having run after
        // inflation.
        titleView = (TextView) this.findViewById(R.id.item_title);
        contentLayout = (LinearLayout) this.findViewById(R.id.item_content);
    }

    /**
     * 设置需要显示的分类
     */
    public void bindCategory(BasePage pager, InfoCustomView customView, SubCenterCategory category) {
        // A null category or customView leaves the view unbound and registers no callback; a null
        // pager is accepted.
        if (null == category || null == customView) {
            return;
        }

        this.pager = pager;
        this.customView = customView;
        this.category = category;

        // 监听微博信息
        SubscribeManager.getInstance().addCallback(bindCallback);
        titleView.setText(category.getName());
        categoryIndex = SubscribeManager.getInstance().fetchCategory(this.category.getUrl());
    }
    
    /**
     * Needs onFeedLoaded to have set selectedLayout and searchTypes; after release searchTypes
     * is null. searchEdit's tag is set to the selected feed type. A hint is set only while the box
     * is empty, so typed text is kept when tabs change.
     */
    final void refreshSearchView(){
        // Unboxes the tab tag. For example, with the third tab selected, the tag 2 selects
        // searchTypes.get(2).
        currentIndex = (Integer) selectedLayout.getTag();
        AtomEntry entry = (AtomEntry) searchTypes.get(currentIndex);
        FeedType type = entry.getCustomizationType();
        // Only the types listed below change the views. GoogleReader and any type not listed leave
        // the box as the previous tab configured it.
        switch (type) {
        case NetEaseMblog:
            searchEdit.setTag(entry.getCustomizationType());

            // A bound weibo account shows the editable box. Otherwise the box is hidden and
            // unbindText becomes a prompt.
            if (isBound(FeedType.NetEaseMblog)) {
                relateInput.setBackgroundResource(R.drawable.info_custom_weibo_search_bg);
                unbindText.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                if (searchEdit.getText().length() == 0) {
                    searchEdit.setHint(R.string.weibo_nichen);
                }
            } else {
                // 显示未绑定
                onNoBindWeibo(FeedType.NetEaseMblog);
                // A new listener is attached on each refresh and replaces the previous one.
                unbindText.setOnClickListener(new ProviderClickListenerAlt(this, FeedType.NetEaseMblog));
            }
            break;
        case SinaMblog:
            searchEdit.setTag(entry.getCustomizationType());
            if (isBound(FeedType.SinaMblog)) {
                relateInput.setBackgroundResource(R.drawable.info_custom_weibo_search_bg);
                searchEdit.setVisibility(View.VISIBLE);
                unbindText.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                if (searchEdit.getText().length() == 0) {
                    searchEdit.setHint(R.string.weibo_nichen);
                }
            } else {
                onNoBindWeibo(FeedType.SinaMblog);
                unbindText.setOnClickListener(new ProviderClickListener(this, FeedType.SinaMblog));
            }
            break;
        // RSS needs no account, so the box is always shown.
        case RSS:
            unbindText.setVisibility(View.GONE);
            searchEdit.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            searchEdit.setTag(entry.getCustomizationType());
            relateInput.setBackgroundResource(R.drawable.info_custom_weibo_search_bg);
            if (searchEdit.getText().length() == 0) {
                searchEdit.setHint(R.string.blog_address_or_rss_url);
            }
            break;
        case QQZone:
            unbindText.setVisibility(View.GONE);
            searchEdit.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            searchEdit.setTag(entry.getCustomizationType());
            // Text already typed is kept; the QQ-number hint shows only when the box is empty.
            String qqnum = searchEdit.getText().toString();
            relateInput.setBackgroundResource(R.drawable.info_custom_weibo_search_bg);
            if (qqnum.length() == 0) {
                searchEdit.setHint(R.string.qq_num);
            }
            break;
        case GoogleReader:
            break;
        }

    }
    
    void onFeedLoaded(AtomResult result) {
        // Each call inflates a fresh tree and rebinds every view field to it. This method does not
        // attach selfView to any parent.
        selfView = inflater.inflate(R.layout.info_custom_self_layout, null);
        tabLayout = (LinearLayout) selfView.findViewById(R.id.custom_tab);
        searchEdit = (EditText) selfView.findViewById(R.id.custom_edit_search);
        unbindText = (TextView) selfView.findViewById(R.id.unbind_text);
        searchDelete = (ImageView) selfView.findViewById(R.id.custom_search_delete);
        searchDelete.setOnClickListener(searchClickListener);
        relateInput = (LinearLayout) selfView.findViewById(R.id.custom_relate_input);
        searchButton = (TextView) selfView.findViewById(R.id.btn_custom_search);
        searchButton.setOnClickListener(searchClickListener);
        searchLayout = (LinearLayout) selfView.findViewById(R.id.search_layout);
        
        if (result != null) {
            LinkedList list = result.entries;
            this.searchTypes = list;
            // The resource dimension becomes the top and bottom padding of every tab; the right
            // padding is fixed at 20 px.
            int vertical = (int) context.getResources().getDimension(R.dimen.append_feeds_contentc_custom_tab_search_text_padding);
            // Reset so that a selection from an earlier load is never reused when the new list is
            // empty or null.
            selectedLayout = null;
            if (list != null) {
                Log.v(TAG, "list.size = "+list.size());
                for (int i = 0; i< list.size(); i ++){
                    AtomEntry sourceInfo = (AtomEntry) list.get(i);
                    LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.info_custom_item_search_item_layout, null);
                    layout.setPadding(0, vertical, 20, vertical);
                    TextView nameView = (TextView) layout.findViewById(R.id.search_type_name);
                    RadioButton ratio = (RadioButton) layout.findViewById(R.id.ratio_button);
                    nameView.setText(sourceInfo.getTitle());
                    // The index tag lets refreshSearchView and itemClickListener find the matching
                    // entry in searchTypes.
                    layout.setTag(Integer.valueOf(i));
                    layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    tabLayout.addView(layout);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    // The first tab starts checked and selected; every other tab starts unchecked.
                    if (i == 0){
                        ratio.setChecked(true);
                        selectedLayout = layout;
                    }
                    else{
                        ratio.setChecked(false);
                    }
                    layout.setOnClickListener(this.itemClickListener);
                }
            }
            
            if (selectedLayout != null) {
                currentIndex = (Integer) selectedLayout.getTag();
                refreshSearchView();
            }
        }
        
    }

    @Override
    public void onItemAction(AtomEntry subscribe, WeiboItem item) {
        startAdding(subscribe, item);
    }

    /**
     * Only the four account-backed types are looked up; all other types give false.
     */
    final boolean isBound(FeedType type) {
        boolean bound = false;
        switch (type) {
        case GoogleReader:
        case SinaMblog:
        case NetEaseMblog:
        case YoudaoReader:
            int type_code = WeiboAccountStore.getWeiboTypeCode(type);
            RequestInfo info = WeiboAccountStore.loadCurrentAccount(type_code);
            // Bound means a current account exists and is enabled; a stored but disabled account
            // counts as unbound.
            bound = info != null && info.isEnabled();
            break;
        }
        return bound;
    }
    
    /**
     * True only when an account is stored but disabled. A missing account gives false, so
     * onNoBindWeibo then shows the bind text rather than the failure text.
     */
    private boolean isAuthFailed(FeedType type) {
        boolean failed = false;
        switch (type) {
        case GoogleReader:
        case SinaMblog:
        case NetEaseMblog:
        case YoudaoReader:
            int type_code = WeiboAccountStore.getWeiboTypeCode(type);
            RequestInfo info = WeiboAccountStore.loadCurrentAccount(type_code);
            if (info != null){
                failed = !info.isEnabled();
            }
            break;
        }
        return failed;
    }

    /**
     * Only NetEase and Sina weibo change the prompt; any other type just logs.
     */
    void onNoBindWeibo(FeedType type) {
        Log.e(TAG, "onNoBindWeibo: " + type);
        if (type.equals(FeedType.NetEaseMblog)) {
            if (this.isAuthFailed(FeedType.NetEaseMblog)) {
                this.unbindText.setText(R.string.weibo_authorization_fail);
            } else {
                this.unbindText.setText(R.string.bind_netease_search);
            }
            this.showBindUnable();
        } else if (type.equals(FeedType.SinaMblog)) {
            if (this.isAuthFailed(FeedType.SinaMblog)) {
                this.unbindText.setText(R.string.weibo_authorization_fail);
            } else {
                this.unbindText.setText(R.string.bind_sina_search);
            }
            this.showBindUnable();
        }
    }

    /**
     * Swaps the search controls for the centered unbind text and switches the input background to
     * its unable state.
     */
    private void showBindUnable() {
        this.relateInput.setBackgroundResource(R.drawable.info_custom_weibo_search_unable_layout);
        this.unbindText.setGravity(Gravity.CENTER);
        this.unbindText.setVisibility(View.VISIBLE);
        this.searchLayout.setVisibility(View.GONE);
        this.searchEdit.setVisibility(View.GONE);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Both callbacks are removed even if startAdding never ran.
        SubscribeManager.getInstance().removeCallback(bindCallback);
        SubscribeManager.getInstance().removeCallback(addingCallback);
        addingCallback = null;
        // Clearing the list also empties the entries that refreshSearchView indexes into, so
        // refreshSearchView must not run after release.
        if (searchTypes != null) {
            searchTypes.clear();
            searchTypes = null;
        }
        pager = null;
    }

    /**
     * In search mode weiboKey is ignored; otherwise it is the Integer key into weiboItems.
     */
    public void freshViews(int weiboKey) {
        if (searchMode) {
            Log.v(TAG, "freshViews doSearchWay");
            refreshSearchView();
        } else {
            Log.v(TAG, "freshViews freshWeiboItem");
            refreshWeiboItem(weiboKey);
        }
    }

    private void refreshWeiboItem(int weiboKey) {
        // The int key is boxed to match the map's Integer keys. A missing item or an item without
        // an AtomEntry tag is skipped.
        WeiboItem item = (WeiboItem) this.weiboItems.get(Integer.valueOf(weiboKey));
        if (item != null) {
            AtomEntry entry = (AtomEntry) item.getTag();
            if (entry != null) {
                item.setItem(entry);
                item.setListener(this);
                item.loadCover(entry);
                item.bindAccountState();
                item.setCategory(entry);
                item.updateAddButton();
                // The tag is set back to the same entry so that later refreshes find it again.
                item.setTag(entry);
                item.setOnClickListener(new AccountItemClickListener2(this));
            }
        }
    }

    private void addBindView(FeedType type) {
        Log.v(TAG, "BindWeibo");
        RequestManager.getInstance().getUserAccountOrDefault();
        
        // account type codes passed to the bind views
        int weiboType = -1;
        // Maps the feed type to the account type code passed to the bind views: Sina uses the
        // literal 3, NetEase the literal 1, and the reader types use WeiboAccount constants. Every
        // other type returns without adding any view.
        switch (type) {
        case SinaMblog:
            weiboType = 3;
            break;
        case NetEaseMblog:
            weiboType = 1;
            break;
        case GoogleReader:
            weiboType = WeiboAccount.GOOGLE_READER_TYPE_CODE;
            break;
        case YoudaoReader:
            weiboType = WeiboAccount.YOUDAO_READER_TYPE_CODE;
            break;
        default:
            return;
        }
        
        // Youdao gets its own layout, bound with pager and customView. Every other code uses the
        // generic bind view with the code, pager and a progress listener.
        if(weiboType == WeiboAccount.YOUDAO_READER_TYPE_CODE) {
            // 添加有道阅读绑定框
            InfoCustomBindYoudaoView bindView = (InfoCustomBindYoudaoView) inflater
                    .inflate(R.layout.info_custom_bind_youdao_layout, null);
            // The bind view fills customView and is added on top of its existing children.
            customView.addView(bindView, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
            bindView.bind(pager, customView);
            
        }else{
            InfoCustomBindView bindView = (InfoCustomBindView) inflater
                    .inflate(R.layout.info_custom_bind_layout, null);
            bindView.bind(weiboType, pager);
            bindView.setListener(new SearchProgressListener(this));
            customView.addView(bindView, new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
            
        }
    }
    
    /**
     * Synchronized with endAdding so that pendingItems is changed under one lock. A null item
     * sends nothing.
     */
    private synchronized void startAdding(AtomEntry subscribe, WeiboItem item) {
        Log.v(TAG, "startAdding");
        if (item != null) {
            SubscribeManager.getInstance().addCallback(addingCallback);
            // The returned task id becomes the key. For example, if id 7 is returned, pendingItems
            // maps 7 to this item until that entry is removed.
            int taskId = SubscribeManager.getInstance().addSubscribe(subscribe);
            this.pendingItems.put(taskId, item);
        }
    }
    
    /**
     * This method never removes entries from pendingItems; addingCallback is dropped only if the
     * map is already empty when it runs.
     */
    synchronized void endAdding(WeiboItem item, AtomEntry data,
            boolean isSuccess) {
        Log.v(TAG, "endAdding");
        if (item != null) {
            // The item is updated whether or not the subscribe succeeded, with isSuccess passed
            // through.
            item.updateSubscribe(data, isSuccess);
            if(pendingItems.size() == 0){
                SubscribeManager.getInstance().removeCallback(addingCallback);
            }
        }
    }
}
