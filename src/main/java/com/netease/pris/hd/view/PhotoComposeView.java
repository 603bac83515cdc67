/*
 * Builds one photo tile of a composed page from the article row at ItemInfo.index. The tile has a
 * cover image that starts as a loading placeholder and is filled asynchronously through
 * ImageLoader, a title strip pinned to its bottom, and, if requested, divider lines along the
 * section's edges. The constructor positions the shared cursor before buildLayout reads the title
 * and image name from it. Sizes come from the ArrangeCell, while padding, text size and colors are
 * read once in the static block. A click anywhere on the tile passes its ItemInfo to the
 * ComposeClickListener, if one is set.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.compose.ArrangeCell;
import com.netease.pris.hd.compose.ItemInfo;

public class PhotoComposeView extends AbsoluteLayout implements View.OnClickListener
{
    private static final String TAG = "PhotoComposeView";
    
    Context mContext;
    Cursor mCursor;
    ItemInfo mItem;
    boolean mVisible = true;
    boolean mShowLines;
    ArrangeCell mSection;
    ComposeClickListener mClickListener;
    
    ImageView mCoverImage;
    
    public static int sContentPadding;
    public static int sTitleTextSize;
    public static int sTitleTextColor;
    public static int sTitleBackgroundColor;
    
    /**
     * Runs at class load, so PrisHDApp.getInstance() must already return the application.
     * getDimension yields pixels, which is why the title size is later applied with
     * COMPLEX_UNIT_PX and not rescaled.
     */
    static
    {
        PrisHDApp app = PrisHDApp.getInstance();
        Resources res = app.getResources();
        
        sContentPadding = (int) res
                .getDimension(R.dimen.content_compose_photo_padding);
        sTitleTextSize = (int) res
                .getDimension(R.dimen.content_compose_photo_title_in_image_word_size);
        sTitleTextColor = res
                .getColor(R.color.content_compose_photo_title_in_image_word_color);
        sTitleBackgroundColor = res
                .getColor(R.color.content_compose_photo_title_background_color);
    }
    
    public PhotoComposeView(Context context, Cursor cursor, ItemInfo itemInfo,
            ArrangeCell section, boolean showLines)
    {
        super(context);
        mContext = context;
        mCursor = cursor;
        mItem = itemInfo;
        mSection = section;
        mShowLines = showLines;
        // Must come before buildLayout, because getTitle and loadCover read whichever row the
        // cursor is currently on.
        cursor.moveToPosition(itemInfo.index);
        
        buildLayout();
    }
    
    private void buildLayout()
    {
        // The whole tile is the click target, and onClick forwards mItem.
        setOnClickListener(this);
        
        RelativeLayout background = new RelativeLayout(mContext);
        
        /*添加图片*/
        mCoverImage = new ImageView(mContext);
        // The placeholder stays until the loader callback replaces it, and it is all that shows
        // when the row has no image name. FIT_XY stretches the image to fill the block.
        mCoverImage.setImageResource(R.drawable.image_loading_bj);
        mCoverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams backgroundParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        background.addView(mCoverImage, backgroundParams);
        
        loadCover();
        
        /*添加标题*/
        TextView titleView = new TextView(mContext);
        titleView.setText(getTitle());
        titleView.setTextColor(sTitleTextColor);
        titleView.setBackgroundColor(sTitleBackgroundColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTitleTextSize);
        titleView.setIncludeFontPadding(false);
        titleView.setPadding(sContentPadding, sContentPadding, sContentPadding,
                sContentPadding);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The title wraps its own text height and sits on the bottom edge over the image, since
        // both share one RelativeLayout and the title is added later.
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        background.addView(titleView, titleParams);
        
        /*添加到主框架*/
        addView(
                background,
                new AbsoluteLayout.LayoutParams(mSection.width - sContentPadding
                        * 2, mSection.height - sContentPadding * 2,
                        sContentPadding, sContentPadding));
        
        // The background block is inset by sContentPadding on every side: a 300x200 section with
        // padding 10 gives a 280x180 block at (10,10). Divider lines are added afterwards in
        // full-section coordinates, so they draw over the padding strip.
        if (mShowLines)
        {
            addDividerLines();
        }
    }
    
    /**
     * type selects the edges that get a line: a right-edge line, a bottom-edge line, or both
     * (4, 5 and 7). Line thickness is the height of the list_line bitmap.
     */
    private void addDividerLines()
    {
        int left = 0;
        int top = 0;
        int itemWidth = mSection.width;
        int itemHeight = mSection.height;
        Log.d(TAG, "mSection.type:" + mSection.type);
        // Vertical divider on the right edge
        if (mSection.type == 0 
                || mSection.type == 4
                || mSection.type == 5
                || mSection.type == 6
                || mSection.type == 7
                || mSection.type == 11
                || mSection.type == 13)
        {
            // Reached by types 0, 6, 11 and 13 on their own, or by 4, 5 and 7 together with the
            // bottom line. Types in neither list get no divider.
            Bitmap bitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.list_line);
            // The line thickness is the bitmap's height. After the 90 degree rotation that height
            // becomes the rotated bitmap's width, which is the vertical line's width.
            int lineWidth = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            ImageView lineImage = new ImageView(mContext);
            lineImage.setImageBitmap(bitmap);
            lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // Places the line flush with the right edge: with itemWidth 300 and a 2 px line, left
            // is 298 and the line spans the full height from top 0.
            left = itemWidth - lineWidth;
            Log.d(TAG, "lineWidth1:" + lineWidth);
            addView(lineImage, new AbsoluteLayout.LayoutParams(lineWidth,
                    itemHeight, left, top));
        }
        
        // Horizontal divider on the bottom edge
        if (mSection.type == 1 
                || mSection.type == 4
                || mSection.type == 5
                || mSection.type == 7
                || mSection.type == 8
                || mSection.type == 9
                || mSection.type == 14)
        {
            // Reached by types 1, 8, 9 and 14 on their own. The bitmap is used unrotated here, so
            // its height is the line thickness.
            Bitmap bitmap = BitmapFactory.decodeResource(
                    mContext.getResources(), R.drawable.list_line);
            int lineWidth = bitmap.getHeight();
            ImageView lineImage = new ImageView(mContext);
            lineImage.setImageBitmap(bitmap);
            lineImage.setScaleType(ImageView.ScaleType.FIT_XY);
            // With itemHeight 200 and a 2 px line, top is 198, and the line spans the full
            // itemWidth starting at x 0.
            top = itemHeight - lineWidth;
            Log.d(TAG, "lineWidth2:" + lineWidth);
            addView(lineImage, new AbsoluteLayout.LayoutParams(itemWidth,
                    lineWidth, 0, top));
        }
    }
    
    private String getTitle()
    {
        String title = ArticleRecord.getTitle(mCursor);
        // A missing title becomes an empty string, so the title strip still shows, holding padding
        // only.
        if (title == null)
        {
            title = "";
        }
        return title;
    }
    
    private void loadCover()
    {
        String imageName = ArticleRecord.getImageName(mCursor);
        // A null or empty image name skips loading, which leaves the placeholder in place.
        if (!TextUtils.isEmpty(imageName))
        {
            StringBuilder buff = new StringBuilder();
            // The same StringBuilder instance is stored as the image view's tag and handed to the
            // loader together with mImageCallback.
            mCoverImage.setTag(buff);
            ImageLoader.getInstance().loadImageWithFlags(buff, 0, imageName,
                    mImageCallback, -1, -1, 1, 0);
        }
    }
    

    /** Shows or clears the selected state of the compose_selector background. */
    public void setHighlight(boolean highlight) {
        setSelected(highlight);
    }

    public void setClickListener(ComposeClickListener listener)
    {
        mClickListener = listener;
    }
    
    public void setVisible(boolean visible)
    {
        mVisible = visible;
    }
    
    /**
     * Field initializers run before the constructor body, so this callback already exists when
     * buildLayout calls loadCover. It is given this view.
     */
    ImageCallback mImageCallback = new PhotoLoadCallback(this);
    
    @Override
    public void onClick(View view)
    {
        // Clicks arriving before a listener is set are ignored.
        if (mClickListener != null)
        {
            mClickListener.onComposeClick(mItem);
        }
    }
    
}
