/*
 * Popup activity that shows a user's profile. onCreate registers userInfoListener and then
 * requests the user named in the EXTRA_NAME extra, storing the request id. When the matching
 * response arrives, UserInfoListener calls bindUserInfo, which fills the name, gender, avatar,
 * labels and introduction. The avatar is loaded asynchronously, and AvatarImageCallback writes the
 * result back into avatarBitmap and avatarView.
 */
package com.netease.pris.hd.popu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.PrisCallback;
import com.netease.pris.SubscribeManager;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.hd.R;
import com.netease.pris.hd.activity.BaseActivity;

public class ArticleUserInfoActivity extends BaseActivity{
    public static final String EXTRA_NAME = "extra_name";

    View contentView;

    private TextView cancelView;

    ImageView avatarView;

    private TextView nameView;

    private TextView genderView;

    private TextView descView;

    private TextView labelView;

    Bitmap avatarBitmap;

    /**
     * Id of the pending profile request. UserInfoListener ignores responses with any other id.
     */
    int requestId = -1;

    public static Bundle newArguments(final String name) {
        final Bundle args = new Bundle();
        args.putString(EXTRA_NAME, name);
        return args;
    }

    private void initViews() {
        cancelView = (TextView) findViewById(R.id.cancel);
        avatarView = (ImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        genderView = (TextView) findViewById(R.id.gender);
        descView = (TextView) findViewById(R.id.user_desc);
        labelView = (TextView) findViewById(R.id.user_label);
    }

    /**
     * A null profile leaves every view as it is. Each field is written only when its has* flag is
     * set, otherwise the layout's default text stays.
     */
    void bindUserInfo(UserInfo u) {
        if (u != null) {
            String name = u.getNickname();
            if (!TextUtils.isEmpty(name)) {
                nameView.setText(name);
            }

            if (u.hasGender()) {
                // Only the exact value "female" selects the woman label. Any other gender value
                // shows the man label.
                if (u.getGender().equals("female")) {
                    genderView.setText(R.string.aip_woman);
                } else {
                    genderView.setText(R.string.aip_man);
                }
            }

            if (u.hasIcon()) {
                String iconHref = u.getIconHref();
                // Shows the previously loaded avatar, or the placeholder, while the new load is in
                // progress.
                if (avatarBitmap != null) {
                    avatarView.setImageBitmap(avatarBitmap);
                } else {
                    avatarView.setImageResource(R.drawable.touxiang64x64);
                }

                // The same StringBuilder is given to both the loader and the callback. The
                // callback applies a result only when its url equals this builder's text.
                StringBuilder builder = new StringBuilder();
                ImageCallback imageCallback = new AvatarImageCallback(this, builder);
                ImageLoader.getInstance().loadImageWithMode(builder,
                        1, iconHref, imageCallback, 64, 64,
                        1);
            } else {
                avatarView.setImageResource(R.drawable.touxiang64x64);
            }

            // Each label is followed by two spaces, including the last one. For example, ["a",
            // "b"] becomes "a  b  ".
            StringBuffer sb = new StringBuffer();
            if (u.hasLabels()) {
                String[] labels = u.getLabels();
                if (labels != null) {
                    for (int i = 0; i < labels.length; i++) {
                        sb.append(labels[i] + "  ");
                    }
                    labelView.setText(sb);
                    labelView.setTextColor(getResources().getColor(R.color.at_login_account_blue));
                } else {
                    labelView.setText(R.string.aip_infotagnull);
                    labelView.setTextColor(getResources().getColor(R.color.at_login_account_gray));
                }
            }

            if (u.hasIntroduction()) {
                String descString = u.getIntroduction();
                // An empty introduction shows the placeholder text in gray instead of blank text.
                if (!TextUtils.isEmpty(descString)) {
                    descView.setText(descString);
                    descView.setTextColor(getResources().getColor(R.color.at_login_account_blue));
                } else {
                    descView.setText(R.string.aip_infonull);
                    descView.setTextColor(getResources().getColor(R.color.at_login_account_gray));
                }
            }
        }
    }


    private void bindListeners() {
        cancelView.setOnClickListener(new CloseClickListener(this));
    }

    PrisCallback userInfoListener = new UserInfoListener(this);

    private void requestUserInfo() {
        requestId = SubscribeManager.getInstance().fetchUserInfo(
                this.getIntent().getStringExtra(EXTRA_NAME));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.article_userinfo);
        // register listener
        SubscribeManager.getInstance().addListener(userInfoListener);
        initViews();
        bindListeners();
        // Called after the listener is registered, so the response cannot arrive before there is a
        // listener to receive it.
        requestUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no profile callback reaches this activity after
        // teardown begins.
        SubscribeManager.getInstance().removeListener(userInfoListener);
        super.onDestroy();
    }
}
