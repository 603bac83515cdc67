/*
 * Shows a full-size cover image with author, source and category text, and slides the whole view
 * off to the left on a leftward fling. The covers come from ConvertImageStore, or from three
 * built-in drawables when that list is null or empty. decodeBitmap turns a cover string into a
 * bitmap: a numeric string is read as a resource id, and any other string as a file path.
 * showNextCover takes the first entry of covers that decodes, drops the ones in front of it that
 * decode in neither orientation, fills the views and posts a CoverViewAdvancer after that cover's
 * display time. scheduleNext posts again for the same cover, and pause only sets the paused flag.
 * initViews calls updateLayoutForOrientation last because it needs the child views to be found
 * first.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.atom.data.AtomItemInfo;
import com.netease.pris.hd.R;
import com.netease.pris.storage.ConvertImageStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面的ViewGroup实现
 * 
 */
public class CoverView1 extends LinearLayout implements GestureDetector.OnGestureListener {

    //动画持续的时间
    private static final long FLING_DURATION = 800;
    private static final long SHOW_DELAY = 3000;

    /**
     * A Handler made with no arguments binds to the Looper of the thread that builds the view, so
     * the CoverViewAdvancer runs on that thread.
     */
    Handler     handler = new Handler();

    /**
     * The smallest display time, in milliseconds, because getDisplayTime passes it to postDelayed.
     * The built-in covers also use it as their rows value.
     */
    private static final int MIN_DISPLAY_TIME = 5000;
    
    /**当前显示的封面Drawable*/
    ImageView showImage;
    /**
     * Gets the next cover's bitmap in updateLayoutForOrientation, the summary image in landscape
     * and the cover image in portrait.
     */
    ImageView animationImage;
    
    /**封面文字*/
    TextView titleView;
    /**
     * This and the other "animation" text views have only their margins and widths set here, in
     * the same way as their counterparts.
     */
    TextView titleAnimationView;
    TextView contentView;
    TextView contentAnimationView;
    TextView sourceView;
    TextView sourceAnimationView;
    
    /**封面移动标识*/
    ImageView slideImage;
    
    GestureDetector gestureDetector;
    
    /**当前显示的封面图片信息*/
    AtomItemInfo currentCover;
    /**
     * When it is non-null, updateLayoutForOrientation decodes it into animationImage. When it is
     * null, animationImage keeps whatever it showed before.
     */
    AtomItemInfo nextCover;
    
    /**封面集合*/
    List covers;
    
    /**
     * Set to false each time a new advance is posted and set to true by pause(), which onFling
     * calls before the slide-out starts.
     */
    boolean paused;
    
    /**内置封面资源ID*/
    private static final int COVER_RES_IDS[] ={R.drawable.cover1, R.drawable.cover2, R.drawable.cover3};
    
    //滑动长度
    int flingSpace;
    
    /**
     * The layout is inflated and the covers are loaded right in the constructor, so the view is
     * populated as soon as it exists. Nothing is shown until showNextCover is called.
     */
    public CoverView1(Context context) {
        super(context);
        initViews();
    }
    
    /**
     * A string that parses as an int goes to decodeResource. When parsing fails, the string goes
     * to decodeFile. The built-in covers store String.valueOf of their R.drawable id, so they take
     * the resource path. A null string or one that is blank after trimming returns null without
     * decoding.
     */
    Bitmap decodeBitmap(String coverString) {
        Bitmap bitmap = null;
        if (coverString != null && coverString.trim().length() != 0) {
            try {
                int resId = Integer.parseInt(coverString);
                bitmap = BitmapFactory.decodeResource(this.getResources(), resId);
            } catch (NumberFormatException e) {
                // A path string is the normal case for stored covers, so this trace is printed for
                // every file-based cover before the file is decoded.
                e.printStackTrace();
                bitmap = BitmapFactory.decodeFile(coverString);
            }
        }
        return bitmap;
    }
    
