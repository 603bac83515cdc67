/*
 * Shows an account binding form inside a FrameLayout supplied by the caller when the current user
 * has no linked account of the requested feed type. showIfNeeded maps the FeedType to a bind code,
 * checks the account store, and if no account is found builds a view and calls startBind.
 * startBind inflates a layout into the container and wires the inputs to watchers, focus listeners
 * and this click handler. onClick passes a bind tap to submitLogin, which sends the credentials to
 * PrisLoginManager with loginCallback. hideBindView and onBack empty the container and hide it.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.transaction.RequestManager;
import com.netease.auth.pris.PrisLoginManager;
import com.netease.note.core.MessageCallback;
import com.netease.pris.atom.FeedType;
import com.netease.pris.hd.R;
import com.netease.pris.storage.WeiboAccountStore;
import com.netease.pris.util.Utils;

public class YoudaoBindView extends AccountBindBase implements View.OnClickListener {
    private static final String TAG = "AppendRessForRSSYoudao";

    /**
     * Root of the inflated form; it is null until startBind or showYoudaoView inflates a layout,
     * and initViews looks up every widget through it.
     */
    private View bindView;
    
    /**
     * Bind and cancel start disabled in initViews; turning them back on is left to the attached
     * listeners.
     */
    Button bindButton, cancelButton;
    
    EditText nameInput, passwordInput;
    
    ImageView nameClearButton, passwordClearButton ;
    
    
    private InputMethodManager inputMethodManager;
    
    /**
     * Receives the login outcome; submitLogin passes it to PrisLoginManager.
     */
    private MessageCallback loginCallback = new WeiboBindCallback(this);

    /**
     * The listener objects are created at construction with this view as their owner, but they are
     * attached to the inputs only in initViews.
     */
    private TextWatcher passwordWatcher = new BindTextWatcher(this);

    View.OnFocusChangeListener nameFocusListener = new ClearButtonFocusListener(this);

    View.OnFocusChangeListener passwordFocusListener = new LoginNameFocusListener(this);
    
    private TextWatcher nameWatcher = new LoginTextWatcher(this);

    private FrameLayout container;
    
    private LayoutInflater inflater;

    /**
     * Constructing shows nothing; startBind must be called to inflate the form and attach it to
     * the container.
     */
    public YoudaoBindView(Context context, FrameLayout container, int bindType) {
        super(context);
        this.container = container;
        // Reads the inherited context field instead of the parameter, so it comes after
        // super(context).
        this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.bindType = bindType;
    }
    
    /**
     * Returns true when the form was shown, and false when the feed type has no form or the user
     * already has an account of that type.
     */
    public static boolean showIfNeeded(Context context, FeedType type, FrameLayout container) {
        int bindType;
        // The account check uses the current user account, or the default if none is set.
        String user = RequestManager.getInstance().getUserAccountOrDefault();
        // Bind type codes understood by the account store
        switch (type) {
            case GoogleReader:
                bindType = WeiboAccount.GOOGLE_READER_TYPE_CODE;
                break;
            case NetEaseMblog:
                bindType = 1;
                break;
            case SinaMblog:
                bindType = 3;
                break;
            case YoudaoReader:
                bindType = WeiboAccount.YOUDAO_READER_TYPE_CODE;
                break;
            // Any other feed type has no bind form, so nothing is shown.
            default:
                return false;
        }
        // For example, a SinaMblog feed with no stored account of code 3 builds a view, shows it
        // and returns true; if such an account is stored, it returns false and the UI does not
        // change.
        boolean hasAccount = WeiboAccountStore.hasAccountOfType(context, user, bindType);
        if (!hasAccount) {
            YoudaoBindView view = new YoudaoBindView(context, container, bindType);
            view.startBind();
            return true;
        }
        return false;
    }

    /**
     * Null or empty input returns false before Utils.isEmail is reached.
     */
    boolean isEmailValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return Utils.isEmail(url);
    }
    
    /**
     * Any non-empty password is accepted; no length or character rule is applied.
     */
    boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        return true;
    }
    
    /**
     * Requires bindView to be inflated and attached first, because every widget is found through
     * it.
     */
    private void initViews() {
        nameInput = (EditText)this.bindView.findViewById(R.id.ui_login_name);
        passwordInput = (EditText)this.bindView.findViewById(R.id.ui_login_password);
        bindButton = (Button)this.bindView.findViewById(R.id.bind_btn);
        cancelButton = (Button)this.bindView.findViewById(R.id.cancel_btn);
        // The cancel button is hidden in this form, so only the bind button is shown.
        cancelButton.setVisibility(View.GONE);
        nameClearButton = (ImageView)bindView.findViewById(R.id.name_button_delete);
        passwordClearButton = (ImageView)bindView.findViewById(R.id.pw_button_delete);
        
        nameInput.addTextChangedListener(nameWatcher);
        nameInput.setOnFocusChangeListener(nameFocusListener);
        passwordInput.addTextChangedListener(passwordWatcher);
        passwordInput.setOnFocusChangeListener(passwordFocusListener);
        
        bindButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        nameClearButton.setOnClickListener(this);
        passwordClearButton.setOnClickListener(this);
        
        // Both buttons start disabled because both inputs start empty.
        bindButton.setClickable(false);
        bindButton.setEnabled(false);
        cancelButton.setClickable(false);
        cancelButton.setEnabled(false);
        
        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requesting focus lets the name field's focus listener run once for the initial empty
        // state.
        nameInput.requestFocus();
    }
    
    private void submitLogin() {
        // An empty field shows a toast and sends no request.
        if (this.nameInput.length() <= 0 || this.passwordInput.length() <= 0) {
            ToastUtil.showToast(context, "Input Name or Password");
            return;
        }
        String username = this.nameInput.getEditableText().toString();
        String password = this.passwordInput.getEditableText().toString();
        PrisLoginManager.getInstance()
                .login(username, password, loginCallback);
    }
    
    /**
     * Only the Google Reader type clears focus and dismisses the keyboard before the container is
     * emptied; other types only remove the views.
     */
    protected void hideBindView() {
        Log.v(TAG, "onBindWeibo");
        if (bindType == WeiboAccount.GOOGLE_READER_TYPE_CODE) {
            if (this.inputMethodManager != null) {
                this.nameInput.clearFocus();
                this.passwordInput.clearFocus();
                this.inputMethodManager.hideSoftInputFromWindow(this.nameInput.getWindowToken(), 0);
                this.inputMethodManager.hideSoftInputFromWindow(this.passwordInput.getWindowToken(), 0);
            }
        }
        // Removing the views detaches bindView, and GONE keeps the empty container from taking
        // layout space.
        this.container.removeAllViews();
        this.container.setVisibility(View.GONE);
    }
    
    public void onClearNameClick(View v) {
        // The null check covers calls made before initViews has assigned the field.
        if (this.nameInput != null) {
            nameInput.setText("");
        }
    }
    
    @Override
    protected void onBack() {
        Log.v(TAG, "onClickBack");
        this.container.removeAllViews();
        this.container.setVisibility(View.GONE);
    }
    
    public void onClearPasswordClick(View v) {
        if (this.passwordInput != null) {
            passwordInput.setText("");
        }
    }
    
    public void startBind() {
        // -2 is the Google Reader binding, which uses the shared bind layout
        if (bindType == WeiboAccount.GOOGLE_READER_TYPE_CODE) {
            // The Google Reader branch uses the shared base layout; all other codes use the reader
            // layout in showYoudaoView.
            bindView = inflater.inflate(R.layout.append_feeds_bind_base_layout, null);
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            this.container.addView(bindView);
            initViews(container);
            startBindType(bindType);
        } else {
            showYoudaoView();
        }
    }
    
    /**
     * Replaces the container's contents with the reader bind layout and then wires it; initViews
     * must follow inflation because it searches bindView.
     */
    public void showYoudaoView(){
        bindView = inflater.inflate(R.layout.youdao_reader_binder_layout, null);
        // Making the container visible undoes the GONE set by hideBindView or onBack, so the form
        // can be shown again.
        container.setVisibility(View.VISIBLE);
        container.removeAllViews();
        this.container.addView(bindView);
        initViews();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.name_button_delete:
                onClearNameClick(view);
                break;
            case R.id.pw_button_delete:
                onClearPasswordClick(view);
                break;
            case R.id.bind_btn:
                submitLogin();
                break;
            case R.id.cancel_btn:
                hideBindView();
                break;
            default:
                break;
        }
    }
}
