/*
 * On click, asks for confirmation before unbinding the owner's account, with the positive button
 * wired to UnbindConfirmListener and the negative one to UnbindCancelListener.
 */
package com.netease.pris.hd.view;

import android.app.AlertDialog;
import android.view.View;

import com.netease.pris.hd.R;

final class UnbindDialogClickListener implements View.OnClickListener {
    final AccountRetweetWbItemView owner;

    UnbindDialogClickListener(AccountRetweetWbItemView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int message = R.string.unbound_dlg_message_text;
        // An account whose count is -1 gets a different message text.
        if (this.owner.weiboAccount.count == -1) {
            message = R.string.unbound_youdao_message_text;
        }

        // The dialog appears only when the account's hidden flag is set; otherwise the click does
        // nothing.
        if (this.owner.weiboAccount.hidden) {
            AlertDialog dialog = new AlertDialog.Builder(this.owner.getContext())
                    .setIcon(R.drawable.ic_dialog_choose)
                    .setTitle(R.string.unbound_dlg_title_text).setMessage(message)
                    .setPositiveButton(R.string.unbound_dlg_positive_btn_text,
                            new UnbindConfirmListener(this))
                    .setNegativeButton(R.string.unbound_dlg_negative_btn_text,
                            new UnbindCancelListener(this)).create();
            dialog.show();
        }
    }
}
