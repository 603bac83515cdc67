/*
 * One cell of the home grid, built around a subscription row of a shared Cursor or, for the add
 * kind, a plain "add" tile. The constructor positions the cursor at the item's row, and bindItem
 * then reads the title, content, id, account type and image url from it. The cell switches between
 * expanded and collapsed modes by changing the margins of its inner content layout. A scale
 * animation then plays from the old content size to the new one. Taps and long presses are
 * reported to a UnitViewListener.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.FeedType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.widget.UnitLoadingView;

/**
 * 用于在launcer中显示订阅，一个单元格。 里面包含订阅的标题等信息，以及图片。
 */
public class UnitView extends RelativeLayout implements View.OnClickListener,
        View.OnLongClickListener {

    private static final String TAG = "UnitView";

    /**
     * mode holds one of these two values; for subscribe units it decides the content margins,
     * whether the close button shows, and whether the info button is enabled.
     */
    public static final int MODE_EXPANDED = 1000;
    public static final int MODE_COLLAPSED = 1001;

    // for subscribe unit.
    protected Cursor cursor;
    /**
     * Supplies the cursor row (index) and whether the unit is enabled; a disabled unit starts with
     * the loading spinner running.
     */
    ItemState item;

    // other object reference
    protected Context context;
    UnitViewListener listener;

    // configurations.
    // kind:区分普通的订阅单元格和添加的单元格
    // mode:若是普通单元格，则区分放大还是原始。
    protected int mode;
    protected int kind;
    /**
     * kind is fixed at construction; KIND_ADD builds the add tile and the other value builds a
     * subscription cell.
     */
    public static final int KIND_SUBSCRIBE = 2000;
    public static final int KIND_ADD = 2001;

    // ui.
    protected RelativeLayout contentLayout;
    protected Button closeButton;
    protected TextView infoButton;

    protected UnitLoadingView loadingView;

    protected ImageView coverImage;

    protected String subscribeId;

    /**
     * Read by UnitImageCallback.matchesTag.
     */
    boolean imageLoadEnabled = true;
    int imageWidth;
    int imageHeight;

    // animation scale.
    float scaleX;
    float scaleY;

    public UnitView(Context context, Cursor cursor, final ItemState item,
            final int mode, final int kind, final int imageWidth,
            final int imageHeight) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.kind = kind;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.item = item;

        this.cursor = cursor;

        // bindItem reads every Subscribe field from the cursor's current row, so the cursor must
        // point at this item's row first.
        this.cursor.moveToPosition(this.item.index);

        bindItem(item);
    }

    private void hide() {
        setVisibility(View.INVISIBLE);
    }

    private void show() {
        setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.stopAnimation();
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * bind subscribe to the view ,and make initializations.
     * 
     * need no sync.
     * 
     * @param item
     */
    protected void bindItem(ItemState item) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setBackgroundColor(0x00000000);

        contentLayout = (RelativeLayout) inflater.inflate(
                R.layout.subscribe_unit, null);

        // initialize according to kind.
        if (kind == KIND_SUBSCRIBE) {

            // 响应长按和点击事件
            this.setOnLongClickListener(this);
            this.setOnClickListener(this);

            // 初始化订阅id
            subscribeId = Subscribe.readUid(cursor, false);

            infoButton = (TextView) contentLayout
                    .findViewById(R.id.btn_info);

            // The info button exists only for accounts of type FeedType.Normal; other types keep
            // it invisible and get no listener.
            if (!Subscribe.readAccountType(cursor, false).equals(FeedType.Normal)) {
                infoButton.setVisibility(View.INVISIBLE);
            } else {
                infoButton.setOnClickListener(this);
            }

            if (this.mode == MODE_COLLAPSED) {
                infoButton.setEnabled(false);
            }

            ((TextView) contentLayout.findViewById(R.id.textView_title))
                    .setText(Subscribe.readTitle(cursor, false));
            ((TextView) contentLayout.findViewById(R.id.textView_content))
                    .setText(Subscribe.readContent(cursor, false));

            coverImage = (ImageView) contentLayout
                    .findViewById(R.id.imageView_picture);
            loadingView = (UnitLoadingView) contentLayout
                    .findViewById(R.id.loadingView_refresh);

            if (!this.item.enabled) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation();
            }

            loadCover();

            Bitmap closeButtonBitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.btn_close_normal);
            // The close button's size and the collapsed margins both come from the close bitmap,
            // so that bitmap also sets the cell's collapsed inset.
            int padding = closeButtonBitmap.getWidth();
            int pad_v = closeButtonBitmap.getHeight();

            LayoutParams params = new LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);

            // Example: with a 40x40 close bitmap, collapsed margins are 20 on each side. The 40x40
            // close button aligned top-left is then centred on the content's corner, while
            // expanded margins are a flat 5.
            if (mode == MODE_EXPANDED) {
                params.setMargins(5, 5, 5, 5);
            } else {
                // 由于padding有空隙，所以针对padinding进行修复，外部可以保持内容矩阵一致,直接建立内部的矩阵的参数.
                params.setMargins(padding / 2, pad_v / 2, padding / 2, pad_v / 2);
            }

            // 第一个矩阵是用于包含内部的元素，最好保持外部的元素透明，保持内部的元素按照样式填充。
            addView(contentLayout, params);

            closeButton = new Button(context);

            closeButton.setOnClickListener(this);

            closeButton.setBackgroundDrawable(context.getResources().getDrawable(
                    R.drawable.btn_close_selector));

            // The close button is still added when expanded, only GONE, so expand and collapse can
            // toggle it later.
            if (mode == MODE_EXPANDED) {
                closeButton.setVisibility(View.GONE);
            }

            LayoutParams closeParams = new LayoutParams(padding, pad_v);

            // 靠左上角对齐。
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            addView(closeButton, closeParams);

        } else {

            // clear all children first.
            contentLayout.removeAllViews();

            ImageView add = new ImageView(context);
            add.setImageResource(R.drawable.icon_home_add);
            add.setScaleType(ImageView.ScaleType.CENTER);
            LayoutParams addParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            addParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.addView(add, addParams);

            // 加一个背景图片。区分一下。
            contentLayout.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.layout_bg_selector));

            contentLayout.setOnClickListener(this);

            LayoutParams params = new LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);

            // layout的边距处理。
            params.setMargins(5, 5, 5, 5);

            addView(contentLayout, params);

            // A collapsed add tile starts hidden; enter and leave show and hide it.
            if (mode == MODE_COLLAPSED) {
                hide();
            }
        }

        // The view's tag is the ItemState, the same object getItem returns.
        setTag(item);
    }

    public void setListener(UnitViewListener listener) {
        this.listener = listener;
    }

    public void setImageLoadEnabled(boolean enabled) {
        imageLoadEnabled = enabled;
    }

    /**
     * need sync
     * 
     */
    public void updateContent() {
        ((TextView) contentLayout.findViewById(R.id.textView_content))
                .setText(Subscribe.readContent(cursor, false));
    }

    public void loadCover() {
        // sync init
        this.cursor.moveToPosition(item.index);

        String url = Subscribe.readImageUrl(this.cursor, false);

        // With no image url, no load starts and the cover keeps whatever it showed.
        if (url != null) {
            // 是一个key对应。
            StringBuilder requestBuffer = new StringBuilder();
            // A fresh buffer becomes the cover's tag; UnitImageCallback later shows a bitmap only
            // when this tag's text equals the url it loaded.
            coverImage.setTag(requestBuffer);

            ImageLoader.getInstance().loadImageWithFlags(requestBuffer,
                    2, url,
                    new UnitImageCallback(this), imageWidth, imageHeight,
                    1, 0);
        }

    }

    public void animateIn() {

        // expandOrShow must run first: for a subscription cell it computes scaleX and scaleY from
        // the content size before the new margins take effect.
        expandOrShow();

        // Scaling from the old-to-new size ratio up to 1.0 around the centre makes the content
        // appear to grow from its previous size over 200 ms.
        ScaleAnimation scale = new ScaleAnimation(scaleX, 1.0f, scaleY, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(200);
        contentLayout.startAnimation(scale);
    }

    public void animateOut() {

        // collapseOrHide sets the start scale, so the same scale-to-1.0 animation shrinks the
        // content from its expanded size.
        collapseOrHide();

        ScaleAnimation scale = new ScaleAnimation(scaleX, 1.0f, scaleY, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(200);
        contentLayout.startAnimation(scale);
    }

    public void expand() {

        mode = MODE_EXPANDED;

        if (closeButton != null) {
            closeButton.setVisibility(View.GONE);
        }

        if (infoButton != null) {
            infoButton.setEnabled(true);
        }

        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        params.setMargins(5, 5, 5, 5);

        // The new content width is the cell width minus the 5+5 margins. Example: a 200-wide cell
        // whose collapsed content is 160 gives 160/190, about 0.84.
        scaleX = (float) contentLayout.getWidth() / (getWidth() - 10);
        scaleY = (float) contentLayout.getHeight() / (getHeight() - 10);

        contentLayout.setLayoutParams(params);

    }

    public void collapse() {

        mode = MODE_COLLAPSED;

        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
        }

        if (infoButton != null) {
            infoButton.setEnabled(false);
        }

        LayoutParams params = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        // The close bitmap is decoded again on every collapse to get the same margin that bindItem
        // uses.
        Bitmap closeButtonBitmap = BitmapFactory.decodeResource(getContext()
                .getResources(), R.drawable.btn_close_normal);
        int padding = closeButtonBitmap.getWidth();
        int pad_v = closeButtonBitmap.getHeight();

        // 由于padding有空隙，所以针对padinding进行修复，外部可以保持内容矩阵一致。
        params.setMargins(padding / 2, pad_v / 2, padding / 2, pad_v / 2);

        // Example: a 200-wide cell with 190-wide expanded content and a 40-wide close bitmap gives
        // 190/160, about 1.19, so the animation shrinks down to the new size.
        scaleX = (float) contentLayout.getWidth() / (getWidth() - padding);
        scaleY = (float) contentLayout.getHeight() / (getHeight() - pad_v);

        // The new params are applied only after the scale factors are read from the current,
        // unchanged content size.
        contentLayout.setLayoutParams(params);

    }

    /**
     * Subscription cells animate in; add tiles are just made visible.
     */
    public void enter() {
        if (kind == KIND_SUBSCRIBE) {
            animateIn();
        } else if (kind == KIND_ADD) {
            show();
        }
    }

    public void leave() {
        if (kind == KIND_SUBSCRIBE) {
            animateOut();
        } else if (kind == KIND_ADD) {
            hide();
        }
    }

    public void expandOrShow() {
        if (kind == KIND_SUBSCRIBE) {
            expand();
        } else if (kind == KIND_ADD) {
            show();
        }
    }

    public void collapseOrHide() {
        if (kind == KIND_SUBSCRIBE) {
            collapse();
        } else if (kind == KIND_ADD) {
            hide();
        }
    }

    public boolean isExpanded() {
        return (mode == MODE_EXPANDED);
    }

    public boolean isCollapsed() {
        return (mode == MODE_COLLAPSED);
    }

    public boolean isAddKind() {
        return (kind == KIND_ADD);
    }

    public String getSubscribeId() {
        return subscribeId;
    }

    @Override
    public void onClick(View v) {

        // The close and info buttons each have their own hook. Any other source (the unit itself,
        // or the add layout) goes to onAddUnitClicked for the add kind and to onUnitTapped for
        // subscribe units.
        if (v == closeButton) {
            if (listener != null) {
                listener.onUnitCloseClicked(this);
            }
        } else if (v == infoButton) {
            if (listener != null) {
                listener.onUnitInfoClicked(this);
            }
        } else {

            if (kind == KIND_ADD) {
                // kind add.
                if (listener != null) {
                    listener.onAddUnitClicked(this);
                }

            } else {
                if (listener != null) {
                    listener.onUnitTapped(this);
                }
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no click follows it.
        if (listener != null) {
            listener.onUnitLongPressed(this);
        }
        return true;
    }

    public ItemState getItem() {
        return item;
    }
}
