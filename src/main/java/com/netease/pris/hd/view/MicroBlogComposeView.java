/*
 * Builds one tile of a composed article grid as an AbsoluteLayout, filled from a cursor row and an
 * ItemInfo. The constructor moves the cursor to the item's index and calls layoutItem. layoutItem
 * picks one layout routine from four things: whether the item has a name, whether it is selected,
 * the ComposeLayout align and direction values, and whether the row records an image size. It then
 * adds dividers. Each routine places child views at absolute pixel positions inside
 * composeLayout.width by composeLayout.height, spending a vertical budget from the top down
 * (title, author row, content) and stopping when a helper returns -1. Image views start as
 * placeholders and are filled through ImageLoader with a StringBuilder tag and one shared
 * callback.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.data.ArticleRecord;
import com.netease.pris.hd.R;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.compose.ComposeLayout;
import com.netease.pris.hd.compose.ItemInfo;
import com.netease.pris.hd.util.CommonUtil;
import com.netease.pris.hd.widget.ComposeOtherTextView;
import com.netease.pris.hd.widget.ComposeTextView;

import java.util.Date;

/**
 * The tile registers itself as its own click listener in layoutItem, so a tap on a child that does
 * not handle clicks itself reaches onClick.
 */
public class MicroBlogComposeView extends AbsoluteLayout implements View.OnClickListener{

    public static String TAG="ArticleComposeView";
    
    /**
     * The static block below fills all of these sizes and colours once. The int casts truncate
     * dimensions to whole pixels, so a 12.7 pixel dimension becomes 12.
     */
    public static int GAP;  //画面外围,组件之间的空隙
    public static int PHOTO_WIDTH;   //头像宽度
    public static int PHOTO_RIGHT_MARGIN; //头像右方与昵称/时间之间的间隔
    public static int NAME_TEXT_SIZE; //昵称文字大小
    public static int TIME_TEXT_SIZE; //时间文字大小
    public static int PHOTO_BOTTOM_MARGIN;  //头像区域下方间隔
    public static int TEXT_BOTTOM_GAP;//标题与头像区域之间的空隙
    public static int CONTENT_TEXT_SIZE; //内容文字大小
    public static int LINE_SPACING;  //行间距
    /**
     * Half of LINE_SPACING, rounded down by integer division, so a spacing of 7 gives 3.
     * layoutTitle uses it as the gap between two title lines and in the two-line box height.
     */
    public static int HALF_LINE_SPACING;
    public static int OTHER_PHOTO_WIDTH; //小头像/缩略图的宽度
    public static int OTHER_PHOTO_LEFT_MARGIN; //源作者昵称与缩略图之间的间隔
    public static int ALL_IMAGE_PHOTO_LEFT_MARGIN; //全图中标题左方间隔
    public static int TITLE_TEXT_SIZE; //标题字体大小
    public static int TITLE_IN_IMAGE_TEXT_SIZE;//图上标题字体大小
    
    public static int NAME_TEXT_COLOR;  //昵称文字颜色
    public static int TIME_TEXT_COLOR;   //时间文字颜色
    public static int TITLE_TEXT_COLOR;   //标题文字颜色
    public static int CONTENT_TEXT_COLOR;   //内容文字颜色
    public static int TITLE_BACKGROUND_COLOR;  //标题背景颜色
    public static int TITLE_IN_IMAGE_TEXT_COLOR;//图上标题字体颜色
    public static int ITEM_HEIGHT;
    /**
     * Content shorter than this many characters after trimming makes a selected untitled item use
     * the full-image layout. Null or empty content counts as length 0, so it also qualifies.
     */
    public static final int SHORT_TEXT_LENGTH=10;
    static{
        // Runs once when the class is first initialised and reads every size and colour through
        // the application instance's Resources. The values then stay fixed for the life of the
        // class.
        Resources r=PrisHDApp.getInstance().getResources();
        GAP=(int) r.getDimension(R.dimen.content_compose_micro_blog_gap);
        PHOTO_WIDTH=(int) r.getDimension(R.dimen.content_compose_micro_blog_photo_width);
        PHOTO_RIGHT_MARGIN=(int) r.getDimension(R.dimen.content_compose_micro_blog_photo_right_margin);
        NAME_TEXT_SIZE=(int) r.getDimension(R.dimen.content_compose_micro_blog_name_word_size);
        TIME_TEXT_SIZE=(int) r.getDimension(R.dimen.content_compose_micro_blog_time_word_size);
        PHOTO_BOTTOM_MARGIN=(int) r.getDimension(R.dimen.content_compose_micro_blog_photo_bottom_margin);
        // The gap under a title reuses the author-row bottom margin, so the two gaps are always
        // equal.
        TEXT_BOTTOM_GAP=PHOTO_BOTTOM_MARGIN;
        CONTENT_TEXT_SIZE=(int) r.getDimension(R.dimen.content_compose_micro_blog_content_word_size);
        // LINE_SPACING_RATIO is read by its qualified name because it is declared further down. As
        // a compile-time constant it already holds 0.3 here. Example: a 20 pixel content size
        // gives 6 pixels of spacing and 3 of half spacing.
        LINE_SPACING=(int) (MicroBlogComposeView.LINE_SPACING_RATIO*CONTENT_TEXT_SIZE);
        HALF_LINE_SPACING=LINE_SPACING/2;
        OTHER_PHOTO_WIDTH=(int) r.getDimension(R.dimen.content_compose_micro_blog_other_photo_width);
        OTHER_PHOTO_LEFT_MARGIN=(int) r.getDimension(R.dimen.content_compose_micro_blog_other_photo_left_margin);
        ALL_IMAGE_PHOTO_LEFT_MARGIN=(int) r.getDimension(R.dimen.content_compose_micro_blog_all_image_photo_left_margin);
        TITLE_TEXT_SIZE=(int) r.getDimension(R.dimen.content_compose_micro_blog_title_word_size);
        TITLE_IN_IMAGE_TEXT_SIZE=(int) r.getDimension(R.dimen.content_compose_title_in_image_word_size);
        NAME_TEXT_COLOR=r.getColor(R.color.content_compose_micro_blog_name_word_color);
        TIME_TEXT_COLOR=r.getColor(R.color.content_compose_micro_blog_time_word_color);
        TITLE_TEXT_COLOR=r.getColor(R.color.content_compose_micro_blog_title_word_color);
        CONTENT_TEXT_COLOR=r.getColor(R.color.content_compose_micro_blog_content_word_color);
        TITLE_BACKGROUND_COLOR=r.getColor(R.color.content_compose_title_background_color);
        TITLE_IN_IMAGE_TEXT_COLOR=r.getColor(R.color.content_compose_title_in_image_word_color);
    }

    
    /**
     * The caller's cursor is positioned once in the constructor, and every ArticleRecord read in
     * the layout methods relies on that position.
     */
    Cursor cursor;
    ComposeLayout composeLayout;
    /**
     * Supplies the title (its description), the body text (its name), the selected flag and the
     * row index. It is also the value handed to the click listener.
     */
    ItemInfo composeItem;
    ComposeClickListener clickListener;
    /**
     * Starts true, so a tile forwards clicks until setClickEnabled(false) is called.
     */
    boolean clickEnabled=true;
    /**
     * Forwards only when clicks are enabled and a listener is set; otherwise the tap is dropped.
     * The view argument is ignored, so every tap reports the same composeItem.
     */
    @Override
    public void onClick(View v) {
        if(clickEnabled&&clickListener!=null)
            clickListener.onComposeClick(composeItem);
    }


    /**
     * All layout happens in this constructor. The cursor must be moved to composeItem.index before
     * layoutItem, since content, user, image size and URLs are all read from the current row.
     * composeLayout must already hold its final width, height, align, direction and type, because
     * nothing in this class lays the tile out again.
     */
    public MicroBlogComposeView(Context context,Cursor cursor,ItemInfo item,ComposeLayout composeLayout) {
        super(context);
        this.cursor=cursor;
        composeItem=item;
        this.composeLayout=composeLayout;
        this.cursor.moveToPosition(composeItem.index);
        layoutItem();
    }

