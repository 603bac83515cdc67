/*
 * Builds a login form inside a popup window and runs it. The constructor inflates the layout,
 * wires every button, link and text field back to this one object, sizes the popup, and registers
 * a result callback with SubscribeManager. Tapping login checks the typed account and password. If
 * they pass, it shows a progress dialog and starts a login request whose id is kept in requestId.
 * Text and focus events toggle the small clear buttons beside each field, and cancel unregisters
 * the callback and dismisses the popup.
 */
package com.netease.pris.hd.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.hd.R;
import com.netease.pris.hd.widget.CustomPopupWindow;
import com.netease.pris.util.Utils;

/**
 * One instance serves as the text watcher, click listener and focus listener for every widget of
 * the form, so each handler tells widgets apart by view id or by which field has focus.
 */
public class AccountLoginView implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener
{
    Button loginButton;
    Button cancelButton;
    TextView forgetPasswordLink;
    TextView registerLink;
    Button clearAccountButton;
    Button clearPasswordButton;
    EditText accountEdit;
    EditText passwordEdit;
    public View rootView;
    LayoutInflater inflater;
    public CustomPopupWindow dialog;
    Context context;
    private boolean loginPending = false;
    ProgressDialog progressDialog;
    int retryCount = 0;
    /**
     * Id returned by the most recent SubscribeManager.login call; each new attempt overwrites it.
     */
    int requestId = 0;
    /**
     * Registered with SubscribeManager at the end of the constructor and removed only on the
     * cancel path of onClick.
     */
    PrisCallback callback = new OperationResultCallback(this);

    public AccountLoginView(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated with no parent because the view becomes the popup's content rather than part of
        // an existing hierarchy.
        rootView = inflater.inflate(R.layout.account_ret_login, null);
        loginButton = (Button) rootView.findViewById(R.id.login);
        cancelButton = (Button) rootView.findViewById(R.id.cancel);
        forgetPasswordLink = (TextView) rootView
                .findViewById(R.id.link_login_forgetpass);
        registerLink = (TextView) rootView.findViewById(R.id.link_login_register);
        clearAccountButton = (Button) rootView.findViewById(R.id.login_delete);
        clearPasswordButton = (Button) rootView.findViewById(R.id.login_ps_delete);
        accountEdit = (EditText) rootView.findViewById(R.id.login_account_edit);
        passwordEdit = (EditText) rootView.findViewById(R.id.login_password_edit);
        accountEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        accountEdit.setOnFocusChangeListener(this);
        passwordEdit.setOnFocusChangeListener(this);
        forgetPasswordLink.setOnClickListener(this);
        registerLink.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        clearAccountButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);

        // The popup's width and height come from dimension resources; getDimension gives pixels,
        // which are truncated to int.
        int dw = (int) context.getResources().getDimension(
                R.dimen.article_retweet_dialog_width);
        int dh = (int) context.getResources().getDimension(
                R.dimen.article_retweet_dialog_height);
        dialog = new CustomPopupWindow(
                rootView, dw, dh, true);
        dialog.setAnimationStyle(R.style.downtoupAnimation);
        dialog.setFocusable(true);

        retryCount = 0;
        SubscribeManager.getInstance().addCallback(callback);
    }

    private void login()
    {
        String account = accountEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Whitespace-only input counts as empty, but the untrimmed account string is what the
        // format check sees and what gets sent.
        if (account.trim().length() == 0 || password.trim().length() == 0)
        {
            ToastUtil.showToast(context, R.string.input_account_and_password);
        }
        else if (!Utils.isEmail(account) && !Utils.isPhoneNumber(account))
        {
            // An account that neither Utils.isEmail nor Utils.isPhoneNumber accepts stops here
            // with a format toast, and no request is made.
            ToastUtil.showToast(context,R.string.input_right_format_account);
        }
        else
        {
            // The progress dialog is indeterminate and cancelable, and it appears before the
            // request is started.
            progressDialog = ProgressDialog.show(context, null, context
                    .getString(R.string.logining_now_please_wait), true, true);
            requestId = SubscribeManager.getInstance().login(account, password, 0);
        }
    }

    public void setDialog(CustomPopupWindow dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        // Ids not listed in this switch fall through and do nothing.
        switch (v.getId())
        {
            case R.id.login:
                login();
                break;
            case R.id.cancel:
                if (dialog != null)
                {
                    // The callback is removed before the popup is dismissed, so later login
                    // results no longer reach it; when dialog is null, neither step happens.
                    SubscribeManager.getInstance().removeCallback(callback);
                    dialog.dismiss();
                }
                break;
            case R.id.login_ps_delete:
                // Clearing the text fires onTextChanged, which hides this clear button if the
                // password field has focus.
                passwordEdit.setText("");
                break;
            case R.id.login_delete:
                accountEdit.setText("");
                break;
            case R.id.link_login_register:
            {
                // Same ACTION_VIEW approach as the forgotten-password link below; only the address
                // differs.
                Uri uri = Uri
                        .parse("http://reg.accounts.example/reg/regClient.jsp?product=easyread");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                break;
            }
            case R.id.link_login_forgetpass:
            {
                Uri uri = Uri
                        .parse("http://reg.accounts.example/getpasswd/RetakePassword.jsp");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The shared watcher gets no reference to the edited field, so focus decides which clear
        // button to update. Text changed in an unfocused field, for example by setText, changes
        // neither button.
        if (accountEdit.isFocused())
        {
            if (accountEdit.getEditableText().length() > 0)
            {
                clearAccountButton.setVisibility(View.VISIBLE);
            }
            else
            {
                clearAccountButton.setVisibility(View.GONE);
            }
        }
        else if (passwordEdit.isFocused())
        {
            if (passwordEdit.getEditableText().length() > 0)
            {
                clearPasswordButton.setVisibility(View.VISIBLE);
            }
            else
            {
                clearPasswordButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Gaining focus shows that field's clear button only when the field already holds text;
        // losing focus hides both buttons.
        if (hasFocus)
        {
            if (v.getId() == R.id.login_account_edit)
            {
                if (accountEdit.getEditableText().length() > 0)
                {
                    clearAccountButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    clearAccountButton.setVisibility(View.GONE);
                }
            }
            else
            {
                if (passwordEdit.getEditableText().length() > 0)
                {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            clearPasswordButton.setVisibility(View.GONE);
            clearAccountButton.setVisibility(View.GONE);
        }
    }
}
