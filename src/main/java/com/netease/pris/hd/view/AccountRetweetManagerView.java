/*
 * Compact account header showing a UserInfo's nickname, the username held in PrisConfig and the
 * avatar. setUserInfo writes to views looked up in onFinishInflate, so it must run after
 * inflation. The avatar shows a cached bitmap or the default picture while ImageLoader fetches the
 * icon and reports to iconCallback.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.hd.R;
import com.netease.pris.settings.PrisConfig;

public class AccountRetweetManagerView extends LinearLayout {
    Bitmap avatarBitmap;
    ImageCallback iconCallback = new AvatarLoadCallback(this);
    TextView nicknameView;
    final StringBuilder requestBuffer = new StringBuilder();
    TextView usernameView;
    ImageView userIcon;

    public AccountRetweetManagerView(Context context) {
        super(context);
    }

    public AccountRetweetManagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserInfo(UserInfo userInfo) {
        // A null argument leaves every view unchanged.
        if (userInfo != null) {
            String nickname = userInfo.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                this.nicknameView.setText(nickname);
            }
            // The username comes from PrisConfig, not from the passed UserInfo, and is only set
            // when non-empty.
            String usernameAddon = PrisConfig.getUserName();
            if (!TextUtils.isEmpty(usernameAddon)) {
                this.usernameView.setText(usernameAddon);
            }
            if (userInfo.hasIcon()) {
                String iconHref = userInfo.getIconHref();
                if (this.avatarBitmap != null) {
                    this.userIcon.setImageBitmap(this.avatarBitmap);
                } else {
                    this.userIcon.setImageResource(R.drawable.touxiang64x64);
                }
                // The reused buffer is emptied before each request.
                this.requestBuffer.setLength(0);
                ImageLoader.getInstance().loadImageWithMode(this.requestBuffer, 1, iconHref, this.iconCallback, 64, 64, 1);
                return;
            }
            this.userIcon.setImageResource(R.drawable.touxiang64x64);
        }
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.userIcon = (ImageView) findViewById(R.id.user_icon);
        this.nicknameView = (TextView) findViewById(R.id.nickname);
        this.usernameView = (TextView) findViewById(R.id.username);
    }
}