    /**
     * Guards the routines that divide by the recorded image width. Both width and height must be
     * non-zero, so a row with only one dimension falls back to a layout that does not use the
     * aspect ratio.
     */
    private boolean hasImageSize(){
        int w=ArticleRecord.getWidth(cursor);
        int h=ArticleRecord.getHeight(cursor);
        return w!=0&&h!=0;
    }
    
    /**
     * An empty item name goes to layoutSummary when selected and to layoutPhotoLeft otherwise. A
     * named but unselected item goes to layoutTextFirst. A named, selected item is matched on its
     * align and direction pair, and the aspect-ratio layouts also need hasImageSize. A pair not
     * listed, such as align 3 with direction 0, adds no content, but addDividers still runs for
     * every item.
     */
    private void layoutItem() {
        setOnClickListener(this);
        setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.compose_selector));
        
        if(TextUtils.isEmpty(composeItem.getName())){
            if(composeItem.selected){
                layoutSummary();
            }else{
                layoutPhotoLeft();
            }
        } else if (!composeItem.selected) {
            layoutTextFirst();
        } else if (composeLayout.align == 2 && composeLayout.direction == 1) {
            if(hasImageSize()){
                layoutImageTextLeft();
            }else{
                layoutImageBottomLeft();
            }
        } else if (composeLayout.align == 0 && composeLayout.direction == 1) {
            if(hasImageSize()){
                layoutTitleImage();
            }else{
                layoutTextTop();
            }
        } else if (composeLayout.align == 3 && composeLayout.direction == 1) {
            if(hasImageSize()){
                layoutImageTextRight();
            }else{
                layoutImageBottomLeft();
            }
        } else if (composeLayout.align == 0 && composeLayout.direction == 0) {
            layoutTextTop();
        } else if (composeLayout.align == 2 && composeLayout.direction == 0) {
            layoutImageBottomLeft();
        } else if (composeLayout.align == 1 && composeLayout.direction == 1) {
            if(hasImageSize()){
                layoutImageTextSplit();
            }else{
                layoutTextBesideImage();
            }
        }
        addDividers();
    }

    /**
     * Each field holds the most recently created placeholder of its kind. The load methods tag
     * whichever view the field holds at call time, so a placeholder must be assigned to its field
     * before the matching load call.
     */
    ImageView photoView,avatarView,thumbnailView;
    
    /**
     * 无标题、选中时的布局
     */
    private void layoutSummary() {
        // Content length is checked first, so short content gets the full image whatever the
        // alignment. Align 2 or 3 splits regardless of direction. Align 0 chooses by direction,
        // and align 1 ignores direction. Any other align value leaves the tile empty apart from
        // dividers.
        if(getContent().length()<SHORT_TEXT_LENGTH){
            layoutAllImage();
        }else if (composeLayout.align == 2 || composeLayout.align == 3) {
            layoutSplit();
        } else if (composeLayout.align == 0 && composeLayout.direction == 1) {
            layoutStacked();
        } else if (composeLayout.align == 0 && composeLayout.direction == 0) {
            layoutBottomPhoto();
        } else if (composeLayout.align == 1) {
            layoutRightPhoto();
        }
    }
    

    /**
     * 无标题、未选中时的布局
     */
    private void layoutPhotoLeft(){
        // Uses the whole tile inside a GAP border and adds no article photo. A row with a subtitle
        // becomes a retweet block; any other row becomes a plain author and content block.
        // Example: a 300 by 200 tile with GAP 10 gives a 280 by 180 region at (10,10).
        int w=composeLayout.width;
        int h=composeLayout.height;
        int rightBottomAvailableHeight=h-GAP*2;
        if(ArticleRecord.hasSubTitle(cursor)){
            layoutRetweet(GAP, GAP, w-GAP*2, rightBottomAvailableHeight);
        }else{
            layoutPhotoBlock(GAP, GAP, w-GAP*2, rightBottomAvailableHeight);
        }
    }

    /**
     * 左右分割一半文字、一半图片布局
     */
    private void layoutSplit(){
        // The text block takes the left half and the photo the right half. Example: width 400 and
        // GAP 10 put the text at x 10 with width 180 and the photo at x 200 with width 190,
        // leaving GAP free at both outer edges.
        int w=composeLayout.width;
        int photoWidth=w/2;
        int photoHeight=composeLayout.height-2*GAP;
        if(ArticleRecord.hasSubTitle(cursor)){
            layoutRetweet(GAP, GAP, photoWidth-GAP*2, photoHeight);
        }else{
            layoutPhotoBlock(GAP, GAP, photoWidth-GAP*2, photoHeight);
        }
        addPhoto(photoWidth, GAP, w-photoWidth-GAP, photoHeight);
    }
    
    private static final float LINE_SPACING_RATIO=0.3F;


    /**
     * 昵称、发稿日期、正文都靠左方
     * @param left 左坐标
     * @param top 上坐标
     * @param w 可用宽度
     * @param h 可用高度
     */
    private void layoutPhotoBlock(int left,int top,int w,int h){
        //条件满足，添加照片
        if(h>=PHOTO_WIDTH){
            // Nothing at all is added when h is below PHOTO_WIDTH. Otherwise the author row sits
            // at the bottom of the region and the content fills everything above it, with no
            // margin between them.
            thumbnailView=createPlaceholderImage();
            // Bottom-aligns the square avatar. With top 10, h 180 and PHOTO_WIDTH 48 it starts at
            // y 142.
            int photoTop=top+h-PHOTO_WIDTH;
            LayoutParams params=new LayoutParams(PHOTO_WIDTH, PHOTO_WIDTH,left,photoTop);
            addView(thumbnailView,params);
            loadSmallAvatar();
            //添加作者行，和正文
            int nameHeight;
            //添加昵称
            TextView nameView=new TextView(getContext());
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NAME_TEXT_SIZE);
            nameView.setTextColor(NAME_TEXT_COLOR);
            nameView.setIncludeFontPadding(false);
            nameView.setText(getNameWithShare());
            // The line height is read before any spacing is set, so this is the plain single-line
            // height used for the name box.
            nameHeight=nameView.getLineHeight();
            int nameLeft=left+PHOTO_WIDTH+PHOTO_RIGHT_MARGIN;
            int nameWidth=w-PHOTO_WIDTH-PHOTO_RIGHT_MARGIN;
            AbsoluteLayout.LayoutParams nameParams=new AbsoluteLayout.LayoutParams(nameWidth, nameHeight, nameLeft, photoTop);
            addView(nameView, nameParams);
            //添加日期
            TextView dateView=new TextView(getContext());
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TIME_TEXT_SIZE);
            dateView.setTextColor(TIME_TEXT_COLOR);
            dateView.setIncludeFontPadding(false);
            dateView.setText(getDateText());
            int dateHeight=dateView.getLineHeight();
            int dateLeft=left+PHOTO_WIDTH+PHOTO_RIGHT_MARGIN;
            int dateWidth=w-PHOTO_WIDTH-PHOTO_RIGHT_MARGIN;
            // The date's bottom lines up with the avatar's bottom edge, while the name lines up
            // with its top edge.
            AbsoluteLayout.LayoutParams dateParams=new AbsoluteLayout.LayoutParams(dateWidth, dateHeight, dateLeft, photoTop+PHOTO_WIDTH-dateHeight);
            addView(dateView, dateParams);
            //添加正文
            int textHeight=h-PHOTO_WIDTH;
            // The content gets all the space above the author row. Example: h 180 and PHOTO_WIDTH
            // 48 leave 132 pixels.
            if(textHeight>=0){
                ComposeTextView myView=new ComposeTextView(getContext());
                myView.setTextColor(CONTENT_TEXT_COLOR);
                myView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
                myView.setIncludeFontPadding(false);
                // The first line height is measured before spacing is applied. If even one plain
                // line does not fit, the content view is never added.
                if(textHeight>=myView.getLineHeight()){
                    myView.setText(getContent());
                    myView.setLineSpacing(LINE_SPACING, 1.0f);
                    int realHeight=myView.getLineHeight();
                    LayoutParams textParams=new LayoutParams(w, textHeight, left, top);
                    // Counts the lines that fit. Each spaced line costs realHeight, and adding one
                    // LINE_SPACING back lets the last line go without its trailing gap. Example:
                    // 132 pixels with spacing 6 and a spaced line height of 26 give (132+6)/26 = 5
                    // lines.
                    myView.setDisplayLines((textHeight+LINE_SPACING)/realHeight);
                    addView(myView,textParams);
                }
            }
        }
        
    }

    /**
     * 上下，图片在顶上，文字在底下
     */
    private void layoutStacked(){
        // Delegates to layoutBottomPhoto, so for untitled selected items align 0 gives the same
        // tile with direction 1 as with direction 0.
        layoutBottomPhoto();
    }

    /**
     * Assigns photoView before loadPhoto, because loadPhoto tags the view held in that field.
     * Swapping the two steps would tag the previous photo view, or act on null for the first one.
     */
    private void addPhoto(int left,int top,int w,int h){
        photoView=createPlaceholderImage();
        LayoutParams params=new LayoutParams(w, h,left,top);
        addView(photoView,params);
        loadPhoto();
    }
    
    /**
     * 上半图片，下半文字
     */
    private void layoutBottomPhoto(){
        // The photo takes the upper half and the text block the lower half. Example: a 400 by 300
        // tile with GAP 10 gives a 380 by 140 photo at (10,10) and a text block from y 160 with
        // height 130. The block ends at 290, so the bottom GAP stays free.
        int w=composeLayout.width;
        int h=composeLayout.height;
        int textHeight=h/2;
        int photoHeight=h/2;
        if(ArticleRecord.hasSubTitle(cursor)){
            layoutRetweet(GAP, GAP+photoHeight, w-GAP*2, h-photoHeight-2*GAP);
        }else{
            layoutPhotoBlock(GAP, GAP+photoHeight, w-GAP*2, h-photoHeight-2*GAP);
        }
        addPhoto(GAP, GAP, w-GAP*2, textHeight-GAP);
    }

    /**
     * 左方图片，右方文字
     */
    private void layoutRightPhoto(){
        // The photo sits in the left half and the text block in the right half, both at full inner
        // height. Example: width 400 and GAP 10 give a 190-wide photo at x 10 and a 180-wide text
        // block at x 210.
        int w=composeLayout.width;
        int textHeight=composeLayout.height-GAP*2;
        int photoWidth=w/2;
        int photoHeight=textHeight;
        if(ArticleRecord.hasSubTitle(cursor)){
            layoutRetweet(photoWidth+GAP, GAP, w-photoWidth-GAP*2, photoHeight);
        }else{
            layoutPhotoBlock(photoWidth+GAP, GAP, w-photoWidth-GAP*2, photoHeight);
        }
        addPhoto(GAP, GAP, photoWidth-GAP, photoHeight);
    }

    /**
     * 全图布局，图片底部叠加头像和正文
     */
    private void layoutAllImage(){
        // The photo covers the whole inner area. An image square and a one-line caption strip are
        // laid over its bottom edge, but only when the inner height can hold the square.
        int w=composeLayout.width;
        int h=composeLayout.height;
        int photoLineHeightWithoutMargin=h-GAP*2;
        int photoWidthWidthoutMargin=w-GAP*2;
        photoView=createPlaceholderImage();
        LayoutParams params=new LayoutParams(photoWidthWidthoutMargin, photoLineHeightWithoutMargin,GAP,GAP);
        addView(photoView,params);
        loadPhoto();
        if(photoLineHeightWithoutMargin>=OTHER_PHOTO_WIDTH){
            // A retweet shows its square in avatarView; otherwise it goes in thumbnailView. Both
            // loads read the same user image URL; only the view that receives the tag differs.
            if(ArticleRecord.hasSubTitle(cursor)){
                //添加源作者头像
                avatarView=createPlaceholderImage();
                LayoutParams avatarParams=new LayoutParams(OTHER_PHOTO_WIDTH, OTHER_PHOTO_WIDTH, GAP, h-GAP-OTHER_PHOTO_WIDTH);
                addView(avatarView,avatarParams);
                loadAvatar();
            }else{
                //添加缩略图
                thumbnailView=createPlaceholderImage();
                LayoutParams avatarParams=new LayoutParams(OTHER_PHOTO_WIDTH, OTHER_PHOTO_WIDTH, GAP, h-GAP-OTHER_PHOTO_WIDTH);
                addView(thumbnailView,avatarParams);
                loadSmallAvatar();
            }
            //添加正文
            TextView titleView=new TextView(getContext());
            // The caption shows the article content, not the title, on the title background
            // colour. setSingleLine keeps it to one line within the square's height. Its box
            // starts right of the square and ends at w minus GAP, like the photo.
            titleView.setText(getContent());
            titleView.setBackgroundColor(TITLE_BACKGROUND_COLOR);
            titleView.setTextColor(TITLE_IN_IMAGE_TEXT_COLOR);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
            titleView.setIncludeFontPadding(false);
            titleView.setPadding(ALL_IMAGE_PHOTO_LEFT_MARGIN, 0, ALL_IMAGE_PHOTO_LEFT_MARGIN, 0);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setSingleLine(true);
            LayoutParams textParams=new LayoutParams(w-2*GAP-OTHER_PHOTO_WIDTH,OTHER_PHOTO_WIDTH,GAP+OTHER_PHOTO_WIDTH,h-GAP-OTHER_PHOTO_WIDTH);
            addView(titleView,textParams);
        }
        
    }
    /**
     * 标题在上，文字在下
     */
    private void layoutTextFirst(){
        // Each step takes its height out of the remaining budget and places its top at h - GAP -
        // remaining, which is the previous step's bottom plus its gap. Example: h 300, GAP 10,
        // title 30 and title gap 8 turn the 280 budget into 242, so the author row starts at y 48.
        // With PHOTO_WIDTH 48 and margin 8 the content gets 186 pixels from y 104. A -1 from the
        // title or author row stops the rest.
        int h=composeLayout.height;
        int w=composeLayout.width;
        int rightBottomTextAvailableHeight=h-GAP*2;
        int titleHeight=layoutTitle(GAP, GAP, w-GAP*2, rightBottomTextAvailableHeight);
        if(titleHeight!=-1){
            rightBottomTextAvailableHeight=rightBottomTextAvailableHeight-titleHeight-TEXT_BOTTOM_GAP;
            int nameRowHeight=layoutAuthorRow(GAP, h-GAP-rightBottomTextAvailableHeight, w-GAP*2, rightBottomTextAvailableHeight);
            if(nameRowHeight!=-1){
                rightBottomTextAvailableHeight=rightBottomTextAvailableHeight-nameRowHeight-PHOTO_BOTTOM_MARGIN;
                //画内容
                int textTop=h-GAP-rightBottomTextAvailableHeight;
                layoutContent(GAP, textTop, w-GAP*2,rightBottomTextAvailableHeight);
            }
        }
    }
    
    /**
     * 图片在右下方，文字在左方并可延续到图片上方
     */
    private void layoutImageTextLeft(){
        // realWidth is the right column's width, and realHeight is the photo height that keeps the
        // recorded aspect ratio at that width. hasImageSize has already made the divisor non-zero.
        // Example: width 400 and GAP 10 give a 190-wide column, and a 600 by 400 image gives
        // 190*400/600 = 126.
        int w=composeLayout.width;
        int photoWidth=w/2;
        int h=composeLayout.height;
        int rightBottomAvailableHeight=h-GAP*2;
        int realWidth=w-photoWidth-GAP;
        int realHeight=realWidth*ArticleRecord.getHeight(cursor)/ArticleRecord.getWidth(cursor);
        int titleHeight=layoutTitle(GAP, GAP, w-GAP*2, rightBottomAvailableHeight);
        if(titleHeight==-1) return;
        rightBottomAvailableHeight=rightBottomAvailableHeight-titleHeight-TEXT_BOTTOM_GAP;
        int nameRowHeight=layoutAuthorRow(GAP, h-GAP-rightBottomAvailableHeight, w-GAP*2, rightBottomAvailableHeight);
        if(nameRowHeight==-1) return;
        rightBottomAvailableHeight=rightBottomAvailableHeight-nameRowHeight-PHOTO_BOTTOM_MARGIN;
        int photoTop=h-GAP-rightBottomAvailableHeight;
        // After the title and author row, the remaining height decides the shape. A budget of zero
        // or less adds nothing. A budget no taller than the scaled photo squeezes the photo to the
        // budget. A taller budget keeps the scaled height and puts text above the photo.
        if(rightBottomAvailableHeight<=0) return;
        // In this branch FIT_XY stretches the photo to the full remaining height. The text uses
        // only the left column, which is photoWidth minus two GAPs wide.
        if(rightBottomAvailableHeight>0&&rightBottomAvailableHeight<=realHeight){
            photoView=createPlaceholderImage();
            LayoutParams params=new LayoutParams(realWidth, rightBottomAvailableHeight,photoWidth,photoTop);
            addView(photoView,params);
            loadPhoto();
            //画内容
            ComposeTextView myView=new ComposeTextView(getContext());
            myView.setTextColor(CONTENT_TEXT_COLOR);
            myView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
            myView.setIncludeFontPadding(false);
            if(rightBottomAvailableHeight>=myView.getLineHeight()){
                // The body text here is the item's name, via getText, not the cursor's content
                // used by the untitled layouts.
                myView.setText(getText());
                myView.setLineSpacing(LINE_SPACING, 1.0f);
                int lh=myView.getLineHeight();
                int textLeft=GAP;
                int textTop=h-GAP-rightBottomAvailableHeight;
                int textRight=photoWidth-GAP*2;
                LayoutParams textParams=new LayoutParams(textRight, rightBottomAvailableHeight, textLeft, textTop);
                myView.setDisplayLines((rightBottomAvailableHeight+LINE_SPACING)/lh);
                addView(myView,textParams);
            }
        }else if(rightBottomAvailableHeight>realHeight){
            photoView=createPlaceholderImage();
            LayoutParams params=new LayoutParams(realWidth, realHeight,photoWidth,h-GAP-realHeight);
            addView(photoView,params);
            loadPhoto();
            int textRemain=rightBottomAvailableHeight-realHeight-LINE_SPACING;
            //画内容
            ComposeTextView myView=new ComposeTextView(getContext());
            myView.setTextColor(CONTENT_TEXT_COLOR);
            myView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
            myView.setIncludeFontPadding(false);
            int lh=myView.getLineHeight();
            // When no full line fits above the photo, text is drawn only beside it in the left
            // column, and only if the photo is at least one line tall.
            if(textRemain<lh){
                //画文字
                if(realHeight>=lh){
                    myView.setText(getText());
                    myView.setLineSpacing(LINE_SPACING, 1.0f);
                    int lineHeight=myView.getLineHeight();
                    int photoTextLeft=GAP;
                    int photoTextTop=h-GAP-realHeight;
                    int photoTextRight=photoWidth-2*GAP;
                    myView.setDisplayLines((realHeight+LINE_SPACING)/lineHeight);
                    LayoutParams photoTextParams=new LayoutParams(photoTextRight, realHeight, photoTextLeft, photoTextTop);
                    addView(myView,photoTextParams);
                }
            }else{
                //先画图片上方文字
                myView.setText(getText());
                myView.setLineSpacing(LINE_SPACING, 1.0f);
                int lineHeight=myView.getLineHeight();
                // Counts the lines that fit above the photo. With textRemain 68, spacing 6 and a
                // spaced line height of 26 this gives 74/26 = 2. The upper view spans the full
                // inner width.
                int line=(textRemain+LINE_SPACING)/lineHeight;
                LayoutParams textParams=new LayoutParams(w-GAP*2, textRemain, GAP,h-GAP-rightBottomAvailableHeight);
                myView.setDisplayLines(line);
                addView(myView,textParams);
                //再画图片旁边的文字
                ComposeOtherTextView otherView=new ComposeOtherTextView(getContext());
                myView.setOverflowView(otherView);
                otherView.setTextColor(CONTENT_TEXT_COLOR);
                otherView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
                otherView.setIncludeFontPadding(false);
                if(realHeight>=otherView.getLineHeight()){
                    otherView.setLineSpacing(LINE_SPACING, 1.0f);
                    int otherLineHeight=otherView.getLineHeight();
                    
                    int otherTextLeft=GAP;
                    // Starts just below the lines the upper view shows, line*lineHeight under its
                    // top, and runs down to h - GAP. Example: 2 lines of 26 give an offset of 52;
                    // with 200 of remaining height the view is 148 tall and holds (148+6)/26 = 5
                    // lines.
                    int otherTextTop=h-GAP-rightBottomAvailableHeight+line*lineHeight;
                    int otherTextRight=photoWidth-GAP*2;
                    int otherTextHeight=h-GAP-otherTextTop;
                    otherView.setDisplayLines((otherTextHeight+LINE_SPACING)/otherLineHeight);
                    LayoutParams otherTextParams=new LayoutParams(otherTextRight,otherTextHeight,otherTextLeft,otherTextTop);
                    addView(otherView,otherTextParams);
                }
            }
        }
    }

    
    /**
     * 图片在上，下方标题、作者行和正文
     */
    private void layoutTitleImage(){
        // imageHeight scales the image to the full inner width. If that height fills the inner
        // area, the photo takes all of it and the title is laid over its bottom edge. Otherwise
        // the photo keeps its scaled height at the top, and the title, author row and content
        // follow below it.
        int w=composeLayout.width;
        int h=composeLayout.height;
        int rightBottomTextAvailableHeight=h-GAP*2;
        int imageWidth=w-GAP*2;
        int imageHeight=imageWidth*ArticleRecord.getHeight(cursor)/ArticleRecord.getWidth(cursor);
        if(imageHeight>=rightBottomTextAvailableHeight){
            photoView=createPlaceholderImage();
            LayoutParams params=new LayoutParams(imageWidth, rightBottomTextAvailableHeight,GAP,GAP);
            addView(photoView,params);
            loadPhoto();
            //添加标题
            TextView titleView=new TextView(getContext());
            titleView.setText(getTitle());
            titleView.setBackgroundColor(TITLE_BACKGROUND_COLOR);
            titleView.setTextColor(TITLE_IN_IMAGE_TEXT_COLOR);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_IN_IMAGE_TEXT_SIZE);
            titleView.setPadding(ALL_IMAGE_PHOTO_LEFT_MARGIN, 0, ALL_IMAGE_PHOTO_LEFT_MARGIN, 0);
            titleView.setIncludeFontPadding(false);
            // The overlay is one line tall, sits at the bottom inside the GAP border, and is added
            // only when the inner area can hold that line.
            int textHeight=titleView.getLineHeight();
            if(rightBottomTextAvailableHeight>=textHeight){
                LayoutParams textParams=new LayoutParams(w-GAP*2, textHeight,GAP,h-GAP-textHeight);
                addView(titleView,textParams);
            }
        }else if(imageHeight<rightBottomTextAvailableHeight){
            photoView=createPlaceholderImage();
            LayoutParams params=new LayoutParams(imageWidth, imageHeight,GAP,GAP);
            addView(photoView,params);
            loadPhoto();
            // The space under the photo less one GAP. Example: inner height 280 and a 200-tall
            // photo leave 70.
            int textRemain=rightBottomTextAvailableHeight-imageHeight-GAP;

            TextView myView=new TextView(getContext());
            myView.setText(getTitle());
            myView.setTextColor(TITLE_TEXT_COLOR);
            myView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);
            myView.setIncludeFontPadding(false);
            int lh=myView.getLineHeight();
            // If one title line does not fit under the photo, the title switches to the smaller
            // in-image size and is drawn as a strip whose bottom is at h - GAP - textRemain. No
            // author row or content is added in that case.
            if(textRemain<lh){
                myView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_IN_IMAGE_TEXT_SIZE);
                lh=myView.getLineHeight();
                //画文字
                if(imageHeight>=lh){
                    myView.setBackgroundColor(TITLE_BACKGROUND_COLOR);
                    myView.setTextColor(TITLE_IN_IMAGE_TEXT_COLOR);
                    myView.setPadding(ALL_IMAGE_PHOTO_LEFT_MARGIN, 0, ALL_IMAGE_PHOTO_LEFT_MARGIN, 0);
                    LayoutParams pararms=new LayoutParams(w-GAP*2, lh, GAP,h-GAP-textRemain-lh);
                    addView(myView,pararms);
                }
            }else{
                //画标题
                int titleHeight=layoutTitle(GAP, h-GAP-textRemain, w-GAP*2, textRemain);
                if(titleHeight==-1) return;
                // From here the budget runs as in layoutTextFirst, but it starts a GAP below the
                // photo instead of at the top border.
                textRemain=textRemain-titleHeight-TEXT_BOTTOM_GAP;
                
                //画头像和时间行
                int nameRowHeight=layoutAuthorRow(GAP, h-GAP-textRemain, w-GAP*2, textRemain);
                if(nameRowHeight==-1) return;
                textRemain=textRemain-nameRowHeight-PHOTO_BOTTOM_MARGIN;
                //画内容
                int textTop=h-GAP-textRemain;
                layoutContent(GAP, textTop, w-GAP*2, textRemain);
            }
        }
    }
    
    
    /**
     * 图片在右方，文字在左方，其余文字在图片下方
     */
    private void layoutImageTextRight(){
        // Sizes the right column and the scaled photo height the same way as layoutImageTextLeft.
        // When the budget is taller than the photo, however, the photo is pinned to the top of the
        // remaining area rather than to the bottom.
        int w=composeLayout.width;
        int photoWidth=w/2;
        int h=composeLayout.height;
        int rightBottomAvailableHeight=h-GAP*2;
        int realWidth=w-photoWidth-GAP;
        int realHeight=realWidth*ArticleRecord.getHeight(cursor)/ArticleRecord.getWidth(cursor);
        int titleHeight=layoutTitle(GAP, GAP, w-GAP*2, rightBottomAvailableHeight);
        if(titleHeight==-1) return;
        rightBottomAvailableHeight=rightBottomAvailableHeight-titleHeight-TEXT_BOTTOM_GAP;
        int nameRowHeight=layoutAuthorRow(GAP, h-GAP-rightBottomAvailableHeight, w-GAP*2, rightBottomAvailableHeight);
        if(nameRowHeight==-1) return;
        rightBottomAvailableHeight=rightBottomAvailableHeight-nameRowHeight-PHOTO_BOTTOM_MARGIN;
        int photoTop=h-GAP-rightBottomAvailableHeight;
        if(rightBottomAvailableHeight<=0) return;
        if(rightBottomAvailableHeight>0&&rightBottomAvailableHeight<=realHeight){
            photoView=createPlaceholderImage();
            LayoutParams params=new LayoutParams(realWidth, rightBottomAvailableHeight,photoWidth,photoTop);
            addView(photoView,params);
            loadPhoto();
            //画内容
            ComposeTextView myView=new ComposeTextView(getContext());
            myView.setTextColor(CONTENT_TEXT_COLOR);
            myView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
            myView.setIncludeFontPadding(false);
            if(rightBottomAvailableHeight>=myView.getLineHeight()){
                myView.setText(getText());
                myView.setLineSpacing(LINE_SPACING, 1.0f);
                int lh=myView.getLineHeight();
                int textLeft=GAP;
                int textTop=h-GAP-rightBottomAvailableHeight;
                int textRight=photoWidth-GAP*2;
                LayoutParams textParams=new LayoutParams(textRight, rightBottomAvailableHeight, textLeft, textTop);
                myView.setDisplayLines((rightBottomAvailableHeight+LINE_SPACING)/lh);
                addView(myView,textParams);
            }
        }else if(rightBottomAvailableHeight>realHeight){
            photoView=createPlaceholderImage();
            LayoutParams params=new LayoutParams(realWidth, realHeight,photoWidth,photoTop);
            addView(photoView,params);
            loadPhoto();
            //画内容
            ComposeTextView myView=new ComposeTextView(getContext());
            myView.setTextColor(CONTENT_TEXT_COLOR);
            myView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
            myView.setIncludeFontPadding(false);
            if(rightBottomAvailableHeight>=myView.getLineHeight()){
                myView.setText(getText());
                myView.setLineSpacing(LINE_SPACING, 1.0f);
                int lh=myView.getLineHeight();
                int textLeft=GAP;
                int textTop=h-GAP-rightBottomAvailableHeight;
                int textRight=photoWidth-GAP*2;
                LayoutParams textParams=new LayoutParams(textRight, rightBottomAvailableHeight, textLeft, textTop);
                myView.setDisplayLines((rightBottomAvailableHeight+LINE_SPACING)/lh);
                addView(myView,textParams);
                
                // The space below the photo less one GAP. Example: remaining 200, photo 126 and
                // GAP 10 give 64, so the view starts 136 below the remaining area's top and ends
                // at h - GAP.
                int otherTextHeight=rightBottomAvailableHeight-realHeight-GAP;
                ComposeOtherTextView otherView=new ComposeOtherTextView(getContext());
                myView.setOverflowView(otherView);
                otherView.setTextColor(CONTENT_TEXT_COLOR);
                otherView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
                otherView.setIncludeFontPadding(false);
                // The right-column view is added only if that space holds one plain line. Its
                // width is realWidth, matching the photo above it.
                if(otherTextHeight>=otherView.getLineHeight()){
                    myView.setOverflowView(otherView);
                    otherView.setLineSpacing(LINE_SPACING, 1.0f);
                    int otherLineHeight=otherView.getLineHeight();
                    
                    int otherTextLeft=photoWidth;
                    int otherTextTop=h-GAP-otherTextHeight;
                    int otherTextRight=realWidth;
                    otherView.setDisplayLines((otherTextHeight+LINE_SPACING)/otherLineHeight);
                    LayoutParams otherTextParams=new LayoutParams(otherTextRight,otherTextHeight,otherTextLeft,otherTextTop);
                    addView(otherView,otherTextParams);
                }
            }
        }
    }
    
    /**
     * 图片在顶上，文字在底下
     */
    private void layoutTextTop(){
        // The photo takes the upper half less the top GAP. Title, author row and content share
        // whatever inner height is left. Example: h 300 and GAP 10 give a 140-tall photo and a 130
        // budget starting at y 160.
        int w=composeLayout.width;
        int h=composeLayout.height;
        int photoHeight=h/2;
        int rightBottomAvailableHeight=h-GAP*2;
        //添加图片
        photoView=createPlaceholderImage();
        LayoutParams params=new LayoutParams(w-GAP*2,photoHeight-GAP,GAP,GAP);
        addView(photoView,params);
        loadPhoto();
        
        rightBottomAvailableHeight=rightBottomAvailableHeight-photoHeight;
        
        int titleHeight=layoutTitle(GAP, h-GAP-rightBottomAvailableHeight, w-GAP*2, rightBottomAvailableHeight);
        if(titleHeight==-1) return;
        rightBottomAvailableHeight=rightBottomAvailableHeight-titleHeight-TEXT_BOTTOM_GAP;
        
        //画作者行
        int nameRowHeight=layoutAuthorRow(GAP, h-GAP-rightBottomAvailableHeight, w-GAP*2, rightBottomAvailableHeight);
        if(nameRowHeight==-1) return;
        rightBottomAvailableHeight=rightBottomAvailableHeight-nameRowHeight-PHOTO_BOTTOM_MARGIN;
        //画内容
        int textTop=h-GAP-rightBottomAvailableHeight;
        layoutContent(GAP, textTop, w-GAP*2, rightBottomAvailableHeight);
    }

    /**
     * 右方图片，左方文字对齐
     */
    private void layoutImageBottomLeft(){
        // Needs no image size, which is why layoutItem falls back to it. The title and author row
        // span the full width. The rest goes to content in the left column (w/2 minus two GAPs
        // wide) and a photo from x w/2 to w - GAP, both added only when some height remains.
        int w=composeLayout.width;
        int photoWidth=w/2;
        int h=composeLayout.height;
        int textHeight=h-GAP*2;
        
        int titleHeight=layoutTitle(GAP, GAP, w-GAP*2, textHeight);
        if(titleHeight==-1) return;
        textHeight=textHeight-titleHeight-TEXT_BOTTOM_GAP;
        
        int nameRowHeight=layoutAuthorRow(GAP, h-GAP-textHeight, w-GAP*2, textHeight);
        if(nameRowHeight==-1) return;
        textHeight=textHeight-nameRowHeight-PHOTO_BOTTOM_MARGIN;
        if(textHeight>0){
            photoView=createPlaceholderImage();
            LayoutParams params=new LayoutParams(w-photoWidth-GAP,textHeight,photoWidth,h-GAP-textHeight);
            addView(photoView,params);
            loadPhoto();
            layoutContent(GAP, h-GAP-textHeight, photoWidth-2*GAP, textHeight);
        }

    }

    /**
     * 中间分割线，左方图片，右方文字
     */
    private void layoutImageTextSplit(){
        // Mirrors layoutImageTextLeft with the photo in the left column. realWidth is w/2 - GAP,
        // and realHeight keeps the recorded aspect ratio. Example: width 400, GAP 10 and a 400 by
        // 300 image give 190 by 142.
        int w=composeLayout.width;
        int photoWidth=w/2;
        int h=composeLayout.height;
        int textHeight=h-GAP*2;
        int realWidth=photoWidth-GAP;
        int realHeight=realWidth*ArticleRecord.getHeight(cursor)/ArticleRecord.getWidth(cursor);
        
        int titleHeight=layoutTitle(GAP, GAP, w-GAP*2, textHeight);
        if(titleHeight==-1) return;
        textHeight=textHeight-titleHeight-TEXT_BOTTOM_GAP;
        
        int nameRowHeight=layoutAuthorRow(GAP, h-GAP-textHeight, w-GAP*2, textHeight);
        if(nameRowHeight==-1) return;
        textHeight=textHeight-nameRowHeight-PHOTO_BOTTOM_MARGIN;
        
        if(textHeight>0){
            // A budget no taller than the scaled photo squeezes the photo to the budget. The text
            // then goes in the right column, from x GAP + w/2 with width w - w/2 - 2*GAP.
            if(textHeight>0&&textHeight<=realHeight){
                photoView=createPlaceholderImage();
                LayoutParams params=new LayoutParams(realWidth,textHeight,GAP,h-GAP-textHeight);
                addView(photoView,params);
                loadPhoto();
                ComposeTextView myView=new ComposeTextView(getContext());
                myView.setTextColor(CONTENT_TEXT_COLOR);
                myView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
                myView.setIncludeFontPadding(false);
                if(textHeight>=myView.getLineHeight()){
                    myView.setText(getText());
                    myView.setLineSpacing(LINE_SPACING, 1.0f);
                    int lineHeight=myView.getLineHeight();
                    int textLeft=GAP+photoWidth;
                    int textTop=h-GAP-textHeight;
                    int textRight=w-photoWidth-GAP*2;
                    LayoutParams textParams=new LayoutParams(textRight, textHeight, textLeft, textTop);
                    myView.setDisplayLines((textHeight+LINE_SPACING)/lineHeight);
                    addView(myView,textParams);
                }
            }else if(textHeight>realHeight){
                photoView=createPlaceholderImage();
                LayoutParams params=new LayoutParams(realWidth, realHeight,GAP,h-GAP-realHeight);
                addView(photoView,params);
                loadPhoto();
                // The space above the pinned photo less one LINE_SPACING. When at least one line
                // fits there, the text starts full-width above the photo and continues through an
                // overflow view in the right column, as in layoutImageTextLeft.
                int textRemain=textHeight-realHeight-LINE_SPACING;
                //画内容
                ComposeTextView myView=new ComposeTextView(getContext());
                myView.setTextColor(CONTENT_TEXT_COLOR);
                myView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
                myView.setIncludeFontPadding(false);
                int lh=myView.getLineHeight();
                if(textRemain<lh){
                    //画文字
                    if(realHeight>=lh){
                        myView.setText(getText());
                        myView.setLineSpacing(LINE_SPACING, 1.0f);
                        int lineHeight=myView.getLineHeight();
                        int photoTextLeft=GAP+photoWidth;
                        int photoTextTop=h-GAP-realHeight;
                        int photoTextRight=w-photoWidth-2*GAP;
                        myView.setDisplayLines((realHeight+LINE_SPACING)/lineHeight);
                        LayoutParams photoTextParams=new LayoutParams(photoTextRight, realHeight, photoTextLeft, photoTextTop);
                        addView(myView,photoTextParams);
                    }
                }else{
                    //先画图片上方文字
                    myView.setText(getText());
                    myView.setLineSpacing(LINE_SPACING, 1.0f);
                    int lineHeight=myView.getLineHeight();
                    int line=(textRemain+LINE_SPACING)/lineHeight;
                    LayoutParams textParams=new LayoutParams(w-GAP*2, textRemain, GAP,h-GAP-textHeight);
                    myView.setDisplayLines(line);
                    addView(myView,textParams);
                    //再画图片旁边的文字
                    ComposeOtherTextView otherView=new ComposeOtherTextView(getContext());
                    myView.setOverflowView(otherView);
                    otherView.setTextColor(CONTENT_TEXT_COLOR);
                    otherView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
                    otherView.setIncludeFontPadding(false);
                    if(realHeight>=otherView.getLineHeight()){
                        otherView.setLineSpacing(LINE_SPACING, 1.0f);
                        int otherLineHeight=otherView.getLineHeight();
                        
                        int otherTextLeft=GAP+photoWidth;
                        // Starts under the lines the upper view shows and ends at h - GAP, beside
                        // the photo in the right column.
                        int otherTextTop=h-GAP-textHeight+line*lineHeight;
                        int otherTextRight=w-photoWidth-2*GAP;
                        int otherTextHeight=h-GAP-otherTextTop;
                        otherView.setDisplayLines((otherTextHeight+LINE_SPACING)/otherLineHeight);
                        LayoutParams otherTextParams=new LayoutParams(otherTextRight,otherTextHeight,otherTextLeft,otherTextTop);
                        addView(otherView,otherTextParams);
                    }
                }
            }
        }

    }

   /**
    * 文字在右方，图片在左方
    */
    private void layoutTextBesideImage(){
        // The fallback for align 1 with direction 1 when the image size is unknown. The photo
        // fills the left half and the content the right half, both with the height left after the
        // title and author row. Neither is added when that height is zero or less.
        int w=composeLayout.width;
        int h=composeLayout.height;
        int photoWidth=w/2;
        int textHeight=h-GAP*2;
        
        int titleHeight=layoutTitle(GAP, GAP, w-GAP*2, textHeight);
        if(titleHeight==-1) return;
        textHeight=textHeight-titleHeight-TEXT_BOTTOM_GAP;
        
        int nameRowHeight=layoutAuthorRow(GAP, h-GAP-textHeight, w-GAP*2, textHeight);
        if(nameRowHeight==-1) return;
        textHeight=textHeight-nameRowHeight-PHOTO_BOTTOM_MARGIN;
        
        if(textHeight>0){
            photoView=createPlaceholderImage();
            LayoutParams params=new LayoutParams(photoWidth-GAP,textHeight,GAP,h-GAP-textHeight);
            addView(photoView,params);
            loadPhoto();
            layoutContent(GAP+photoWidth, h-GAP-textHeight, w-photoWidth-2*GAP, textHeight);
        }

    }

    /**
     * Every text getter follows one rule: null becomes an empty string and anything else is
     * trimmed, so callers never see null. Content and user names come from the cursor row; title
     * and body text come from composeItem.
     */
    private String getContent(){
        String str=ArticleRecord.getContent(cursor);
        return str==null?"":str.trim();
    }
    
    private String getName(){
        String str=ArticleRecord.getUser(cursor);
        return str==null?"":str.trim();
    }

    private String getSource(){
        String str=ArticleRecord.getReUser(cursor);
        return str==null?"":str.trim();
    }

    /**
     * Appends a space and the share string to the trimmed user name. Only a null user yields an
     * empty string, so an empty user gives a space followed by the share string.
     */
    private String getNameWithShare(){
        String str=ArticleRecord.getUser(cursor);
        return str==null?"":str.trim()+" "+getContext().getString(R.string.share);
    }

    /**
     * Titles come from the item's description, not from its name.
     */
    private String getTitle(){
        String str=composeItem.getDescription();
        return str==null?"":str.trim();
    }
    
    private String getText(){
        String str=composeItem.getName();
        return str==null?"":str.trim();
    }

    /**
     * A null time gives an empty date string. Otherwise CommonUtil formats the time using this
     * view's context.
     */
    private String getDateText(){
        String str=null;
        Date date=ArticleRecord.getTime(cursor);
        if(date!=null){
            str=CommonUtil.formatDateTime(date, getContext());
        }
        return str==null?"":str;
    }
    
    /**
     * Unlike getNameWithShare, an empty user yields an empty string just as a null one does, so
     * the retweet suffix never appears on its own.
     */
    private String getNameWithRetweet(){
        String str=ArticleRecord.getUser(cursor);
        return TextUtils.isEmpty(str)?"":str.trim()+" "+getContext().getString(R.string.retweet);
    }

    /**
     * Every image slot starts with the loading drawable. FIT_XY stretches it to whatever box its
     * LayoutParams give, ignoring its own aspect ratio.
     */
    private ImageView createPlaceholderImage(){
        ImageView result=new ImageView(getContext());
        result.setImageResource(R.drawable.image_loading_bj);
        result.setScaleType(ScaleType.FIT_XY);
        return result;
    }

    /**
     * One callback per tile, built with this view, handles every image request the tile starts.
     * Field initialisers run before the constructor body, so it exists before layoutItem starts
     * any load.
     */
    ImageCallback imageCallback=new ComposeImageCallback(this);
    
    /**
     * Skips the request when the URL is empty. A fresh StringBuilder becomes both the view's tag
     * and the request key, tying the request to that one view. The URL is trimmed, and the other
     * arguments are passed as they stand.
     */
    private void loadPhoto(){
        String imgUrl=ArticleRecord.getImageUrl(cursor);
        if(!TextUtils.isEmpty(imgUrl)){
            StringBuilder tag=new StringBuilder();
            photoView.setTag(tag);
            ImageLoader.getInstance().loadImageWithFlags(tag, 0,imgUrl.trim(), imageCallback, -1, -1, 1, 0);
        }
    }

    /**
     * Follows the same request path as loadPhoto, using the row's user image URL and tagging
     * avatarView.
     */
    private void loadAvatar(){
        String imgUrl=ArticleRecord.getUserImg(cursor);
        if(!TextUtils.isEmpty(imgUrl)){
            StringBuilder tag=new StringBuilder();
            avatarView.setTag(tag);
            ImageLoader.getInstance().loadImageWithFlags(tag,0,imgUrl.trim(), imageCallback, -1, -1, 1, 0);
        }
    }

    /**
     * Uses the re-user image URL, the same field getSource reads the source name from. The square
     * placed beside that name in a retweet therefore shows the matching image.
     */
    private void loadThumbnail(){
        String imgUrl=ArticleRecord.getReUserImg(cursor);
        if(!TextUtils.isEmpty(imgUrl)){
            StringBuilder tag=new StringBuilder();
            thumbnailView.setTag(tag);
            ImageLoader.getInstance().loadImageWithFlags(tag, 0,imgUrl.trim(), imageCallback, -1, -1, 1, 0);
        }
    }

    /**
     * Loads the same user image URL as loadAvatar but tags thumbnailView. layoutAuthorRow,
     * layoutPhotoBlock and layoutAllImage all use it for their image squares.
     */
    private void loadSmallAvatar(){
        String imgUrl=ArticleRecord.getUserImg(cursor);
        if(!TextUtils.isEmpty(imgUrl)){
            StringBuilder tag=new StringBuilder();
            thumbnailView.setTag(tag);
            ImageLoader.getInstance().loadImageWithFlags(tag,0,imgUrl.trim(), imageCallback, -1, -1, 1, 0);
        }
    }

    /**
     * 转发布局
     */
    public void layoutRetweet(int left,int top,int w,int h){
        // Adds nothing when h is below PHOTO_WIDTH. Otherwise the author row sits at the top of
        // the region. Only when at least OTHER_PHOTO_WIDTH remains below it are three more views
        // added: the thumbnail in the bottom-right corner, the source name to its left, and the
        // content between the two rows.
        int nameHeight;
        if(h>=PHOTO_WIDTH){
            
            //添加头像
            avatarView=createPlaceholderImage();
            LayoutParams avatarParams=new LayoutParams(PHOTO_WIDTH, PHOTO_WIDTH, left, top);
            addView(avatarView,avatarParams);
            loadAvatar();
            
            //添加昵称
            TextView nameView=new TextView(getContext());
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NAME_TEXT_SIZE);
            nameView.setTextColor(NAME_TEXT_COLOR);
            nameView.setIncludeFontPadding(false);
            nameView.setText(getNameWithRetweet());
            nameHeight=nameView.getLineHeight();
            int nameLeft=left+PHOTO_WIDTH+PHOTO_RIGHT_MARGIN;
            int nameWidth=w-PHOTO_WIDTH-PHOTO_RIGHT_MARGIN;
            AbsoluteLayout.LayoutParams nameParams=new AbsoluteLayout.LayoutParams(nameWidth, nameHeight, nameLeft, top);
            addView(nameView, nameParams);
            
            //添加日期
            TextView dateView=new TextView(getContext());
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TIME_TEXT_SIZE);
            dateView.setTextColor(TIME_TEXT_COLOR);
            dateView.setIncludeFontPadding(false);
            dateView.setText(getDateText());
            int dateHeight=dateView.getLineHeight();
            int dateLeft=left+PHOTO_WIDTH+PHOTO_RIGHT_MARGIN;
            int dateWidth=w-PHOTO_WIDTH-PHOTO_RIGHT_MARGIN;
            AbsoluteLayout.LayoutParams dateParams=new AbsoluteLayout.LayoutParams(dateWidth, dateHeight, dateLeft, top+PHOTO_WIDTH-dateHeight);
            addView(dateView, dateParams);
            
            //添加转发缩略图
            int textHeight=h-PHOTO_WIDTH;
            if(textHeight>=OTHER_PHOTO_WIDTH){
                thumbnailView=createPlaceholderImage();
                // The square goes in the bottom-right corner. With left 10, w 280, top 10, h 180
                // and OTHER_PHOTO_WIDTH 40 it sits at (250,150).
                LayoutParams params=new LayoutParams(OTHER_PHOTO_WIDTH, OTHER_PHOTO_WIDTH,left+w-OTHER_PHOTO_WIDTH,top+h-OTHER_PHOTO_WIDTH);
                addView(thumbnailView,params);
                loadThumbnail();
                
                Paint paint=new Paint();
                paint.setTextSize(NAME_TEXT_SIZE);
                String sourceName=getSource();
                
                //添加源作者昵称，靠缩略图左侧右对齐
                int sourceNameWidth=(int) paint.measureText(sourceName);
                int sourceNameLeft=left+w-OTHER_PHOTO_WIDTH-OTHER_PHOTO_LEFT_MARGIN-sourceNameWidth;
                if(sourceNameLeft<left){
                    sourceNameLeft=left;
                }
                TextView sourceNameView=new TextView(getContext());
                sourceNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NAME_TEXT_SIZE);
                sourceNameView.setTextColor(NAME_TEXT_COLOR);
                sourceNameView.setIncludeFontPadding(false);
                sourceNameView.setText(sourceName);
                int sourceNameViewHeight=sourceNameView.getLineHeight();
                // Vertically centres the one-line name on the thumbnail, using integer halves of
                // both heights.
                int sourceNameViewTop=top+h-OTHER_PHOTO_WIDTH/2-sourceNameViewHeight/2;
                int sourceNameViewWidth=left+w-OTHER_PHOTO_WIDTH-OTHER_PHOTO_LEFT_MARGIN-sourceNameLeft;
                LayoutParams sourceNameParams=new LayoutParams(sourceNameViewWidth, sourceNameViewHeight, sourceNameLeft, sourceNameViewTop);
                addView(sourceNameView,sourceNameParams);
                
                //添加简介
                int thumbnailTextHeight=textHeight-OTHER_PHOTO_WIDTH-2*PHOTO_BOTTOM_MARGIN;
                if(thumbnailTextHeight>=0){
                    ComposeTextView myView=new ComposeTextView(getContext());
                    myView.setTextColor(CONTENT_TEXT_COLOR);
                    myView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
                    myView.setIncludeFontPadding(false);
                    if(thumbnailTextHeight>=myView.getLineHeight()){
                        myView.setText(getContent());
                        myView.setLineSpacing(LINE_SPACING, 1.0f);
                        int lineHeight=myView.getLineHeight();
                        int textTop=top+PHOTO_WIDTH+PHOTO_BOTTOM_MARGIN;
                        LayoutParams textParams=new LayoutParams(w, thumbnailTextHeight, left, textTop);
                        myView.setDisplayLines((thumbnailTextHeight+LINE_SPACING)/lineHeight);
                        addView(myView,textParams);
                    }
                }
            }
        }
    }
    
    /**
     * The type value alone decides the edges. Types 0, 6, 11 and 13 get only a right divider; 1,
     * 8, 9 and 14 only a bottom one; 4, 5 and 7 get both; any other type gets none. Each divider
     * decodes the list_line drawable again.
     */
    private void addDividers(){
        int w=composeLayout.width;
        int h=composeLayout.height;
        if(composeLayout.type==0||
                composeLayout.type==4||
                composeLayout.type==5||
                composeLayout.type==6||
                composeLayout.type==7||
                composeLayout.type==11||
                composeLayout.type==13){
            Bitmap bitmap=BitmapFactory.decodeResource(getContext().getResources(), R.drawable.list_line);
            // The bitmap is rotated 90 degrees to stand upright, so its original height becomes
            // the divider's width. The column sits flush against the right edge over the full tile
            // height.
            int width=bitmap.getHeight();
            Matrix matrix=new Matrix();
            matrix.setRotate(90);
            Bitmap rotated=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),matrix,true);
            ImageView divider=new ImageView(getContext());
            divider.setImageBitmap(rotated);
            divider.setScaleType(ScaleType.FIT_XY);
            AbsoluteLayout.LayoutParams params=new AbsoluteLayout.LayoutParams(width, h, w-width, 0);
            addView(divider, params);
        }
        
        if(composeLayout.type==1||
                composeLayout.type==4||
                composeLayout.type==5||
                composeLayout.type==7||
                composeLayout.type==8||
                composeLayout.type==9||
                composeLayout.type==14){
            Bitmap bitmap=BitmapFactory.decodeResource(getContext().getResources(), R.drawable.list_line);
            // The unrotated line spans the full width, is as tall as the bitmap, and sits flush
            // with the bottom edge.
            int height=bitmap.getHeight();
            ImageView divider=new ImageView(getContext());
            divider.setImageBitmap(bitmap);
            divider.setScaleType(ScaleType.FIT_XY);
            AbsoluteLayout.LayoutParams params=new AbsoluteLayout.LayoutParams(w, height, 0, h-height);
            addView(divider, params);
        }
    }

    
    /**
     * 头像、昵称、发稿日期
     */
    private int layoutAuthorRow(int left,int top,int w,int h){
        // Returns -1 and adds nothing when h is below PHOTO_WIDTH. Otherwise it returns
        // PHOTO_WIDTH whatever the name and date heights, so callers budget the row as exactly one
        // avatar tall. The name aligns with the avatar's top and the date with its bottom.
        int nameHeight;
        
        if(h<PHOTO_WIDTH){
            return -1;
        }
        
        //添加头像
        thumbnailView=createPlaceholderImage();
        LayoutParams photoParams=new LayoutParams(PHOTO_WIDTH, PHOTO_WIDTH, left, top);
        addView(thumbnailView,photoParams);
        loadSmallAvatar();

        //添加昵称
        TextView nameView=new TextView(getContext());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NAME_TEXT_SIZE);
        nameView.setTextColor(NAME_TEXT_COLOR);
        nameView.setIncludeFontPadding(false);
        nameView.setText(getName());
        nameHeight=nameView.getLineHeight();
        int nameLeft=left+PHOTO_WIDTH+PHOTO_RIGHT_MARGIN;
        // What is left of w after the avatar and its margin.
        // Example: w 300, PHOTO_WIDTH 40 and margin 8 give 252.
        int nameWidth=w-PHOTO_WIDTH-PHOTO_RIGHT_MARGIN;
        AbsoluteLayout.LayoutParams nameParams=new AbsoluteLayout.LayoutParams(nameWidth, nameHeight, nameLeft, top);
        addView(nameView, nameParams);
        
        //添加日期
        TextView dateView=new TextView(getContext());
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TIME_TEXT_SIZE);
        dateView.setTextColor(TIME_TEXT_COLOR);
        dateView.setIncludeFontPadding(false);
        dateView.setText(getDateText());
        int dateHeight=dateView.getLineHeight();
        int dateLeft=left+PHOTO_WIDTH+PHOTO_RIGHT_MARGIN;
        int dateWidth=w-PHOTO_WIDTH-PHOTO_RIGHT_MARGIN;
        AbsoluteLayout.LayoutParams dateParams=new AbsoluteLayout.LayoutParams(dateWidth, dateHeight, dateLeft, top+PHOTO_WIDTH-dateHeight);
        addView(dateView, dateParams);
        return PHOTO_WIDTH;
    }
    
    /**
     * Returns the height used, or -1 with nothing added when one line does not fit. Example with a
     * 30 pixel line and 3 pixels of half spacing: h 50 gives one line and returns 30. For h of 63
     * or more the title is measured with a plain Paint; it returns 30 if the title fits in w, else
     * 63 for a two-line box.
     */
    private int layoutTitle(int left,int top,int w,int h){
        //按可用高度和标题宽度决定显示一行或两行
        TextView titleView=new TextView(getContext());
        titleView.setText(getTitle());
        titleView.setTextColor(TITLE_TEXT_COLOR);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);
        titleView.setIncludeFontPadding(false);
        int lh=titleView.getLineHeight();
        if(h<lh){
            return -1;
        }else if(h>=lh&&h<lh*2+HALF_LINE_SPACING){
            LayoutParams textParams=new LayoutParams(w, lh,left,top);
            addView(titleView,textParams);
            return lh;
        }else{
            Paint paint=new Paint();
            paint.setTextSize(TITLE_TEXT_SIZE);
            int titleWidth=(int) paint.measureText(getTitle());
            if(titleWidth<=w){
                LayoutParams textParams=new LayoutParams(w, lh,left,top);
                addView(titleView,textParams);
                return lh;
            }else{
                LayoutParams textParams=new LayoutParams(w, lh*2+HALF_LINE_SPACING,left,top);
                titleView.setLineSpacing(HALF_LINE_SPACING, 1.0f);
                addView(titleView,textParams);
                return lh*2+HALF_LINE_SPACING;
            }
        }
    }
    /**
     * Returns -1 and adds nothing when h is under one plain line. Otherwise it adds a content view
     * of exactly w by h showing getText and returns h. Every caller ignores the result, so a
     * budget of zero or less simply adds nothing.
     */
    private int layoutContent(int left,int top,int w,int h){
        ComposeTextView textView=new ComposeTextView(getContext());
        textView.setTextColor(CONTENT_TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CONTENT_TEXT_SIZE);
        textView.setIncludeFontPadding(false);
        if(h<textView.getLineHeight()){
            return -1;
        }
        textView.setText(getText());
        textView.setLineSpacing(LINE_SPACING, 1.0f);
        int lh=textView.getLineHeight();
        LayoutParams textParams=new LayoutParams(w, h, left,top);
        textView.setDisplayLines((h+LINE_SPACING)/lh);
        addView(textView,textParams);
        return h;
    }
    


    /** Shows or clears the selected state of the compose_selector background. */
    public void setHighlight(boolean highlight) {
        setSelected(highlight);
    }

    /**
     * Replaces any earlier listener. Passing null stops forwarding even while clicks stay enabled.
     */
    public void setClickListener(ComposeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only gates forwarding in onClick. The tile stays its own click listener and still receives
     * taps.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

}