    /**
     * The title shown is the item's author field, and null becomes an empty string so that setText
     * gets a non-null value.
     */
    String getTitle(AtomItemInfo coverInfo) {
        String title = coverInfo.getAuthor();
        if (title == null) {
            title = "";
        }
        return title;
    }
    
    /**
     * The content line is the item's source field, and null becomes an empty string.
     */
    final String getContent(AtomItemInfo coverInfo) {
        String content = coverInfo.getSource();
        if (content == null) {
            content = "";
        }
        return content;
    }

    /**
     * Builds the label from the category field. A category of "News" gives the R.string.source
     * text followed by ":News". A null or blank category gives an empty label.
     */
    final String getSourceText(AtomItemInfo coverInfo) {
        String result = "";
        String source = coverInfo.getCategory();
        if (null != source && source.trim().length() != 0) {
            result = this.getContext().getString(R.string.source) + ":" + source;
        }
        return result;
    }
    
    /**
     * The item's rows field is read as the display time in milliseconds, with a floor of
     * MIN_DISPLAY_TIME. A value of 3000 gives 5000, and 8000 stays 8000.
     */
    final int getDisplayTime(AtomItemInfo coverInfo) {
        int displayTime = coverInfo.getRows();
        if (displayTime < MIN_DISPLAY_TIME) {
            displayTime = MIN_DISPLAY_TIME;
        }
        return displayTime;
    }

    private void initViews() {
        // This is the fling distance in pixels, resolved from a dimension resource. onFling
        // compares the horizontal travel against it.
        flingSpace = (int)this.getResources().getDimension(R.dimen.cover_fling_space);
        covers = ConvertImageStore.loadConvertImages(this.getContext());
        // The fallback entries put the same resource id in both summary and cover, so a built-in
        // cover shows the same image in both orientations.
        if (null == covers || covers.size() == 0) {
            covers = new ArrayList();
            for (int i = 0; i < COVER_RES_IDS.length; i++) {
                final AtomItemInfo coverItem = new AtomItemInfo();
                coverItem.setCategory("");
                coverItem.setSource("");
                coverItem.setRows(MIN_DISPLAY_TIME);
                coverItem.setAuthor("");
                coverItem.setSummary(String.valueOf(COVER_RES_IDS[i]));
                coverItem.setCover(String.valueOf(COVER_RES_IDS[i]));
                covers.add(coverItem);
            }
        }
        // This constructor registers the view itself as the listener, so flings reach onFling
        // through onTouchEvent.
        gestureDetector = new GestureDetector(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // With a null root the inflated layout is not attached and its own layout params are not
        // applied, so it is added with the fill-parent params made just above.
        RelativeLayout mainLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cover, null);
        this.addView(mainLayout, params);
        showImage = (ImageView) mainLayout.findViewById(R.id.imageView_show);
        animationImage = (ImageView) mainLayout.findViewById(R.id.imageView_animation_show);
        titleView = (TextView) mainLayout.findViewById(R.id.textView_title);
        titleAnimationView = (TextView) mainLayout.findViewById(R.id.textView_title_animation);
        contentView = (TextView) mainLayout.findViewById(R.id.textView_content);
        contentAnimationView = (TextView) mainLayout.findViewById(R.id.textView_content_animation);
        sourceView = (TextView) mainLayout.findViewById(R.id.textView_source);
        sourceAnimationView = (TextView) mainLayout.findViewById(R.id.textView_source_animation);
        slideImage = (ImageView) mainLayout.findViewById(R.id.imageView_cover_slide);
        // currentCover and nextCover are still null at this point, so this call only sets margins
        // and widths and loads no image.
        this.updateLayoutForOrientation();
    }
    
