/*
 * When the field gains focus, the password clear button is shown only if the field has text. Bind
 * and cancel are enabled together only when the name passes isEmailValid and the password passes
 * isValidPassword. A toast appears each time the name fails isEmailValid. Losing focus only hides
 * the password clear button and leaves both buttons as they were.
 */
package com.netease.pris.hd.view;

import android.view.View;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.hd.R;

final class LoginNameFocusListener implements View.OnFocusChangeListener {
    final YoudaoBindView owner;

    LoginNameFocusListener(YoudaoBindView owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            owner.passwordClearButton.setVisibility(View.GONE);
        } else if (v instanceof TextView) {
            if (((TextView)v).getEditableText().length() > 0) {
                owner.passwordClearButton.setVisibility(View.VISIBLE);
            } else {
                owner.passwordClearButton.setVisibility(View.GONE);
            }
            // LoginTextWatcher runs the same check after each edit, so button state is recomputed
            // both when typing and when focus arrives.
            if (owner.isEmailValid(owner.nameInput.getEditableText().toString())
                    && owner.isValidPassword(owner.passwordInput.getEditableText().toString())) {
                owner.bindButton.setClickable(true);
                owner.bindButton.setEnabled(true);
                owner.cancelButton.setClickable(true);
                owner.cancelButton.setEnabled(true);
            } else {
                owner.bindButton.setClickable(false);
                owner.bindButton.setEnabled(false);
                owner.cancelButton.setClickable(false);
                owner.cancelButton.setEnabled(false);
            }
            //判断是否符合验证要求
            if (!owner.isEmailValid(owner.nameInput.getEditableText().toString())) {
                ToastUtil.showToast(owner.context, R.string.login_name_invalid);
            }
        }
    }
}
