/*
 * Presents a name-and-password form that binds an account through PrisLoginManager and reports the
 * result to bindCallback. bind() stores the pager page and the InfoCustomView to refresh, then
 * pushes a header with a back button. onClick() routes clicks by view id to clearing a field,
 * submitting or cancelling. Text watchers and focus listeners are built around this view.
 * Horizontal padding is recomputed from screen size and orientation on inflate and on every size
 * change.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.framework.InfoCustomView;
import com.netease.framework.ui.view.ViewpagerBaseView;
import com.netease.framework.ui.viewpager.BasePage;
import com.netease.pris.hd.R;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.util.PhoneUtil;
import com.netease.pris.util.ResourceUtils;
import com.netease.pris.util.StringUtils;
import com.netease.pris.util.Utils;
import com.netease.auth.pris.PrisLoginManager;
import com.netease.note.core.MessageCallback;

public class InfoCustomBindYoudaoView extends ViewpagerBaseView implements View.OnClickListener {
    public static final boolean DEBUG = true;
    public static final String TAG = InfoCustomBindYoudaoView.class.getSimpleName();
    private InfoCustomView customView;

    private LayoutInflater inflater;
    private InputMethodManager inputMethodManager;

    EditText nameInput;
    EditText passwordInput;
    Button bindButton;
    Button cancelButton;

    ImageView nameDeleteButton;
    ImageView passwordDeleteButton;
    /**
     * Starts at 20 px but is replaced by the computed value in onFinishInflate().
     */
    int padding = 20;

    private MessageCallback bindCallback = new BindLoginCallback(this);

    private TextWatcher passwordWatcher = new BindPasswordTextWatcher(this);
    OnFocusChangeListener nameFocusListener = new BindNameFocusListener(this);
    OnFocusChangeListener passwordFocusListener = new BindPasswordFocusListener(this);

    private TextWatcher nameWatcher = new BindNameTextWatcher(this);

    public InfoCustomBindYoudaoView(Context context) {
        this(context, null);
    }

    public InfoCustomBindYoudaoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.inputMethodManager = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * True only for a non-empty string that Utils.isEmail accepts.
     */
    boolean isValidAccount(String account) {
        if (!TextUtils.isEmpty(account) && Utils.isEmail(account)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for any non-empty input; its content is not checked further.
     */
    boolean isPasswordValid(String account) {

        if (!TextUtils.isEmpty(account)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Needs context, customView and pagerData; bind() must set the last two before this header can
     * be built.
     */
    private void setupTitleBar() {
        if (this.context == null || this.customView == null || this.pagerData == null)
            return;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceUtils.getLayoutId(context, "bookstore_hd_title"), null);
        View titleButtonLeft = ResourceUtils.findViewByName(this.context, "left", view);
        titleButtonLeft.setOnClickListener(new BindBackClickListener(this));

        TextView title1 = (TextView) ResourceUtils.findViewByName(this.context, "textView1", view);
        title1.setText(ResourceUtils.getStringId(context, "mall_left_title_for_infostore_text"));
        TextView title2 = (TextView) ResourceUtils.findViewByName(this.context, "textView2", view);
        title2.setText(ResourceUtils.getStringId(context, "info_custom_bind_youdao"));

        View buttonRight = ResourceUtils.findViewByName(this.context, "button2", view);
        buttonRight.setVisibility(View.INVISIBLE);// 不显示

        ResourceUtils.findViewByName(context, "view2", view).setVisibility(View.INVISIBLE);
        this.pagerData.getHost().setHeaderView(view);
        this.pagerData.pushView(view);
    }

    /**
     * length() counts the field's characters, so an empty name or password shows a toast and sends
     * no request. The result arrives later through bindCallback.
     */
    private void submitBind() {
        // 元素判空
        if (nameInput.length() <= 0 || passwordInput.length() <= 0) {
            ToastUtil.showToast(context, "Input Name or Password");
            return;
        }

        String name = nameInput.getEditableText().toString();
        String password = passwordInput.getEditableText().toString();
        PrisLoginManager.getInstance().login(name, password, bindCallback);

    }

    @Override
    public void onPageReset() {
        super.onPageReset();
    }

    public void clearName(View v) {
        if (nameInput != null) {
            nameInput.setText("");
        }
    }

    public void bind(BasePage pagerData, InfoCustomView customView) {
        this.pagerData = pagerData;
        this.customView = customView;
        setupTitleBar();
    }

    public void clearPassword(View v) {
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }

    /**
     * Same flow as the other bind page: pop this header, restore the one beneath, and remove the
     * view if it is visible.
     */
    @Override
    protected boolean onBackPressed() {
        boolean outValue;

        if (this.pagerData != null) {
            this.pagerData.popView();
            if (this.pagerData.getHost() != null) {
                this.pagerData.getHost().setHeaderView(this.pagerData.peekView());
            }
        }

        if (getVisibility() == View.VISIBLE) {
            ViewGroup vg = (ViewGroup) getParent();
            vg.removeView(this);
            outValue = true;
        } else {
            outValue = super.onBackPressed();
        }

        return outValue;
    }

    /**
     * Hides the keyboard for both fields before leaving. It then closes this page through
     * onBackPressed() and asks customView to refresh the entry for this account type.
     */
    protected void cancelBind() {
        Log.v(TAG, "onBindWeibo");

        if (inputMethodManager != null) {
            this.nameInput.clearFocus();
            this.passwordInput.clearFocus();
            IBinder token = this.nameInput.getWindowToken();
            this.inputMethodManager.hideSoftInputFromWindow(token, 0);
            token = this.passwordInput.getWindowToken();
            this.inputMethodManager.hideSoftInputFromWindow(token, 0);
        }

        onBackPressed();
        this.customView.freshViews(WeiboAccount.YOUDAO_READER_TYPE_CODE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.name_button_delete:
            clearName(v);
            break;
        case R.id.pw_button_delete:
            clearPassword(v);
            break;
        case R.id.bind_btn:
            submitBind();
            break;
        case R.id.cancel_btn:
            cancelBind();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.nameInput = (EditText) findViewById(R.id.ui_login_name);
        this.passwordInput = (EditText) findViewById(R.id.ui_login_password);
        this.bindButton = (Button) findViewById(R.id.bind_btn);
        this.cancelButton = (Button) findViewById(R.id.cancel_btn);
        // Cancel is hidden and both buttons start disabled and not clickable.
        this.cancelButton.setVisibility(GONE);
        this.nameDeleteButton = (ImageView) findViewById(R.id.name_button_delete);
        this.passwordDeleteButton = (ImageView) findViewById(R.id.pw_button_delete);
        this.nameInput.addTextChangedListener(nameWatcher);
        this.nameInput.setOnFocusChangeListener(nameFocusListener);
        this.passwordInput.addTextChangedListener(passwordWatcher);
        this.passwordInput.setOnFocusChangeListener(passwordFocusListener);
        this.bindButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.nameDeleteButton.setOnClickListener(this);
        this.passwordDeleteButton.setOnClickListener(this);
        this.bindButton.setClickable(false);
        this.bindButton.setEnabled(false);
        this.cancelButton.setClickable(false);
        this.cancelButton.setEnabled(false);
        int sw = PhoneUtil.getScreenWidth(context);
        Configuration config = context.getResources().getConfiguration();
        // Small and normal screens get a fixed 20 dp. Larger screens use a share of screen width:
        // 15% in landscape (1280 px gives 192 px) and 8% in portrait (800 px gives 64 px).
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            padding = StringUtils.dipToPx(context, 20.0F);
        } else {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                padding = (int) (sw * 0.15);
            } else {
                padding = (int) (sw * 0.08);
            }
        }

        setPadding(padding, 0, padding, 0);
        requestFocus();

    }

    /**
     * Repeats the padding rule because a rotation changes the width and the orientation. Then it
     * moves focus to the name field.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int sw = PhoneUtil.getScreenWidth(context);
        Configuration config = context.getResources().getConfiguration();
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            padding = StringUtils.dipToPx(context, 20.0F);
        } else {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                padding = (int) (sw * 0.15);
            } else {
                padding = (int) (sw * 0.08);
            }
        }
        setPadding(padding, 0, padding, 0);
        this.nameInput.requestFocus();
    }

}