    /**
     * 根据屏幕方向调整封面的排版，并重新加载对应方向的封面图片
     */
    public void updateLayoutForOrientation() {
        // Only landscape and portrait are handled. The landscape branch uses the "land" dimensions
        // and the summary image, and the portrait branch uses the "port" dimensions and the cover
        // image.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The LayoutParams objects are changed in place, so the new margins and widths take
            // effect on the next layout pass of these views.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideImage.getLayoutParams();
            layoutParams.bottomMargin = (int)this.getContext().getResources().getDimension(R.dimen.cover_move_land_bottom_margin);
            layoutParams = (RelativeLayout.LayoutParams) sourceView.getLayoutParams();
            layoutParams.bottomMargin = (int)this.getContext().getResources().getDimension(R.dimen.cover_source_land_bottom_margin);
            layoutParams = (RelativeLayout.LayoutParams) sourceAnimationView.getLayoutParams();
            layoutParams.bottomMargin = (int)this.getContext().getResources().getDimension(R.dimen.cover_source_land_bottom_margin);
            layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.bottomMargin = (int)this.getContext().getResources().getDimension(R.dimen.cover_content_land_bottom_margin);
            layoutParams.width = (int)this.getContext().getResources().getDimension(R.dimen.cover_content_land_width);
            layoutParams = (RelativeLayout.LayoutParams) contentAnimationView.getLayoutParams();
            layoutParams.bottomMargin = (int)this.getContext().getResources().getDimension(R.dimen.cover_content_land_bottom_margin);
            layoutParams.width = (int)this.getContext().getResources().getDimension(R.dimen.cover_content_land_width);
            layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.width = (int)this.getContext().getResources().getDimension(R.dimen.cover_title_land_width);
            layoutParams = (RelativeLayout.LayoutParams) titleAnimationView.getLayoutParams();
            layoutParams.width = (int)this.getContext().getResources().getDimension(R.dimen.cover_title_land_width);
            Bitmap bitmap = null;
            if (null != currentCover) {
                //加载宽封面
                bitmap = decodeBitmap(currentCover.getSummary());
                // A cover that cannot be decoded leaves the image that was already shown in place.
                if (null != bitmap) {
                    showImage.setImageBitmap(bitmap);
                }
            }
            if (null != nextCover) {
                //加载宽封面
                bitmap = decodeBitmap(nextCover.getSummary());
                if (null != bitmap) {
                    animationImage.setImageBitmap(bitmap);
                }
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slideImage.getLayoutParams();
            layoutParams.bottomMargin = (int)this.getContext().getResources().getDimension(R.dimen.cover_move_port_bottom_margin);
            layoutParams = (RelativeLayout.LayoutParams) sourceView.getLayoutParams();
            layoutParams.bottomMargin = (int)this.getContext().getResources().getDimension(R.dimen.cover_source_port_bottom_margin);
            layoutParams = (RelativeLayout.LayoutParams) sourceAnimationView.getLayoutParams();
            layoutParams.bottomMargin = (int)this.getContext().getResources().getDimension(R.dimen.cover_source_port_bottom_margin);
            layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams.bottomMargin = (int)this.getContext().getResources().getDimension(R.dimen.cover_content_port_bottom_margin);
            layoutParams.width = (int)this.getContext().getResources().getDimension(R.dimen.cover_content_port_width);
            layoutParams = (RelativeLayout.LayoutParams) contentAnimationView.getLayoutParams();
            layoutParams.bottomMargin = (int)this.getContext().getResources().getDimension(R.dimen.cover_content_port_bottom_margin);
            layoutParams.width = (int)this.getContext().getResources().getDimension(R.dimen.cover_content_port_width);
            layoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            layoutParams.width = (int)this.getContext().getResources().getDimension(R.dimen.cover_title_port_width);
            layoutParams = (RelativeLayout.LayoutParams) titleAnimationView.getLayoutParams();
            layoutParams.width = (int)this.getContext().getResources().getDimension(R.dimen.cover_title_port_width);
            Bitmap bitmap = null;
            if (null != currentCover) {
                //加载竖封面
                bitmap = decodeBitmap(currentCover.getCover());
                if (null != bitmap) {
                    showImage.setImageBitmap(bitmap);
                }
            }
            if (null != nextCover) {
                //加载竖封面
                bitmap = decodeBitmap(nextCover.getCover());
                if (null != bitmap) {
                    animationImage.setImageBitmap(bitmap);
                }
            }
        }
    }
    
