/*
 * Runs the book-reading screen: it takes the subscription from saved state or the launch intent,
 * seeds BookModel with any start position, inflates the page view and a toolbar, and sends
 * toolbar, popup and key input to BookPageView. The toolbar and the page footer take turns being
 * visible, and each time the toolbar is shown its seek bar and bookmark icons are refreshed from
 * the page view. Font size and page-turn choices are written to ReadSettings first and then pushed
 * to the page view. A static instance and a static refresh handler give other code access while a
 * book is open; onCreate sets them up and onDestroy clears them, resets BookModel and unregisters
 * the subscribe listener.
 */
package com.netease.pris.hd.book.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.transaction.RequestManager;
import com.netease.logging.Logger;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.AccountManagerRetweetActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.BaseActivity;
import com.netease.pris.hd.activity.IntentParams;
import com.netease.pris.hd.app.ConfigPreferences;
import com.netease.pris.hd.app.PrisHDApp;
import com.netease.pris.hd.book.view.BookPageView;
import com.netease.pris.hd.util.CommonUtil;
import com.netease.pris.hd.view.PopupWindowHelpLayout;
import com.netease.pris.hd.widget.ArrowPopup;
import com.netease.pris.hd.widget.LoadingPopup;
import com.netease.pris.protocol.DictionaryLinks;
import com.netease.pris.reader.page.BookModel;
import com.netease.pris.reader.page.EpubPageFactory;
import com.netease.pris.storage.SubscribeDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The same object listens for clicks on toolbar and popup buttons and for taps on search-result
 * rows, and sorts them by view id.
 */
