/*
 * Shows a timed slideshow of cover images. The constructor inflates R.layout.cover, binds its
 * views and loads the cover list from ConvertImageStore; when the store returns nothing, it falls
 * back to three bundled drawables. refresh picks the first cover whose image decodes, fills the
 * title, content and source texts, and starts progressView for that cover's duration. When the
 * timer ends, onFinish posts an OtherCoverAdvancer to the handler. Landscape uses each cover's
 * summary as the preferred image path and portrait uses its cover path, while the paused flag
 * tracks progressView's state across pause, togglePause, refresh and the retweet button.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.pris.atom.data.AtomItemInfo;
import com.netease.pris.storage.ConvertImageStore;
import com.netease.pris.util.ShareText;
import com.netease.pris.hd.R;
import com.netease.pris.hd.widget.CustomProgressView;
import com.netease.pris.hd.widget.OnFinishListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens to its own retweet button and to progressView's finish callback; initViews registers
 * both listeners.
 */
public class OtherCoverView1 extends LinearLayout implements View.OnClickListener,
        OnFinishListener {

    private static final long UPDATE_INTERVAL = 1000;

    /**
     * Floor for getDuration and the duration given to each default cover, so a cover whose rows
     * value is lower still stays up this long.
     */
    private static final int MIN_DURATION = 5000;// 最小封面保留区间

    /**
     * Bundled covers used when the store has no covers or none of them decodes. Each id is stored
     * as a decimal string in both summary and cover, and loadBitmap turns that string back into a
     * resource id.
     */
    private static final int COVER_RES_IDS[] = { R.drawable.cover1,
            R.drawable.cover2, R.drawable.cover3 };

    /**
     * 封面图片
     */
    ImageView showImage;

    /**
     * 封面过渡动画图片
     */
    ImageView animationImage;

    /**
     * 封面标题
     */
    TextView titleView;

    TextView titleAnimationView;

    TextView contentView;

    TextView contentAnimationView;

    /**
     * 图片来源
     */
    TextView sourceView;

    TextView sourceAnimationView;

    /**
     * 转发按钮
     */
    Button retweetButton;

    ImageView slideImage;

    CustomProgressView progressView;

    /**
     * 封面列表
     */
    List covers;

    /**
     * 当前封面
     */
    AtomItemInfo currentCover;

    /**
     * Cover shown in animationImage; in this class it is only read, by updateLayoutForOrientation,
     * to reload that image for the new orientation.
     */
    AtomItemInfo animationCover;

    /**
     * True while this view has paused progressView. refresh clears it when it starts a new timer,
     * and pause, togglePause and the retweet click change it together with the matching progress
     * call so the two stay in step.
     */
    boolean paused;

    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the view;
     * release sets it to null.
     */
    Handler handler;

    /**
     * The handler must exist before initViews runs, and initViews must finish before refresh,
     * which reads covers and the bound views.
     */
    public OtherCoverView1(Context context) {
        super(context);
        handler = new Handler();
        initViews();
    }

    /**
     * A path that parses as an int is taken as a drawable resource id, which is how the default
     * covers store their images; any other text throws NumberFormatException and is decoded as a
     * file path. A null or blank path, or an OutOfMemoryError while decoding, gives null. Callers
     * treat null as a cue to try the other path or skip the cover.
     */
    Bitmap loadBitmap(String path) {
        if (path == null || path.trim().length() == 0)
            return null;
        Bitmap bmp = null;
        try {
            try {
                int resId = Integer.parseInt(path);
                bmp = BitmapFactory.decodeResource(getResources(), resId);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                bmp = BitmapFactory.decodeFile(path);
            }
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Title text comes from the item's author field, with null shown as an empty string.
     */
    String getTitle(AtomItemInfo info) {
        String ret = info.getAuthor();
        if (ret == null)
            ret = "";
        return ret;
    }

    /**
     * Returns a File only for a non-blank path that exists on disk, so getShareUri builds a Uri
     * only from an existing file and otherwise gets null.
     */
    private File getFile(String path) {
        File result = null;
        if (path != null && path.trim().length() != 0) {
            File f = new File(path);
            if (f.exists()) {
                result = f;
            }
        }
        return result;
    }

    /**
     * Content text comes from the item's source field; null becomes empty.
     */
    String getContent(AtomItemInfo info) {
        String ret = info.getSource();
        if (ret == null)
            ret = "";
        return ret;
    }

    /**
     * Source text comes from the item's category. Null or whitespace-only becomes empty, while any
     * other value is returned untrimmed.
     */
    final String getSource(AtomItemInfo info) {
        String ret = info.getCategory();
        if (ret == null || ret.trim().length() == 0) {
            ret = "";
        }
        return ret;
    }

    /**
     * Uses the item's rows value as the display time, raised to MIN_DURATION: rows 3000 gives
     * 5000, and rows 8000 stays 8000.
     */
    final int getDuration(AtomItemInfo info) {
        int ret = info.getRows();
        if (ret < MIN_DURATION) {
            ret = MIN_DURATION;
        }
        return ret;
    }

    private void initViews() {
        LinearLayout.LayoutParams lp = null;
        lp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated RelativeLayout fills this LinearLayout, and every later view lookup goes
        // through it.
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.cover, null);
        this.addView(rl, lp);

        progressView = (CustomProgressView) rl
                .findViewById(R.id.flas_timer_progressBar);
        progressView.setOnFinishListener(this);
        showImage = (ImageView) rl.findViewById(R.id.imageView_show);
        animationImage = (ImageView) rl.findViewById(R.id.imageView_animation_show);
        titleView = (TextView) rl.findViewById(R.id.textView_title);
        titleAnimationView = (TextView) rl.findViewById(R.id.textView_title_animation);
        contentView = (TextView) rl.findViewById(R.id.textView_content);
        contentAnimationView = (TextView) rl.findViewById(R.id.textView_content_animation);
        sourceView = (TextView) rl.findViewById(R.id.textView_source);
        sourceAnimationView = (TextView) rl.findViewById(R.id.textView_source_animation);
        slideImage = (ImageView) rl.findViewById(R.id.imageView_cover_slide);

        retweetButton = (Button) rl.findViewById(R.id.btn_retweet);
        retweetButton.setOnClickListener(this);

        // Runs before any cover is chosen, so currentCover and animationCover are still null and
        // only margins and widths are set here.
        this.updateLayoutForOrientation();

        covers = ConvertImageStore.loadConvertImages(getContext());
        // With no stored covers, the retweet button is hidden and one default item is built per
        // entry in COVER_RES_IDS, each with the minimum duration.
        if (covers == null || covers.size() == 0) {
            retweetButton.setVisibility(View.INVISIBLE);
            covers = new ArrayList();
            for (int i = 0; i < COVER_RES_IDS.length; i++) {
                AtomItemInfo coverItem = new AtomItemInfo();
                coverItem.setCategory("");
                coverItem.setSource("");
                coverItem.setRows(MIN_DURATION);
                coverItem.setSummary(String.valueOf(COVER_RES_IDS[i]));
                coverItem.setCover(String.valueOf(COVER_RES_IDS[i]));
                covers.add(coverItem);
            }
        }
    }

    /**
     * Follows the orientation's image choice: landscape tries the summary path first and then the
     * cover path, and portrait does the reverse. Returns null when neither path is an existing
     * file, and then onClick shares nothing. currentCover must already be set, which refresh does.
     */
    private Uri getShareUri() {
        Uri uri = null;
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            File preferred = this.getFile(currentCover.getSummary());
            if (preferred != null) {
                uri = Uri.fromFile(preferred);
            } else {
                File fallback = this.getFile(currentCover.getCover());
                if (fallback != null)
                    uri = Uri.fromFile(fallback);
            }

        } else {
            File preferred = this.getFile(currentCover.getCover());
            if (preferred != null) {
                uri = Uri.fromFile(preferred);
            } else {
                File fallback = this.getFile(currentCover.getSummary());
                if (fallback != null)
                    uri = Uri.fromFile(fallback);
            }
        }
        return uri;
    }

    /**
     * Applies the landscape or portrait dimension resources to the slide image, the retweet
     * button, and the content and title views with their animation twins. It then reloads the
     * shown and animating images from the path that orientation uses. An image is replaced only if
     * it decodes, so a failed load keeps the previous bitmap. Orientations other than landscape
     * and portrait change nothing.
     */
    public void updateLayoutForOrientation() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            ((RelativeLayout.LayoutParams) slideImage.getLayoutParams()).bottomMargin = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_move_land_bottom_margin));
            ((RelativeLayout.LayoutParams) retweetButton.getLayoutParams()).bottomMargin = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_source_land_bottom_margin));
            RelativeLayout.LayoutParams landContentParams = (RelativeLayout.LayoutParams) contentView
                    .getLayoutParams();
            landContentParams.bottomMargin = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_content_land_bottom_margin));
            landContentParams.width = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_content_land_width));
            RelativeLayout.LayoutParams landContentAnimationParams = (RelativeLayout.LayoutParams) contentAnimationView
                    .getLayoutParams();
            landContentAnimationParams.bottomMargin = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_content_land_bottom_margin));
            landContentAnimationParams.width = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_content_land_width));

            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).width = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_title_land_width));
            ((RelativeLayout.LayoutParams) titleAnimationView.getLayoutParams()).width = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_title_land_width));
            if (currentCover != null) {
                Bitmap ret = loadBitmap(currentCover.getSummary());
                if (ret != null)
                    showImage.setImageBitmap(ret);
            }
            if (animationCover != null) {
                Bitmap animationBitmap = loadBitmap(animationCover.getSummary());
                if (animationBitmap != null)
                    animationImage.setImageBitmap(animationBitmap);
            }

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((RelativeLayout.LayoutParams) slideImage.getLayoutParams()).bottomMargin = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_move_port_bottom_margin));
            ((RelativeLayout.LayoutParams) retweetButton.getLayoutParams()).bottomMargin = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_source_port_bottom_margin));
            RelativeLayout.LayoutParams portContentParams = (RelativeLayout.LayoutParams) contentView
                    .getLayoutParams();
            portContentParams.bottomMargin = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_content_port_bottom_margin));
            portContentParams.width = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_content_port_width));
            RelativeLayout.LayoutParams portContentAnimationParams = (RelativeLayout.LayoutParams) contentAnimationView
                    .getLayoutParams();
            portContentAnimationParams.bottomMargin = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_content_port_bottom_margin));
            portContentAnimationParams.width = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_content_port_width));

            ((RelativeLayout.LayoutParams) titleView.getLayoutParams()).width = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_title_port_width));
            ((RelativeLayout.LayoutParams) titleAnimationView.getLayoutParams()).width = (int) (getContext()
                    .getResources()
                    .getDimension(R.dimen.cover_title_port_width));

            if (currentCover != null) {
                Bitmap ret = loadBitmap(currentCover.getCover());
                if (ret != null)
                    showImage.setImageBitmap(ret);
            }
            if (animationCover != null) {
                Bitmap animationBitmap = loadBitmap(animationCover.getCover());
                if (animationBitmap != null)
                    animationImage.setImageBitmap(animationBitmap);
            }
        }
    }

    /**
     * covers must be non-null here, so refresh must not run after release.
     */
    public void refresh() {
        Bitmap ret = null;
        // Permanently removes covers at the head of the list whose images fail to decode. Each
        // cover tries the orientation's preferred path first, then the other one, and the loop
        // stops at the first cover with an image. Example in landscape: with [A, B], where neither
        // of A's paths decodes but B's summary does, A is removed and B becomes currentCover.
        while (covers.size() > 0) {
            currentCover = (AtomItemInfo) covers.get(0);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ret = loadBitmap(currentCover.getSummary());
                if (ret == null)
                    ret = loadBitmap(currentCover.getCover());

            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ret = loadBitmap(currentCover.getCover());
                if (ret == null)
                    ret = loadBitmap(currentCover.getSummary());
            }
            if (ret != null)
                break;
            covers.remove(0);
        }

        // Reached when every cover failed, or when the orientation is neither landscape nor
        // portrait, in which case nothing was tried and the list emptied. The list is then
        // replaced by the bundled defaults and the retweet button is hidden.
        if (ret == null) {
            retweetButton.setVisibility(View.INVISIBLE);
            covers.clear();
            for (int i = 0; i < COVER_RES_IDS.length; i++) {
                AtomItemInfo coverItem = new AtomItemInfo();
                coverItem.setCategory("");
                coverItem.setSource("");
                coverItem.setRows(MIN_DURATION);
                coverItem.setAuthor("");
                coverItem.setSummary(String.valueOf(COVER_RES_IDS[i]));
                coverItem.setCover(String.valueOf(COVER_RES_IDS[i]));
                covers.add(coverItem);
            }
            currentCover = (AtomItemInfo) covers.get(0);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ret = loadBitmap(currentCover.getSummary());
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ret = loadBitmap(currentCover.getCover());
            }
        }
        // With an orientation that is neither landscape nor portrait, ret can still be null here,
        // which clears showImage.
        showImage.setImageBitmap(ret);
        titleView.setText(getTitle(currentCover));
        contentView.setText(getContent(currentCover));
        sourceView.setText(getSource(currentCover));
        // Starting a new timer leaves the view unpaused, so the flag is reset along with it.
        paused = false;
        progressView.start(getDuration(currentCover));
    }

    /**
     * Pauses progressView if it is not already paused, keeping the flag in step for togglePause.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            progressView.pause();
        }
    }

    /**
     * Flips between pausing and resuming progressView, updating paused first so it matches the
     * timer.
     */
    public void togglePause() {
        if (paused) {
            paused = false;
            progressView.resume();
        } else {
            paused = true;
            progressView.pause();
        }
    }

    /**
     * Empties and drops the cover list and drops the handler. refresh and onFinish depend on both,
     * so neither may run afterwards.
     */
    public void release() {
        if (covers != null) {
            covers.clear();
            covers = null;
        }
        handler = null;
    }

    /**
     * Called by progressView when its timer runs out, as registered in initViews. The advance is
     * posted to the handler rather than run inline, so it executes on the handler's thread after
     * this callback returns.
     */
    @Override
    public void onFinish() {
        handler.post(new OtherCoverAdvancer(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_retweet:
            // Pausing first stops the slideshow from advancing while the share chooser is open,
            // and the timer stays paused afterwards.
            if (!paused) {
                paused = true;
                progressView.pause();
            }
            // Without an existing image file, nothing is shared.
            Uri uri = getShareUri();
            if (uri != null) {
                Context context = getContext();
                Intent intent = new Intent(Intent.ACTION_SEND);
                String authorName = currentCover.getAuthor();
                String fromName = currentCover.getSource();
                // Author and source are made null-safe and trimmed before the share text is built.
                String shareText = ShareText.getCoverImageShareText(
                        authorName == null ? "" : authorName.trim(),
                        fromName == null ? "" : fromName.trim());
                // The same text goes in sms_body for messaging apps and in EXTRA_TEXT for others,
                // with the image file attached as EXTRA_STREAM.
                intent.putExtra("sms_body", shareText);
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/jpg");
                String título = context.getString(R.string.subs_item_share);
                // Failures to start the chooser, such as no activity to handle it, are caught and
                // only printed.
                try {
                    context.startActivity(Intent.createChooser(intent, título));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        default:
            break;
        }
    }

}