    public void showNextCover() {
        Bitmap bitmap = null;
        // This loop looks at index 0 each time. For example, if the first entry's file is missing
        // in both orientations, it is removed and the next entry is tried. The loop ends at the
        // first decodable cover, which stays in the list.
        while (covers.size() > 0) {
            currentCover = (AtomItemInfo) covers.get(0);
            // Each orientation tries its preferred image first and then falls back to the other
            // one, so a cover with only one usable image still shows.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //加载宽封面
                bitmap = decodeBitmap(currentCover.getSummary());
                if (null == bitmap) {
                    bitmap = decodeBitmap(currentCover.getCover());
                }
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                //加载竖封面
                bitmap = decodeBitmap(currentCover.getCover());
                if (null == bitmap) {
                    bitmap = decodeBitmap(currentCover.getSummary());
                }
            }
            if (null == bitmap) {
                covers.remove(0);
            } else {
                break;
            }
        }
        // The loop removed every entry without finding a bitmap, so the built-in covers replace
        // the list and the first one is shown.
        if (null == bitmap) {
            //加载内置封面
            covers.clear();
            for (int i = 0; i < COVER_RES_IDS.length; i++) {
                final AtomItemInfo coverItem = new AtomItemInfo();
                coverItem.setCategory("");
                coverItem.setSource("");
                coverItem.setRows(MIN_DISPLAY_TIME);
                coverItem.setAuthor("");
                coverItem.setSummary(String.valueOf(COVER_RES_IDS[i]));
                coverItem.setCover(String.valueOf(COVER_RES_IDS[i]));
                covers.add(coverItem);
            }
            currentCover = (AtomItemInfo) covers.get(0);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 加载宽封面
                bitmap = decodeBitmap(currentCover.getSummary());
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 加载竖封面
                bitmap = decodeBitmap(currentCover.getCover());
            }
        }
        showImage.setImageBitmap(bitmap);
        titleView.setText(this.getTitle(currentCover));
        contentView.setText(this.getContent(currentCover));
        sourceView.setText(this.getSourceText(currentCover));
        paused = false;
        // Each call posts a new advancer and leaves any earlier ones queued, so two calls in a row
        // lead to two advances.
        handler.postDelayed(new CoverViewAdvancer(this), this.getDisplayTime(currentCover));
    }

    /**
     * currentCover must already be set, normally by showNextCover, because getDisplayTime reads
     * it.
     */
    public void scheduleNext() {
        paused = false;
        handler.postDelayed(new CoverViewAdvancer(this), this.getDisplayTime(currentCover));
    }
    
    public void pause() {
        paused = true;
    }

    /**
     * Returning true here lets onTouchEvent claim the down event, so the view keeps getting the
     * rest of the gesture and a fling can be detected.
     */
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Only right-to-left drags count, and velocity is ignored. With flingSpace 100, a drag from x
     * 400 to x 250 travels 150 and starts the slide, while a drag to x 320 travels 80 and does
     * nothing. The fling is reported as consumed either way.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getX() - e2.getX() > flingSpace) {
            this.pause();
            // Runs an 800 ms slide of its full width to the left, then hides the view.
            TranslateAnimation translateAnimation;
            translateAnimation = new TranslateAnimation(0, -this.getWidth(), 0, 0);
            translateAnimation.setDuration(FLING_DURATION);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // A view animation moves only the drawing and not the bounds, so without this
                    // the cover would jump back into place when the animation ends.
                    CoverView1.this.setVisibility(View.GONE);
                }
            });
            startAnimation(translateAnimation);
        }
        return true;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {

    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    
    public boolean onTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }
}
