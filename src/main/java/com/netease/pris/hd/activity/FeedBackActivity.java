/*
 * Lets the user pick a feedback category, type a message and an optional contact, and send it
 * through SubscribeManager. restoreState inflates the feedback layout, checks the radio button for
 * the current type, and fills the contact field for non-guest users. Radio changes update
 * problemType, which submitFeedback turns into text in the message title. The commit button sends;
 * the cancel button either closes the screen or, when text was entered, asks first. The result
 * callback is registered with SubscribeManager when sending and removed in onDestroy.
 */
package com.netease.pris.hd.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.activity.util.ToastUtil;
import com.netease.pris.transaction.RequestManager;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.hd.R;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.util.Utils;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * Feedback categories 1 to 4. getRadioIdForType and getTypeText map each one to its radio
     * button and title text, and onCheckedChanged maps back.
     */
    private final int TYPE_PROBLEM = 1;

    private final int TYPE_SUGGESTION = 2;

    private final int TYPE_BUG = 3;

    private final int TYPE_PRAISE = 4;

    /**
     * Defaults to the problem category, which is the button checked when the screen opens.
     */
    private int problemType = TYPE_PROBLEM;

    private final String PROBLEM_TYPE_KEY = "problem_type";

    private EditText contentEdit;

    private EditText emailEdit;

    private TextView emailLabel;

    private RadioGroup radioGroup;

    Button commitButton;

    Button cancelButton;

    ProgressDialog progressDialog;

    /**
     * Created with this activity and added to SubscribeManager on each send; onDestroy removes it
     * and calls its onSecondaryEvent.
     */
    PrisCallback feedbackCallback = new FeedBackResultCallback(this);

    private int getRadioIdForType(int type)
    {
        // Stays 0 for any type outside 1 to 4.
        int id = 0;
        switch (type)
        {
        case TYPE_PROBLEM:
            id = R.id.fp_problem;
            break;
        case TYPE_SUGGESTION:
            id = R.id.fp_suggestion;
            break;
        case TYPE_BUG:
            id = R.id.fp_bug;
            break;
        case TYPE_PRAISE:
            id = R.id.fp_praise;
            break;
        }
        return id;
    }

    private void submitFeedback()
    {
        String content = contentEdit.getEditableText().toString();
        // Only a truly empty message is rejected; whitespace-only text passes this check and is
        // handled below.
        if (TextUtils.isEmpty(content))
        {
            ToastUtil.showToast(FeedBackActivity.this, R.string.feedback_please_write_content);
        }
        else
        {
            // Indeterminate progress dialog that the user can cancel; the result callback is added
            // right after it is shown.
            progressDialog = ProgressDialog.show(FeedBackActivity.this, null, getString(R.string.feedback_waiting_dialog_content_text), true, true);
            SubscribeManager.getInstance().addCallback(feedbackCallback);

            String contact = emailEdit.getText().toString();
            String userEmail = "";
            if (null != contact && contact.trim().length() != 0)
            {
                userEmail = contact;
                if (content.trim().length() == 0)
                {
                    content = getString(R.string.contact_way, contact);
                }
                else
                {
                    content += "  " + getString(R.string.contact_way, contact);
                }
            }
            else
            {
                // A blank contact sends under RequestBuilder's anonymous name and leaves the
                // content unchanged.
                userEmail = RequestBuilder.ANONYMOUS_NAME;
            }
            // The title is the feedback_title text filled with the short version name, then a
            // space, then the category text for problemType.
            String title = getString(R.string.feedback_title, Utils.getShortVersionName(this)) + " " + getTypeText(problemType);

            SubscribeManager.getInstance().sendFeedback(title, content, userEmail, true);
        }

    }

    private String getTypeText(int type)
    {
        int id = 0;
        switch (type)
        {
        case TYPE_PROBLEM:
            id = R.string.feedback_type_present_problem_text;
            break;
        case TYPE_SUGGESTION:
            id = R.string.feedback_type_present_suggestion_text;
            break;
        case TYPE_BUG:
            id = R.string.feedback_type_present_bug_text;
            break;
        case TYPE_PRAISE:
            id = R.string.feedback_type_present_appreciate_text;
            break;
        }

        return getString(id);

    }
    
    @Override
    public void restoreState(Bundle savedInstanceState)
    {
        super.restoreState(savedInstanceState);
        setContentView(R.layout.feedback);

        radioGroup = (RadioGroup) findViewById(R.id.fp_radioGroup);
        contentEdit = (EditText) findViewById(R.id.fp_context);
        emailEdit = (EditText) findViewById(R.id.fp_email_et);
        emailLabel = (TextView) findViewById(R.id.fp_email_tv);

        commitButton = (Button) findViewById(R.id.btn_fp_commit);
        cancelButton = (Button) findViewById(R.id.btn_fb_cancel);
        commitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        // The listener is already attached, so checking the button fires onCheckedChanged, which
        // sets problemType to the value it already has.
        radioGroup.check(getRadioIdForType(problemType));

        // Guests get an empty contact field. Other users get the value from
        // getUserAccountOrDefault prefilled, which becomes the sender on submit unless edited.
        if (!RequestManager.getInstance().isGuest())
        {
            String email = RequestManager.getInstance().getUserAccountOrDefault();
            emailEdit.setText(email);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Ids other than the four category buttons leave problemType unchanged.
        switch (checkedId)
        {
        case R.id.fp_problem:
            problemType = TYPE_PROBLEM;
            break;
        case R.id.fp_suggestion:
            problemType = TYPE_SUGGESTION;
            break;
        case R.id.fp_bug:
            problemType = TYPE_BUG;
            break;
        case R.id.fp_praise:
            problemType = TYPE_PRAISE;
            break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_fb_cancel:
            // Trimmed text decides the path. A non-blank message opens a confirmation dialog whose
            // buttons get the dismiss and cancel listeners; a blank one closes the top activity at
            // once.
            if (!contentEdit.getText().toString().trim().equals(""))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.no_net_notes));
                builder.setMessage(getResources().getString(R.string.feedback_un_submitted));
                builder.setNegativeButton(getResources().getString(R.string.cancle), new FeedBackDismissListener(this));
                builder.setPositiveButton(getResources().getString(R.string.sure), new FeedBackCancelListener(this));
                builder.show();
            }
            else
            {
                ActivityStack.getInstance().finishTop();
            }
            break;
        case R.id.btn_fp_commit:
            submitFeedback();
            break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The callback is removed from SubscribeManager first, then notified through
        // onSecondaryEvent and dropped; listeners are detached and views released afterwards.
        SubscribeManager.getInstance().removeCallback(feedbackCallback);

        if (feedbackCallback != null)
        {
            feedbackCallback.onSecondaryEvent();
            feedbackCallback = null;
        }

        if (radioGroup != null)
        {
            radioGroup.setOnCheckedChangeListener(null);
            radioGroup = null;
        }

        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(null);
            cancelButton = null;
        }

        if (commitButton != null)
        {
            commitButton.setOnClickListener(null);
            commitButton = null;
        }

        emailEdit = null;

        contentEdit = null;

        System.gc();
    }

}