public class ReadBookActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String EXTRA_SUBSCRIBE = "extra_subscribe";
    public static final int REQUEST_BOOKMARK = 102;
    public static final int REQUEST_BOOKTAG = 101;
    public static final int REQUEST_FREEREADING = 105;
    public static final int REQUEST_SEARCH = 104;
    public static final int REQUEST_SETTING = 103;
    public static final int REQUEST_TOC = 100;
    private static final String TAG = "ReadBookActivity";
    /**
     * Set in onCreate only once a book id is known, and cleared in onDestroy, so it is null before
     * the screen is ready and after it is torn down.
     */
    static ReadBookActivity instance = null;
    /**
     * Holds whatever SubscribeManager.addBook returned for the last add-to-shelf tap; it is
     * written here and not read in this class.
     */
    int addedBookId;
    ArrowPopup menuPopup;
    ListView searchList;
    BookPageView pageView;
    PopupWindow popupWindow;
    RelativeLayout toolBar;
    Subscribe subscribe;
    /**
     * Registered with SubscribeManager at the end of onCreate and unregistered in onDestroy; the
     * same instance must be used for both calls.
     */
    private PrisCallback bookListener = new BookOperationCallback(this);
    private ImageView markYesTip = null;
    /**
     * Filled only when the search popup opens, from the results EpubPageFactory kept from the last
     * search; onItemClick uses its size to check that a tapped row is in range.
     */
    List searchResults = new ArrayList();
    /**
     * Set after the no-TOC dialog is first shown; while it stays true, later calls to
     * showNoTocDialog do nothing.
     */
    boolean dialogShown = false;
    /**
     * Static, so a single handler is shared by every instance and can be reached through refresh()
     * without a reference to the activity.
     */
    private static Handler refreshHandler = new RefreshHandler();

    /**
     * Posts an empty message with what = 0 to the shared handler, so the work runs later on the
     * handler's looper and not inside the caller.
     */
    public static void refresh() {
        refreshHandler.sendEmptyMessage(0);
    }

    /**
     * Accepts 0 to 3; the radio-button ids map large to 0, big to 1, normal to 2 and small to 3.
     * The setting is saved first and the page view re-laid only when the value really changes, so
     * tapping the size already chosen costs nothing. Any other value is ignored.
     */
    private void setFontSize(int size) {
        switch (size) {
            case 0:
                if (ReadSettings.getFontSize(this) != 0) {
                    ReadSettings.setFontSize(this, 0);
                    this.pageView.setFontSize(0);
                    return;
                }
                return;
            case 1:
                if (ReadSettings.getFontSize(this) != 1) {
                    ReadSettings.setFontSize(this, 1);
                    this.pageView.setFontSize(1);
                    return;
                }
                return;
            case 2:
                if (ReadSettings.getFontSize(this) != 2) {
                    ReadSettings.setFontSize(this, 2);
                    this.pageView.setFontSize(2);
                    return;
                }
                return;
            case 3:
                if (ReadSettings.getFontSize(this) != 3) {
                    ReadSettings.setFontSize(this, 3);
                    this.pageView.setFontSize(3);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * May return null; see the instance field.
     */
    public static ReadBookActivity getInstance() {
        return instance;
    }

    /**
     * Only modes 1 (shift) and 3 (curl) are handled. Each one swaps the selection marks in the
     * settings popup, saves the mode, sets the page-edge images and then tells the page view.
     * menuPopup must already hold the settings layout, which is true when this is reached from its
     * buttons.
     */
    private void setTurnMode(int mode) {
        switch (mode) {
            case 1:
                if (ReadSettings.getTurnPage(this) != 1) {
                    this.menuPopup.findCustomViewById(R.id.turnpage_curl_select).setVisibility(View.INVISIBLE);
                    this.menuPopup.findCustomViewById(R.id.turnpage_shift_select).setVisibility(View.VISIBLE);
                    ReadSettings.setTurnPage(this, 1);
                    ((ImageView) findViewById(R.id.book_edge_left)).setBackgroundDrawable(getResources().getDrawable(R.drawable.book_bg));
                    ((ImageView) findViewById(R.id.book_edge_right)).setBackgroundDrawable(getResources().getDrawable(R.drawable.book_bg));
                    this.pageView.setPageTurnMode(1);
                    return;
                }
                return;
            // Mode 2 and unknown values fall through to a plain return, so nothing changes for
            // them.
            case 2:
            default:
                return;
            case 3:
                if (ReadSettings.getTurnPage(this) != 3) {
                    this.menuPopup.findCustomViewById(R.id.turnpage_curl_select).setVisibility(View.VISIBLE);
                    this.menuPopup.findCustomViewById(R.id.turnpage_shift_select).setVisibility(View.INVISIBLE);
                    ReadSettings.setTurnPage(this, 3);
                    ((ImageView) findViewById(R.id.book_edge_left)).setBackgroundResource(R.drawable.page_bg_left);
                    ((ImageView) findViewById(R.id.book_edge_right)).setBackgroundResource(R.drawable.page_bg_right);
                    this.pageView.setPageTurnMode(3);
                    return;
                }
                return;
        }
    }

    /**
     * Shows one of the two bookmark buttons and hides the other: true shows the marked button,
     * false the unmarked one. Views are changed only when the unmarked button's visibility shows
     * that the state is actually flipping.
     */
    private void updateBookmarkIcon(boolean displayCheck) {
        if (this.toolBar != null) {
            ImageView mk = (ImageView) this.toolBar.findViewById(R.id.book_mark_no_btn);
            if (displayCheck) {
                if (mk.getVisibility() == View.VISIBLE) {
                    mk.setVisibility(View.INVISIBLE);
                    ((ImageView) this.toolBar.findViewById(R.id.book_mark_yes_btn)).setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            if (mk.getVisibility() != View.VISIBLE) {
                mk.setVisibility(View.VISIBLE);
                ((ImageView) this.toolBar.findViewById(R.id.book_mark_yes_btn)).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The keep-screen-on option defaults to true when it has never been stored.
     */
    private void applyScreenOnSetting() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (PrisHDApp.getInstance().getConfigCache().getBoolean(ConfigPreferences.LIGHT_ALWAYS, true)) {
            // 128 is WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; it is OR-ed into the current
            // flags so flags already set stay as they are. Nothing here clears it when the option
            // is off.
            attrs.flags |= 128;
            getWindow().setAttributes(attrs);
        }
    }

    /**
     * Called once from onCreate. Curl mode (3) keeps the edge images from the layout, and every
     * other mode gets the plain book background.
     */
    private void updateEdgeBackground() {
        if (ReadSettings.getTurnPage(this) != 3) {
            ((ImageView) findViewById(R.id.book_edge_left)).setBackgroundDrawable(getResources().getDrawable(R.drawable.book_bg));
            ((ImageView) findViewById(R.id.book_edge_right)).setBackgroundDrawable(getResources().getDrawable(R.drawable.book_bg));
        }
        // In portrait only the right edge is kept; onConfigurationChanged sets both edges again
        // when the orientation changes later.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            ((ImageView) findViewById(R.id.book_edge_left)).setVisibility(View.GONE);
        }
    }

    /**
     * All toolbar buttons send their clicks to onClick; the null check covers a layout without the
     * toolbar.
     */
    private void bindClickListeners() {
        if (this.toolBar != null) {
            ((TextView) this.toolBar.findViewById(R.id.book_back_btn)).setOnClickListener(this);
            ((TextView) this.toolBar.findViewById(R.id.book_toc_btn)).setOnClickListener(this);
            ((ImageView) this.toolBar.findViewById(R.id.book_search_btn)).setOnClickListener(this);
            ((ImageView) this.toolBar.findViewById(R.id.book_setting_btn)).setOnClickListener(this);
            ((ImageView) this.toolBar.findViewById(R.id.book_mark_yes_btn)).setOnClickListener(this);
            ((ImageView) this.toolBar.findViewById(R.id.book_mark_no_btn)).setOnClickListener(this);
            ((ImageView) this.toolBar.findViewById(R.id.book_add_btn)).setOnClickListener(this);
        }
    }

    /**
     * Portrait uses the _v dimensions and landscape the _h ones.
     */
    private void layoutToolBar() {
        // The two branches differ only in which dimension resources they read. Each one rebuilds
        // the layout params of the toolbar, of the bookmark tip (52 dp wide, pinned right) and of
        // the seek bar (pinned bottom), replacing any earlier params so a rotation leaves no
        // margins behind.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.book_tool_bar);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(getResources().getDimensionPixelSize(R.dimen.book_toolbar_padding_v), 0, getResources().getDimensionPixelSize(R.dimen.book_toolbar_padding_v), 0);
            layout.setLayoutParams(lp);
            RelativeLayout.LayoutParams bmlp = new RelativeLayout.LayoutParams(CommonUtil.dipToPx(this, 52.0f), RelativeLayout.LayoutParams.WRAP_CONTENT);
            bmlp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.book_toolbar_padding_v), 0);
            bmlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            this.markYesTip.setLayoutParams(bmlp);
            SeekBar sb = (SeekBar) findViewById(R.id.book_seekbar);
            RelativeLayout.LayoutParams sblp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            sblp.setMargins(getResources().getDimensionPixelSize(R.dimen.book_seekbar_padding_v), 0, getResources().getDimensionPixelSize(R.dimen.book_seekbar_padding_v), getResources().getDimensionPixelSize(R.dimen.book_seekbar_marginbottom_v));
            sblp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            sb.setLayoutParams(sblp);
            return;
        }
        RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.book_tool_bar);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp2.setMargins(getResources().getDimensionPixelSize(R.dimen.book_toolbar_padding_h), 0, getResources().getDimensionPixelSize(R.dimen.book_toolbar_padding_h), 0);
        layout2.setLayoutParams(lp2);
        RelativeLayout.LayoutParams bmlp2 = new RelativeLayout.LayoutParams(CommonUtil.dipToPx(this, 52.0f), RelativeLayout.LayoutParams.WRAP_CONTENT);
        bmlp2.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.book_toolbar_padding_h), 0);
        bmlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        this.markYesTip.setLayoutParams(bmlp2);
        SeekBar sb2 = (SeekBar) findViewById(R.id.book_seekbar);
        RelativeLayout.LayoutParams sblp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sblp2.setMargins(getResources().getDimensionPixelSize(R.dimen.book_seekbar_padding_h), 0, getResources().getDimensionPixelSize(R.dimen.book_seekbar_padding_h), getResources().getDimensionPixelSize(R.dimen.book_seekbar_marginbottom_h));
        sblp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        sb2.setLayoutParams(sblp2);
    }

    /**
     * The listener gets this activity so it can move the page view as the user drags.
     */
    private void bindSeekBar() {
        if (this.toolBar != null) {
            ((SeekBar) this.toolBar.findViewById(R.id.book_seekbar)).setOnSeekBarChangeListener(new NavigationSeekListener(this));
        }
    }

    /**
     * Returns true after starting the account screen with the login popup flag when the current
     * user is a guest, so a caller can stop what it was doing. Returns false for a signed-in user.
     */
    private boolean ensureLoggedIn() {
        if (RequestManager.getInstance().isGuest()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("need_popup_login_view", true);
            IntentParams param = new IntentParams(false, -1, bundle);
            ActivityStack.getInstance().startActivityWithFlags(AccountManagerRetweetActivity.class, param);
            return true;
        }
        return false;
    }

    /**
     * Builds a new settings popup each time and stores it in menuPopup, replacing any earlier
     * popup; setTurnMode and onClick read their views through that field.
     */
    private void showSettingMenu() {
        int padding = getResources().getDimensionPixelSize(R.dimen.book_menu_popup_width);
        this.menuPopup = new ArrowPopup(this, true, padding, -2);
        this.menuPopup.setCustomViewResource(R.layout.book_pupup_setting);
        this.menuPopup.setTitleVisibility(8);
        SeekBar brightness = (SeekBar) this.menuPopup.findCustomViewById(R.id.book_setting_seekbar);
        // -1 means no brightness has been saved yet, and in that case the slider starts from the
        // system brightness.
        int value = PrisHDApp.getInstance().getConfigCache().getInt(ConfigPreferences.LIGHT, -1);
        if (value == -1) {
            int aw = CommonUtil.getScreenBrightness(this);
            if (aw <= 20) {
                value = 0;
            } else {
                // Maps the system range above 20 onto 0 to 100 by integer division: a system value
                // of 137 gives (117 * 100) / 235 = 49, 255 gives 100, and anything up to 20 gives
                // 0.
                value = ((aw - 20) * 100) / 235;
            }
        }
        brightness.setMax(100);
        brightness.setProgress(value);
        brightness.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
        ((RadioButton) this.menuPopup.findCustomViewById(R.id.small)).setOnClickListener(this);
        ((RadioButton) this.menuPopup.findCustomViewById(R.id.normal)).setOnClickListener(this);
        ((RadioButton) this.menuPopup.findCustomViewById(R.id.big)).setOnClickListener(this);
        ((RadioButton) this.menuPopup.findCustomViewById(R.id.large)).setOnClickListener(this);
        // Shows the stored font size by checking the matching radio button; the order is reversed,
        // so 0 checks large and 3 checks small.
        switch (ReadSettings.getFontSize(this)) {
            case 0:
                ((RadioButton) this.menuPopup.findCustomViewById(R.id.large)).setChecked(true);
                break;
            case 1:
                ((RadioButton) this.menuPopup.findCustomViewById(R.id.big)).setChecked(true);
                break;
            case 2:
                ((RadioButton) this.menuPopup.findCustomViewById(R.id.normal)).setChecked(true);
                break;
            case 3:
                ((RadioButton) this.menuPopup.findCustomViewById(R.id.small)).setChecked(true);
                break;
        }
        this.menuPopup.findCustomViewById(R.id.turnpage_curl_btn).setOnClickListener(this);
        this.menuPopup.findCustomViewById(R.id.turnpage_shift_btn).setOnClickListener(this);
        // Only modes 1 and 3 have marks; any other stored mode leaves both marks as the layout
        // defines them.
        switch (ReadSettings.getTurnPage(this)) {
            case 1:
                this.menuPopup.findCustomViewById(R.id.turnpage_curl_select).setVisibility(View.INVISIBLE);
                this.menuPopup.findCustomViewById(R.id.turnpage_shift_select).setVisibility(View.VISIBLE);
                break;
            case 3:
                this.menuPopup.findCustomViewById(R.id.turnpage_curl_select).setVisibility(View.VISIBLE);
                this.menuPopup.findCustomViewById(R.id.turnpage_shift_select).setVisibility(View.INVISIBLE);
                break;
        }
        this.menuPopup.setOnDismissListener(new MenuDismissListener(this));
        View anchor = this.toolBar.findViewById(R.id.book_setting_btn);
        // Moves the popup left by its width less the distance from the settings button's left edge
        // to the unmarked bookmark button's right edge. With width 300 and a 120 px distance,
        // offsetx is -180.
        int offsetx = 0 - (padding - (this.toolBar.findViewById(R.id.book_mark_no_btn).getRight() - anchor.getLeft()));
        this.menuPopup.showAtAnchor(anchor, offsetx, 0);
    }

    /**
     * Built like the settings popup, but the arrow sits on the search button and the width is
     * measured to the settings button's right edge.
     */
    private void showSearchMenu() {
        int padding = getResources().getDimensionPixelSize(R.dimen.book_menu_popup_width);
        this.menuPopup = new ArrowPopup(this, true, padding, -2);
        this.menuPopup.setCustomViewResource(R.layout.book_popup_search);
        this.menuPopup.setTitleVisibility(8);
        ImageView deleteBtn = (ImageView) this.menuPopup.findCustomViewById(R.id.search_delete_btn);
        deleteBtn.setOnClickListener(this);
        this.menuPopup.findCustomViewById(R.id.search_local_btn).setOnClickListener(this);
        this.menuPopup.findCustomViewById(R.id.search_network_btn).setOnClickListener(this);
        this.searchList = (ListView) this.menuPopup.findCustomViewById(R.id.search_list);
        this.searchList.setOnItemClickListener(this);
        EditText et = (EditText) this.menuPopup.findCustomViewById(R.id.search_edit);
        et.addTextChangedListener(new ClearButtonWatcher(this, et, deleteBtn));
        // Cleared before refilling, so the list never shows results left over from an earlier
        // popup.
        this.searchResults.clear();
        // A non-empty last keyword brings back the previous search: the text goes into the field
        // and the kept results fill the list. An empty or null keyword leaves the popup blank.
        String prekey = EpubPageFactory.getInstance().getLastKeyword();
        if (prekey != null && prekey.length() > 0) {
            et.setText(prekey);
            List l = EpubPageFactory.getInstance().getSearchResults();
            TextView tipsView = (TextView) this.menuPopup.findCustomViewById(R.id.search_tip);
            tipsView.setVisibility(View.VISIBLE);
            if (l != null && l.size() > 0) {
                this.searchResults.addAll(l);
                String format = String.format(getResources().getString(R.string.book_search_result_num), Integer.valueOf(this.searchResults.size()));
                SpannableString spannableString = new SpannableString(format);
                // Colours the text between the first and the last space (char 32); with the text
                // "found 12 results" the span covers indices 6 to 8, that is "12". Flag 33 is
                // SPAN_EXCLUSIVE_EXCLUSIVE.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.book_search_result_highlight_color)), format.indexOf(32) + 1, format.lastIndexOf(32), 33);
                tipsView.setText(spannableString);
                this.menuPopup.findCustomViewById(R.id.search_list_wrap).setVisibility(View.VISIBLE);
                BookSearchResultAdapter adapter = new BookSearchResultAdapter(this);
                this.searchList.setAdapter(adapter);
            } else {
                tipsView.setText(R.string.book_search_no_result_tip);
            }
        }
        this.menuPopup.setOnDismissListener(new PopupResetListener(this));
        View anchor = this.toolBar.findViewById(R.id.book_search_btn);
        int offsetx = 0 - (padding - (this.toolBar.findViewById(R.id.book_setting_btn).getRight() - anchor.getLeft()));
        this.menuPopup.showAtAnchor(anchor, offsetx, 0);
    }

    /**
     * An empty field shows a fixed prompt and hides the list. Otherwise it shows a fixed
     * in-progress text, hides the list and the soft keyboard, and runs the search in a
     * BookSearchTask with the key as its only argument.
     */
    private void doLocalSearch() {
        EditText et = (EditText) this.menuPopup.findCustomViewById(R.id.search_edit);
        String key = et.getText().toString();
        if (key != null && key.length() > 0) {
            TextView tipsView = (TextView) this.menuPopup.findCustomViewById(R.id.search_tip);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText("正在搜索正文内容...");
            this.menuPopup.findCustomViewById(R.id.search_list_wrap).setVisibility(View.GONE);
            // "input_method" is the service name of InputMethodManager; the keyboard is hidden
            // through the edit field's window token.
            InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            BookSearchTask task = new BookSearchTask(this);
            task.execute(key);
            return;
        }
        TextView tipsView2 = (TextView) this.menuPopup.findCustomViewById(R.id.search_tip);
        tipsView2.setVisibility(View.VISIBLE);
        tipsView2.setText("请输入搜索内容!");
        this.menuPopup.findCustomViewById(R.id.search_list_wrap).setVisibility(View.GONE);
    }

    /**
     * Sends a non-empty keyword to an external viewer through an ACTION_VIEW intent on the built
     * search URL. A null URL or an empty keyword shows a toast and opens nothing.
     */
    private void doNetworkSearch() {
        EditText et = (EditText) this.menuPopup.findCustomViewById(R.id.search_edit);
        String key = et.getText().toString();
        if (key != null && key.length() > 0) {
            String url = DictionaryLinks.buildSearchUrlFrom(key, 1);
            if (url != null) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent("android.intent.action.VIEW", uri);
                startActivity(it);
                return;
            }
            ToastUtil.showToast(this, "获取搜索URL失败!");
            return;
        }
        ToastUtil.showToast(this, "请输入关键词！");
    }

    /**
     * Showing the toolbar hides the page footer, and hiding it shows the footer again, so the two
     * never show together. toggleToolBar repeats the same steps, so a change to one of them should
     * be made to both.
     */
    public void setToolBarVisible(boolean visible) {
        if (visible) {
            this.toolBar.setVisibility(View.VISIBLE);
            // The add-to-shelf button is hidden when BookModel reports the first list, and shown
            // otherwise.
            if (BookModel.getInstance().isUseFirstList()) {
                this.toolBar.findViewById(R.id.book_add_btn).setVisibility(View.GONE);
            } else {
                this.toolBar.findViewById(R.id.book_add_btn).setVisibility(View.VISIBLE);
            }
            this.pageView.setShowFooter(false);
            ((SeekBar) this.toolBar.findViewById(R.id.book_seekbar)).setProgress((int) (this.pageView.getBookProgress() * 1000.0f));
            updateBookmarkIcon(this.pageView.hasBookmark());
            this.pageView.dismissMenus();
            hideMarkYesTip();
            return;
        }
        updateEdgeVisibility();
        this.toolBar.setVisibility(View.GONE);
        this.pageView.setShowFooter(true);
    }

    /**
     * Moves the seek bar to the given reading progress (0..1).
     */
    void updateNavigationLocation(float progress) {
        ((SeekBar) this.toolBar.findViewById(R.id.book_seekbar)).setProgress((int) (progress * 1000.0f));
    }

    /**
     * Used while reading; it updates the bookmark tip only while the toolbar is hidden, because
     * showing the toolbar hides the tip.
     */
    public void hideEdgesIfToolBarHidden() {
        if (this.toolBar.getVisibility() != View.VISIBLE) {
            updateEdgeVisibility();
        }
    }

    /**
     * Despite its name, this sets only the bookmark tip: shown when the current page has a
     * bookmark, gone when it has none. Visibility is set only when it would change.
     */
    public void updateEdgeVisibility() {
        if (this.pageView.hasBookmark()) {
            if (this.markYesTip.getVisibility() != View.VISIBLE) {
                this.markYesTip.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        if (this.markYesTip.getVisibility() != View.GONE) {
            this.markYesTip.setVisibility(View.GONE);
        }
    }

    /**
     * Called whenever the toolbar is shown, so the tip and the toolbar's own bookmark button never
     * show together.
     */
    public void hideMarkYesTip() {
        if (this.markYesTip.getVisibility() != View.GONE) {
            this.markYesTip.setVisibility(View.GONE);
        }
    }

    /**
     * Requires onCreate to have found the toolbar; toolBar is null before that.
     */
    public boolean isToolBarVisible() {
        return this.toolBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Flips toolbar visibility with the same steps as setToolBarVisible; the menu key calls it.
     */
    public void toggleToolBar() {
        if (this.toolBar.getVisibility() == View.VISIBLE) {
            updateEdgeVisibility();
            this.toolBar.setVisibility(View.GONE);
            this.pageView.setShowFooter(true);
            return;
        }
        this.toolBar.setVisibility(View.VISIBLE);
        if (BookModel.getInstance().isUseFirstList()) {
            this.toolBar.findViewById(R.id.book_add_btn).setVisibility(View.GONE);
        } else {
            this.toolBar.findViewById(R.id.book_add_btn).setVisibility(View.VISIBLE);
        }
        this.pageView.setShowFooter(false);
        ((SeekBar) this.toolBar.findViewById(R.id.book_seekbar)).setProgress((int) (this.pageView.getBookProgress() * 1000.0f));
        updateBookmarkIcon(this.pageView.hasBookmark());
        this.pageView.dismissMenus();
        hideMarkYesTip();
    }

    /**
     * Returns null in every case.
     */
    public Bitmap getPageBitmap() {
        if (this.toolBar != null) {
        }
        return null;
    }

    /**
     * Returns null in every case, like getPageBitmap.
     */
    public Bitmap getPreviewBitmap() {
        if (this.toolBar != null) {
        }
        return null;
    }

    /**
     * The positive button hands the choice to AddToCartClickListener, and the negative one just
     * closes the dialog. Touches outside are ignored so the user must pick a button.
     */
    public void showNoTocDialog() {
        if (!this.dialogShown) {
            AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.ic_dialog_choose).setTitle(R.string.book_finish_freereading).setMessage(R.string.book_toc_catalog_not_exists).setPositiveButton(R.string.book_add_to_shelves, new AddToCartClickListener(this)).setNegativeButton(R.string.book_cancel, null).create();
            dialog.setOnDismissListener(new DialogDismissListener(this));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            this.dialogShown = true;
        }
    }

    /**
     * Every result first hides the toolbar. The finished flag is read and then cleared before the
     * switch, so it applies to this result only and is passed on as the smooth argument of any
     * reposition.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setToolBarVisible(false);
        // Read before setFinished(false); swapping these two lines would make smooth always false.
        boolean smooth = BookModel.getInstance().isFinished();
        BookModel.getInstance().setFinished(false);
        switch (requestCode) {
            case REQUEST_TOC:
                // Only an OK result carries a "type" extra; toc moves by node id, while booktag
                // and bookmark move to chapter, paragraph and word, with paragraph and word
                // defaulting to 0.
                if (resultCode == RESULT_OK) {
                    String type = data.getStringExtra("type");
                    if (type.equalsIgnoreCase("toc")) {
                        String nodeId = data.getStringExtra("chapter");
                        if (nodeId != null) {
                            this.pageView.setBookPosition(nodeId, smooth);
                            return;
                        }
                        return;
                    }
                    if (type.equalsIgnoreCase("booktag")) {
                        String chapter = data.getStringExtra("chapter");
                        int paragraph = data.getIntExtra("paragraph", 0);
                        int word = data.getIntExtra("word", 0);
                        if (chapter != null) {
                            this.pageView.setChapterPosition(chapter, paragraph, word, smooth);
                            return;
                        }
                        return;
                    }
                    if (type.equalsIgnoreCase("bookmark")) {
                        String chapter = data.getStringExtra("chapter");
                        int paragraph = data.getIntExtra("paragraph", 0);
                        int word = data.getIntExtra("word", 0);
                        if (chapter != null) {
                            this.pageView.setChapterPosition(chapter, paragraph, word, smooth);
                            return;
                        }
                        return;
                    }
                    return;
                }
                // A cancelled TOC screen still triggers a reflow when the finished flag was set.
                if (smooth) {
                    this.pageView.reflowText();
                }
                return;
            case REQUEST_BOOKTAG:
            case REQUEST_BOOKMARK:
            case REQUEST_SETTING:
            default:
                return;
            // An OK result highlights the hit at "searchinfo", and -1 there means no hit. A cancel
            // passes -1 to the page view.
            case REQUEST_SEARCH:
                if (resultCode == RESULT_OK) {
                    int resultIndex = data.getIntExtra("searchinfo", -1);
                    if (resultIndex != -1) {
                        this.pageView.highlightSearchHit(resultIndex);
                        return;
                    }
                    return;
                }
                if (resultCode == RESULT_CANCELED) {
                    this.pageView.highlightSearchHit(-1);
                    return;
                }
                return;
            // Only an OK result opens the page view's book-action dialog.
            case REQUEST_FREEREADING:
                if (resultCode == RESULT_OK) {
                    this.pageView.showBookActionDialog(true);
                }
                return;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles toolbar buttons and the buttons of whichever popup menuPopup holds now; the
        // search ids expect the search popup to be open.
        switch (v.getId()) {
            case R.id.book_back_btn:
                finish();
                return;
            case R.id.book_toc_btn:
                Bundle bundle = new Bundle();
                bundle.putString("bookid", BookModel.getInstance().getBookId());
                bundle.putString("chapterid", this.pageView.getChapterId());
                bundle.putParcelable("extra_subscribe", this.subscribe);
                ActivityStack.getInstance().startActivityForResult(BookTocActivity.class, REQUEST_TOC, bundle);
                return;
            // Builds a minimal entry holding only the book id and title, adds it, and shows a
            // loading popup over the page view.
            case R.id.book_add_btn:
                AtomEntry atomEntry = new AtomEntry();
                atomEntry.setId(BookModel.getInstance().getBookId());
                atomEntry.setTitle(BookModel.getInstance().getBookTitle());
                // The return value is kept in addedBookId.
                this.addedBookId = SubscribeManager.getInstance().addBook(atomEntry);
                LoadingPopup.getInstance().show(this.pageView);
                return;
            case R.id.book_mark_yes_btn:
                // The marked icon stays when deleteBookmark returns false, so a failed delete
                // leaves the icon unchanged.
                boolean display = true;
                if (this.pageView.deleteBookmark()) {
                    display = false;
                }
                updateBookmarkIcon(display);
                return;
            case R.id.book_mark_no_btn:
                updateBookmarkIcon(this.pageView.addBookmark());
                return;
            case R.id.book_setting_btn:
                showSettingMenu();
                return;
            case R.id.book_search_btn:
                showSearchMenu();
                return;
            case R.id.turnpage_curl_btn:
                setTurnMode(3);
                return;
            case R.id.turnpage_shift_btn:
                setTurnMode(1);
                return;
            // These ids map to font sizes in reverse order: large 0, big 1, normal 2, small 3, the
            // same order showSettingMenu uses to check a button.
            case R.id.big:
                setFontSize(1);
                return;
            case R.id.large:
                setFontSize(0);
                return;
            case R.id.normal:
                setFontSize(2);
                return;
            case R.id.small:
                setFontSize(3);
                return;
            case R.id.search_delete_btn:
                EditText et = (EditText) this.menuPopup.findCustomViewById(R.id.search_edit);
                et.getText().clear();
                return;
            case R.id.search_local_btn:
                doLocalSearch();
                return;
            case R.id.search_network_btn:
                doNetworkSearch();
                return;
            default:
                return;
        }
    }

    /**
     * The same branch picks edge visibility as updateEdgeBackground, but here both edges are set,
     * so turning back to landscape shows the left edge again. The toolbar is laid out and the page
     * theme is applied for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(TAG, "onConfigurationChanged");
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            ((ImageView) findViewById(R.id.book_edge_left)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.book_edge_right)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) findViewById(R.id.book_edge_left)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.book_edge_right)).setVisibility(View.VISIBLE);
        }
        layoutToolBar();
        this.pageView.applyPageTheme(getResources().getConfiguration().orientation);
    }

    /**
     * The order matters: the subscription comes first, the book-id check comes before any view
     * work, and the views are looked up before layoutToolBar, because it uses markYesTip.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state wins over the intent, so a restored activity keeps the subscription saved
        // in onSaveInstanceState.
        if (savedInstanceState != null) {
            this.subscribe = (Subscribe) savedInstanceState.getParcelable("extra_subscribe");
        } else {
            this.subscribe = (Subscribe) getIntent().getParcelableExtra("extra_subscribe");
        }
        // The subscription is cached even when the book id check below then ends the activity.
        BookTocActivity.saveSubscribeToCache(this.subscribe);
        Logger.debug(TAG, "onCreate book id = " + BookModel.getInstance().getBookId() + " book path = " + BookModel.getInstance().getBookPath());
        // Without a book id there is nothing to read. The activity finishes before the
        // static instance is set or any view is created.
        if (BookModel.getInstance().getBookId() == null) {
            finish();
            return;
        }
        instance = this;
        Intent it = getIntent();
        if (it != null) {
            // A "chapter" extra sets the start location before the page view exists; paragraph and
            // word default to 0.
            String nodeId = it.getStringExtra("chapter");
            int paragraph = it.getIntExtra("paragraph", 0);
            int x = it.getIntExtra("word", 0);
            if (nodeId != null) {
                BookModel.getInstance().setLocation(nodeId, paragraph, x);
            }
        }
        // The inflated layout is wrapped in a PopupWindowHelpLayout, and that wrapper becomes the
        // content view.
        View v = getLayoutInflater().inflate(R.layout.read_book, null);
        PopupWindowHelpLayout layout = new PopupWindowHelpLayout(this);
        layout.addView(v);
        setContentView(layout);
        this.pageView = (BookPageView) findViewById(R.id.book_page_view);
        this.pageView.setSubscribe(this.subscribe);
        this.toolBar = (RelativeLayout) findViewById(R.id.book_tool_bar);
        // Must be set before layoutToolBar, which changes this view's layout params.
        this.markYesTip = (ImageView) findViewById(R.id.book_mark_yes_tip);
        layoutToolBar();
        applyScreenOnSetting();
        updateEdgeBackground();
        bindClickListeners();
        bindSeekBar();
        // Paired with the unregister call in onDestroy.
        SubscribeManager.getInstance().registerListener(this.bookListener);
        // The last open time is recorded only when BookModel reports the first list.
        if (BookModel.getInstance().isUseFirstList()) {
            SubscribeDao.updateLastOpenTime(this, this.subscribe);
        }
    }

    /**
     * Dismisses a showing popup, releases the page view, clears the static instance, resets the
     * shared BookModel and unregisters the listener. Because the model is reset here, a later
     * activity starts from a clean book.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
        if (this.pageView != null) {
            this.pageView.releasePageView();
        }
        instance = null;
        BookModel.getInstance().reset();
        SubscribeManager.getInstance().unregisterListener(this.bookListener);
        System.gc();
    }

    /**
     * The position is checked against searchResults before it is passed to the page view as a hit
     * index.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (this.searchResults != null && this.searchResults.size() > position) {
            this.pageView.highlightSearchHit(position);
        }
    }

    /**
     * Key code 82 is the menu key and always toggles the toolbar. Key code 4 is the back key and
     * is consumed only when the page view had a menu to close; every other case goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        if (keyCode == 82) {
            toggleToolBar();
        } else if (keyCode != 4 || !this.pageView.dismissMenus()) {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * setIntent keeps getIntent current. A new "chapter" extra moves the open book with smooth set
     * to true, and the view is not rebuilt.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "onNewIntent");
        setIntent(intent);
        if (intent != null) {
            String nodeId = intent.getStringExtra("chapter");
            int paragraph = intent.getIntExtra("paragraph", 0);
            int word = intent.getIntExtra("word", 0);
            if (nodeId != null) {
                this.pageView.setChapterPosition(nodeId, paragraph, word, true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(TAG, "onResume");
    }

    /**
     * Stores the subscription under the key that onCreate reads first on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("extra_subscribe", this.subscribe);
        super.onSaveInstanceState(outState);
    }

    /**
     * The book is closed on every stop; this class does not reopen it when the activity starts
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(TAG, "onStop");
        this.pageView.closeBook();
    }
}
