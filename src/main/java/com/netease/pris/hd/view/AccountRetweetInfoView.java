/*
 * Read-only profile panel: setUserInfo copies nickname, title, gender, avatar, tags and
 * introduction from a UserInfo into text and image views, and setMoney formats a balance into the
 * money line. Views are looked up once in onFinishInflate, which also shows a zero balance until
 * setMoney runs and hooks the recharge text to RechargeClickListener. Nickname, gender, tags and
 * introduction keep their earlier text when the UserInfo lacks them.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.hd.R;

import java.text.DecimalFormat;

public class AccountRetweetInfoView extends LinearLayout {
    TextView infoView;
    Bitmap avatarBitmap;
    TextView moneyView;
    final StringBuilder requestBuffer = new StringBuilder();
    ImageCallback iconCallback = new AvatarImageCallback(this);
    TextView tipsView;
    TextView rechargeView;
    TextView tagView;
    TextView nicknameView;
    TextView nameView;
    TextView genderView;
    ImageView userIcon;

    public AccountRetweetInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void findViews() {
        this.nameView = (TextView) findViewById(R.id.title);
        this.userIcon = (ImageView) findViewById(R.id.user_icon);
        this.nicknameView = (TextView) findViewById(R.id.nickname);
        this.genderView = (TextView) findViewById(R.id.gender);
        this.moneyView = (TextView) findViewById(R.id.money);
        this.rechargeView = (TextView) findViewById(R.id.recharge);
        this.tipsView = (TextView) findViewById(R.id.tips);
        this.infoView = (TextView) findViewById(R.id.info_data);
        this.tagView = (TextView) findViewById(R.id.tag_data);
        // Zero balance in the same format setMoney uses, shown until a real balance arrives.
        this.moneyView.setText(Html.fromHtml(getResources().getString(R.string.money_left, 0, "0.00")));
        this.rechargeView.setOnClickListener(new RechargeClickListener(this));
    }

    public void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            String nickname = userInfo.getNickname();
            if (!TextUtils.isEmpty(nickname)) {
                this.nicknameView.setText(nickname);
                // The title is the nickname followed by the aip_info string, and is only updated
                // for a non-empty nickname.
                String title = nickname + getResources().getString(R.string.aip_info);
                this.nameView.setText(title);
            }
            if (userInfo.hasGender()) {
                String gender = userInfo.getGender();
                if (gender.equals("male")) {
                    this.genderView.setText(R.string.aip_man);
                } else {
                    this.genderView.setText(R.string.aip_woman);
                }
            }
            if (userInfo.hasIcon()) {
                String iconHref = userInfo.getIconHref();
                // The cached bitmap or the default picture shows at once while ImageLoader fetches
                // the icon for iconCallback; the reused buffer is emptied before each request.
                if (this.avatarBitmap != null) {
                    this.userIcon.setImageBitmap(this.avatarBitmap);
                } else {
                    this.userIcon.setImageResource(R.drawable.touxiang64x64);
                }
                this.requestBuffer.setLength(0);
                ImageLoader.getInstance().loadImageWithMode(this.requestBuffer, 1, iconHref, this.iconCallback, 64, 64, 1);
            } else {
                this.userIcon.setImageResource(R.drawable.touxiang64x64);
            }
            StringBuffer tags = new StringBuffer();
            if (userInfo.hasLabels()) {
                String[] labels = userInfo.getLabels();
                if (labels != null) {
                    for (int i = 0; i < labels.length; i++) {
                        // Each label is followed by two spaces, the last one included: ["a", "b"]
                        // becomes "a  b  ".
                        tags.append(String.valueOf(labels[i]) + "  ");
                    }
                    this.tagView.setText(tags);
                    this.tagView.setTextColor(getResources().getColor(R.color.at_login_account_blue));
                } else {
                    this.tagView.setText(R.string.aip_infotagnull);
                    this.tagView.setTextColor(getResources().getColor(R.color.at_login_account_gray));
                }
            }
            if (userInfo.hasIntroduction()) {
                String info = userInfo.getIntroduction();
                if (!TextUtils.isEmpty(info)) {
                    this.infoView.setText(info);
                    this.infoView.setTextColor(getResources().getColor(R.color.at_login_account_blue));
                } else {
                    this.infoView.setText(R.string.aip_infonull);
                    this.infoView.setTextColor(getResources().getColor(R.color.at_login_account_gray));
                }
            }
        }
    }

    // The balance arrives in cents and is shown both raw and as a two-decimal amount.
    public void setMoney(String moneyStr) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text. Example:
        // "1234" becomes 12.34, so the string gets 1234 and "12.34".
        int money = Integer.parseInt(moneyStr);
        DecimalFormat df = new DecimalFormat("0.00");
        float formatMoney = money / 100.0f;
        String amountText = df.format(formatMoney);
        this.moneyView.setText(Html.fromHtml(getResources().getString(R.string.money_left, Integer.valueOf(money), amountText)));
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        findViews();
        super.onFinishInflate();
    }

    @Override // android.view.ViewGroup, android.view.View
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }
}
