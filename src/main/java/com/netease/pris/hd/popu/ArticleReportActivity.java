/*
 * Popup activity for reporting an article. The user picks one of three radio reasons, optionally
 * adds text, and ReportClickListener submits the report. reportListener is registered with
 * SubscribeManager for the activity's lifetime. A back press always asks for confirmation before
 * leaving.
 */
package com.netease.pris.hd.popu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.ArticleContentActivity;
import com.netease.pris.hd.activity.ActivityStack;
import com.netease.pris.hd.activity.BaseActivity;
import com.netease.pris.hd.view.ArticleContentView;

import java.util.LinkedList;

public class ArticleReportActivity extends BaseActivity {
    TextView cancelView;

    TextView reportView;

    RadioButton noNutriBox;

    RadioButton illegalBox;

    RadioButton noGoodBox;

    EditText reportContent;

    /**
     * Stays -1 until a report request is made elsewhere with this activity.
     */
    int reportId = -1;

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.cancel);
        reportView = (TextView) findViewById(R.id.report);
        noNutriBox = (RadioButton) findViewById(R.id.no_nutri);
        illegalBox = (RadioButton) findViewById(R.id.illegal);
        noGoodBox = (RadioButton) findViewById(R.id.no_good);
        reportContent = (EditText) findViewById(R.id.report_content);

    }

    private void bindListeners() {
        cancelView.setOnClickListener(clickListener);
        reportView.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new ReportClickListener(this);

    /**
     * Assumes the activity just below this one on ActivityStack is an ArticleContentActivity
     * showing an ArticleContentView. Any other activity or view makes the casts throw
     * ClassCastException.
     */
    final LinkedList getArticleItems() {
        return ((ArticleContentView) ((ArticleContentActivity) ActivityStack.getInstance()
                .getSecondTop()).getCurrentView()).getComments();
    }

    /**
     * Checks the boxes in a fixed order and returns the first checked reason. It returns null when
     * none is checked.
     */
    final String getReportReason() {
        String message = null;
        if (noNutriBox.isChecked()) {
            message = this.getString(R.string.nonutr_content);
        } else if (illegalBox.isChecked()) {
            message = this.getString(R.string.illegal_content);
        } else if (noGoodBox.isChecked()) {
            message = this.getString(R.string.bad_content);
        }
        return message;
    }

    PrisCallback reportListener = new ReportCallback(this);

    /**
     * Yes is handled by ReportDismissListener and No by ReportCancelListener. The dialog can also
     * be cancelled with back.
     */
    final Dialog createExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.no_net_notes);
        builder.setMessage(getString(R.string.report_un_submitted));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.yes), new ReportDismissListener(this));
        builder.setNegativeButton(getString(R.string.no), new ReportCancelListener(this));
        return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.article_report);
        // register listener
        SubscribeManager.getInstance().addListener(reportListener);
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters, then calls onSecondaryEvent once and clears the field. The null check
        // guards against a second onDestroy.
        SubscribeManager.getInstance().removeListener(reportListener);
        if (reportListener != null) {
            reportListener.onSecondaryEvent();
            reportListener = null;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Unlike the comment screen, back always shows the dialog, even when nothing has
                // been entered.
                createExitDialog().show();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
