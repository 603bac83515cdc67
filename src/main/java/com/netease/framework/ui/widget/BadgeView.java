package com.netease.framework.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Example usage:
 * 
 * <pre>
 * TextView target = (TextView) findViewById(R.id.my_view);
 * BadgeView badge = new BadgeView(this, target);
 * badge.setText(&quot;1&quot;);
 * badge.show();
 * </pre>
 * 
 */
public class BadgeView extends TextView {

    /**
     * Values accepted by setPosition. Any other value leaves the badge with default gravity and no
     * margins.
     */
    public static final int POSITION_TOP_LEFT = 1;

    public static final int POSITION_TOP_RIGHT = 2;

    public static final int POSITION_BOTTOM_LEFT = 3;

    public static final int POSITION_BOTTOM_RIGHT = 4;

    public static final int POSITION_CENTER_LEFT = 5;

    public static final int POSITION_CENTER_RIGHT = 6;

    public static final int POSITION_TOP_CENTER = 7;

    public static final int POSITION_BOTTOM_CENTER = 8;

    /**
     * In dp; converted with the screen density when the background is built.
     */
    private static final int CORNER_RADIUS = 8;

    private static final int DEFAULT_POSITION = POSITION_TOP_RIGHT;

    /**
     * Opaque red background with opaque white text.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = 0xffff0000;

    private static final int DEFAULT_TEXT_COLOR = 0xffffffff;

    /**
     * Shared by every badge and rebuilt by each setup. Detaching any badge nulls both for all
     * badges.
     */
    private static Animation fadeIn;

    private static Animation fadeOut;

    private Context context;

    private View target;

    private ShapeDrawable background;

    private int position;

    private int badgeMargin;

    private int badgeColor;

    private boolean visible;

