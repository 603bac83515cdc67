/*
 * A tappable topic tile that shows a cover image, a title and a prompt, and can open a nested
 * topic list. onFinishInflate looks up the three child views and resolves the shared image size,
 * so bind and the setters only work after the cell has been inflated. bind shows a placeholder and
 * starts an image load only when the image URL changes. If setContainer has been called, a click
 * inflates a BookTopicList, gives it this cell's title, prompt and link URL, and adds it to that
 * container.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.ThemeHelper;
import com.netease.framework.task.TaskManager;
import com.netease.framework.ui.adapter.BuckedEntryLayout;
import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.util.ResourceUtils;

/**
 * Shows a topic image, title and prompt. When a container has been set, clicking the cell opens a
 * BookTopicList in that container, loading the cell's link URL.
 */
public class BookTopicCell extends BuckedEntryLayout implements View.OnClickListener {
    ImageView imageView;
    private TextView titleView;
    private TextView promptView;
    private String linkUrl;
    private String imageUrl;
    /**
     * Cleared and handed to the image loader on every new request. loadFlags is a serial taken
     * once per instance, so each cell passes its own value with all of its loads.
     */
    StringBuilder loadBuffer = new StringBuilder();
    private int loadFlags = TaskManager.nextSerial();
    /**
     * Shared by every cell and stays at -1 until the first cell inflates and reads the two
     * dimension resources. After that, all loads request the same size.
     */
    private static int imageWidth = -1;
    private static int imageHeight = -1;
    private FrameLayout container;
    private ImageCallback imageCallback = new CellImageCallback(this);

    public BookTopicCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BookTopicCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookTopicCell(Context context) {
        super(context);
    }

    /**
     * Example: bind("u1", ...) loads u1, and a second bind("u1", ...) only updates the texts.
     * bind(null, ...) always takes the load branch, because the stored URL starts as null and null
     * is compared by reference first.
     */
    public void bind(String imageUrl, String title, String prompt) {
        if (this.imageUrl == null || !this.imageUrl.equals(imageUrl)) {
            // The placeholder replaces the previous cell's image at once, so a recycled cell does
            // not show a stale cover while the new one loads.
            imageView.setImageDrawable(ThemeHelper.getInstance(getContext())
                    .getDrawable(ResourceUtils.getDrawableId(getContext(), "source_icon_nopic")));
            this.loadBuffer.delete(0, this.loadBuffer.length());
            ImageLoader.getInstance().loadImageWithFlags(loadBuffer, 0, imageUrl, imageCallback,
                    imageWidth, imageHeight, 1, loadFlags);
            this.imageUrl = imageUrl;
        }
        this.titleView.setText(title);
        this.promptView.setText(prompt);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) ResourceUtils.findViewByName(getContext(), "image", this);
        titleView = (TextView) ResourceUtils.findViewByName(getContext(), "title", this);
        promptView = (TextView) ResourceUtils.findViewByName(getContext(), "prompt", this);
        // This check runs only while a size is unresolved, so only the first inflated cell pays
        // for the resource lookups.
        if (imageWidth <= 0 || imageHeight <= 0) {
            imageWidth = getResources().getDimensionPixelOffset(ResourceUtils.getDimenId(getContext(), "book_topic_image_width"));
            imageHeight = getResources().getDimensionPixelOffset(ResourceUtils.getDimenId(getContext(), "book_topic_image_height"));
        }
        setOnClickListener(this);
    }

    public void setTitleMaxLines(int maxLines) {
        if (this.titleView != null) {
            this.titleView.setMaxLines(maxLines);
        }
    }

    public void setPromptMaxLines(int maxLines) {
        if (this.promptView != null) {
            this.promptView.setMaxLines(maxLines);
        }
    }

    public void setImageVisible(boolean visible) {
        if (imageView != null) {
            if (visible) {
                this.imageView.setVisibility(View.VISIBLE);
            } else {
                this.imageView.setVisibility(View.GONE);
            }
        }
    }

    public void setLinkUrl(String url) {
        this.linkUrl = url;
    }

    @Override
    public void onClick(View v) {

        // With no container set, the click does nothing.
        if (container != null) {
            BookTopicList topicList = (BookTopicList) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(ResourceUtils.getLayoutId(getContext(), "book_topic_list"), null);
            topicList.addTopicHeader(titleView.getText().toString(), promptView.getText().toString());
            // The list gets no pager data and no category. Its startLoading therefore loads
            // linkUrl directly, and BookTopicList.addTitleHeader skips the title header because
            // pagerData is null.
            topicList.bindCategory(null, null, linkUrl);
            container.addView(topicList);
        }
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }
}