    private int targetTabIndex;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0);
    }

    /**
     * The target must already be attached to a parent, or setup throws.
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle, View target, int tabIndex) {
        super(context, attrs, defStyle);
        this.setTextSize( 0.1f );
        setup(context, target, tabIndex);
    }

    /**
     * Constructor -
     * 
     * create an BadgeView attached to an View
     * 
     * @param context constructor needs it
     * @param target the View that should be tagged by the badge
     */
    public BadgeView(Context context, View target) {
        this(context, null, android.R.attr.textViewStyle, target, 0);
    }

    /**
     * Constructor -
     * 
     * create an BadgeView attached to an TabWidget's tab
     * 
     * @param context constructor needs it
     * @param target the TabWidget that contains the tab to be tagged by the badge
     * @param index the position of the tab within target
     */
    public BadgeView(Context context, TabWidget target, int index) {
        this(context, null, android.R.attr.textViewStyle, target, index);
    }

    /**
     * initialize the BadgeView and the animations for showing/hiding
     */
    private void setup(Context context, View target, int tabIndex) {
        // The target is swapped out of its parent for a wrapper, so it needs a parent to begin
        // with.
        if (target != null && target.getParent() == null) {
            throw new IllegalStateException("target view must have a parent view");
        }
        this.context = context;
        this.target = target;
        this.targetTabIndex = tabIndex;
        this.position = DEFAULT_POSITION;
        this.badgeColor = DEFAULT_BACKGROUND_COLOR;

        setTypeface(Typeface.DEFAULT_BOLD);

        setTextColor(DEFAULT_TEXT_COLOR);

        BadgeView.fadeIn = new AlphaAnimation(0, 1);
        BadgeView.fadeIn.setInterpolator(new DecelerateInterpolator());
        BadgeView.fadeIn.setDuration(200);

        BadgeView.fadeOut = new AlphaAnimation(1, 0);
        BadgeView.fadeOut.setInterpolator(new AccelerateInterpolator());
        BadgeView.fadeOut.setDuration(200);

        this.visible = false;

        // From here on the badge stays GONE until show or a toggle runs.
        if (this.target != null) {
            this.wrapTarget(this.target);
        } else {
            this.show();
        }
    }

    /**
     * Puts a FrameLayout where the target was and stacks the target and the hidden badge inside
     * it, so the badge can overlay the target.
     */
    private void wrapTarget(View target) {
        LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(this.context);

        // For a TabWidget the wrapper goes inside the tab view at targetTabIndex, and the tab
        // itself is not moved. After this, target refers to that tab view.
        if (target instanceof TabWidget) {
            this.target = ((TabWidget) target).getChildTabViewAt(this.targetTabIndex);
            ((ViewGroup) this.target).addView(container, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            this.setVisibility(View.GONE);
            container.addView(this, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

        } else {
            // Copies only width, height and weight into new params for the wrapper. Margins and
            // gravity of the original params are not carried over.
            if (lp instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
                lp = new LinearLayout.LayoutParams(llp.width, llp.height, llp.weight);
            }

            ViewGroup group = (ViewGroup) parent;
            // The index is read before removal so the wrapper takes the target's exact slot.
            int index = group.indexOfChild(target);

            group.removeView(target);
            group.addView(container, index, lp);

            container.addView(target, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));

            // The badge starts hidden and is added last, so it draws above the target.
            this.setVisibility(View.GONE);
            container.addView(this, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            group.invalidate();
        }

    }

    /**
     * Display the badge on screen for sure If allowed, the badge will fade in.
     * 
     * @param animate flag to apply the default fade-in animation
     * @param anim animation to apply on show
     */
    private void showBadge(boolean animate, Animation anim) {
        // A background set by the caller is kept. The default rounded shape is used only while no
        // background is set.
        if (getBackground() == null) {
            if (this.background == null) {
                this.background = this.createBackground();
            }

            this.setBackgroundDrawable(this.background);
        }
        // Position and margin changes take effect only on the next show.
        this.updateLayoutParams();

        if (animate) {
            this.startAnimation(anim);
        }
        this.setVisibility(View.VISIBLE);
        this.visible = true;
    }

    /**
     * Display the badge on screen if it is hidden, hide it if it is displayed.
     * 
     * @param animate flag to apply the default fade-in/out animation
     * @param showAnim animation to apply on show
     * @param hideAnim animation to apply on hide
     */
    private void toggleBadge(boolean animate, Animation showAnim, Animation hideAnim) {
        if (this.visible) {
            // An animation runs only when one is supplied; a null animation gives an instant
            // toggle.
            this.hideBadge(animate && hideAnim != null, hideAnim);

        } else {
            this.showBadge(animate && showAnim != null, showAnim);
        }
    }

    /**
     * If allowed, the badge will fade out before it hidden.
     * 
     * @param animate flag to apply the default fade-out animation
     * @param animation animation to apply on hide
     */
    private void hideBadge(boolean animate, Animation animation) {
        this.setVisibility(View.GONE);
        if (animate) {
            this.startAnimation(animation);
        }
        this.visible = false;
    }

    /**
     * Convenient method for changing dimension unit
     */
    private int dpToPx(int dp) {
        // Example: 8 dp at density 2.0 gives 16 px. Fractions are truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Create a default background.
     * 
     * @return a rounded shape filled with the badge color
     */
    private ShapeDrawable createBackground() {
        int radius = this.dpToPx(CORNER_RADIUS);
        // Eight values: an x and a y radius for each of the four corners.
        float[] outerRadius = { radius, radius, radius, radius, radius, radius, radius, radius };

        // No inner rectangle, so the whole shape is filled.
        RoundRectShape r = new RoundRectShape(outerRadius, null, null);

        ShapeDrawable drawable = new ShapeDrawable(r);
        drawable.getPaint().setColor(this.badgeColor);
        return drawable;
    }

    /**
     * Update all layout settings.
     * 
     * Badge margin and position will be updated.
     */
    private void updateLayoutParams() {
        // Fresh params each time, so a previous gravity or margin never carries over.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        switch (this.position) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(this.badgeMargin, this.badgeMargin, 0, 0);
                break;

            case POSITION_TOP_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, this.badgeMargin, this.badgeMargin, 0);
                break;

            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(this.badgeMargin, 0, 0, this.badgeMargin);
                break;

            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, this.badgeMargin, this.badgeMargin);
                break;

            case POSITION_CENTER_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.CENTER;
                lp.setMargins(this.badgeMargin, 0, 0, 0);
                break;

            case POSITION_CENTER_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.CENTER;
                lp.setMargins(0, 0, this.badgeMargin, 0);
                break;

            case POSITION_TOP_CENTER:
                lp.gravity = Gravity.CENTER | Gravity.TOP;
                lp.setMargins(0, this.badgeMargin, 0, 0);
                break;

            case POSITION_BOTTOM_CENTER:
                lp.gravity = Gravity.CENTER | Gravity.BOTTOM;
                lp.setMargins(0, 0, 0, this.badgeMargin);
                break;

            // Unknown positions keep the default gravity with no margins.
            default:
                break;
        }

        setLayoutParams(lp);
    }

    public void show() {
        this.showBadge(false, null);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void showWithAnimation(Animation anim) {
        this.showBadge(true, anim);
    }

    /**
     * Toggle the badge: if it is displayed then hide it, if hidden then display it.
     * 
     * @param showAnim animation for showing
     * @param hideAnim animation for hiding
     */
    public void toggleWithAnimations(Animation showAnim, Animation hideAnim) {
        this.toggleBadge(true, showAnim, hideAnim);

    }

    public void showAnimated(boolean animate) {
        // Uses the shared 200 ms fade-in.
        this.showBadge(animate && BadgeView.fadeIn != null, BadgeView.fadeIn);
    }

    /**
     * Hide the badge.
     */
    public void hide() {
        this.hideBadge(false, null);
    }

    public void setBadgeMargin(int badgeMargin) {
        this.badgeMargin = badgeMargin;
    }

    public void hideWithAnimation(Animation anim) {
        this.hideBadge(true, anim);
    }

    /**
     * Hide the badge with animation.
     * 
     * @param animate flag to apply the default fade-out animation
     */
    public void hideAnimated(boolean animate) {
        // Uses the shared 200 ms fade-out.
        this.hideBadge(animate && BadgeView.fadeOut != null, BadgeView.fadeOut);
    }

    public void toggle() {
        this.toggleBadge(false, null, null);

    }

    /**
     * Toggle the badge: if it is displayed then hide it, if hidden then display it.
     * 
     * @param animate flag to apply the default fade-in/out animation
     */
    public void toggleAnimated(boolean animate) {
        this.toggleBadge(animate, BadgeView.fadeIn, BadgeView.fadeOut);
    }

    /**
     * The new color shows only if no background is set yet. After the first show, the earlier
     * drawable stays in place.
     */
    public void setBadgeColor(int color) {
        this.badgeColor = color;
        this.background = this.createBackground();
    }

    /**
     * Return the View that this badge is attached to
     * 
     * @return the View that this badge is attached to
     */
    public View getTarget() {
        return this.target;
    }

    public int getPosition() {
        return this.position;
    }

    public int getBadgeMargin() {
        return this.badgeMargin;
    }

    public int getBadgeColor() {
        return this.badgeColor;
    }

    /**
     * Reports the badge's own flag rather than the view hierarchy's visibility.
     */
    @Override
    public boolean isShown() {
        return this.visible;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Clears the shared animations, which affects every other badge as well.
        BadgeView.fadeIn = null;
        BadgeView.fadeOut = null;
        this.context = null;
        this.target = null;
        this.background = null;

    }

}
