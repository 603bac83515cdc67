/*
 * List row for one linked account held as a FileInfo. bindItem picks the type name and icon from
 * info.count, then uses info.hidden and info.enabled to show either the account's details or only
 * the type's default name. Clicks on the row go to WeiboBindClickListener and on the unbind button
 * to UnbindDialogClickListener. unbind removes the stored account, submits an
 * UnbindAccountTransaction and clears WebView cookies. Listeners are attached in onFinishInflate
 * and removed in onDetachedFromWindow.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.transaction.account.UnbindAccountTransaction;
import com.netease.pris.SubscribeManager;
import com.netease.pris.hd.R;
import com.netease.pris.hd.compose.FileInfo;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.storage.WeiboAccountStore;

public class AccountRetweetWbItemView extends LinearLayout {
    FileInfo weiboAccount;
    Button unboundButton;
    TextView userName;
    TextView mainUrl;
    TextView defaultName;
    ImageView boundImage;
    ImageView iconHead;
    View weiboInfo;
    /**
     * Both colors are resolved once at construction for the two states of the url line.
     */
    int blueColor = getResources().getColor(R.color.at_login_account_blue);
    int failColor = getResources().getColor(R.color.at_prompt_authorization_fail);

    public AccountRetweetWbItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void findViews() {
        this.iconHead = (ImageView) findViewById(R.id.icon_head);
        this.weiboInfo = (LinearLayout) findViewById(R.id.weibo_info);
        this.userName = (TextView) findViewById(R.id.user_name);
        this.mainUrl = (TextView) findViewById(R.id.main_url);
        this.defaultName = (TextView) findViewById(R.id.default_name);
        this.unboundButton = (Button) findViewById(R.id.unbound);
        this.boundImage = (ImageView) findViewById(R.id.bound_image);
    }

    private void bindListeners() {
        setOnClickListener(new WeiboBindClickListener(this));
        this.unboundButton.setOnClickListener(new UnbindDialogClickListener(this));
    }

    /**
     * Does nothing until bindItem has stored an account. Steps run in order: store delete,
     * transaction submit, cookie clear; an exception in any step skips the rest and is only
     * printed.
     */
    final void unbind() {
        if (this.weiboAccount != null) {
            try {
                WeiboAccountStore.deleteAccount(getContext(), this.weiboAccount.count);
                UnbindAccountTransaction unbind = new UnbindAccountTransaction(this.weiboAccount.count);
                SubscribeManager.getInstance().submit(unbind);
                clearCookies();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearCookies() {
        // CookieSyncManager.createInstance must come before getInstance; removeAllCookie clears
        // every WebView cookie in the app, not only this account's, and sync writes the removal
        // out.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    public void bindItem(FileInfo info, int position) {
        if (info != null) {
            this.weiboAccount = info;
            // Even positions take awi_item_odd_color and odd positions awi_item_even_color,
            // alternating row shades.
            if (position % 2 == 0) {
                setBackgroundColor(getResources().getColor(R.color.awi_item_odd_color));
            } else {
                setBackgroundColor(getResources().getColor(R.color.awi_item_even_color));
            }
            // Both ids stay -1 unless info.count matches one of the listed codes.
            int nameId = -1;
            int iconId = -1;
            switch (info.count) {
                case WeiboAccount.YOUDAO_READER_TYPE_CODE:
                    nameId = R.string.weibo_type_yd_reader_name_text;
                    iconId = R.drawable.weibo_youdao_yuedu;
                    break;
                case WeiboAccount.GOOGLE_READER_TYPE_CODE:
                    nameId = R.string.weibo_type_google_reader_name_text;
                    iconId = R.drawable.weibo_google_reader;
                    break;
                case WeiboAccount.YOUDAO_NOTE_TYPE_CODE:
                    nameId = R.string.weibo_type_yd_note_name_text;
                    iconId = R.drawable.weibo_youdao;
                    break;
                case 1:
                    nameId = R.string.weibo_type_netease_name_text;
                    iconId = R.drawable.weibo_163;
                    break;
                case 2:
                    nameId = R.string.weibo_type_tencent_name_text;
                    iconId = R.drawable.weibo_qq;
                    break;
                case 3:
                    nameId = R.string.weibo_type_sina_name_text;
                    iconId = R.drawable.weibo_sina;
                    break;
                case 4:
                    nameId = R.string.weibo_type_sohu_name_text;
                    iconId = R.drawable.weibo_sohu;
                    break;
                case 5:
                    nameId = R.string.weibo_type_renren_name_text;
                    iconId = R.drawable.weibo_renren;
                    break;
                case 6:
                    nameId = R.string.weibo_type_douban_name_text;
                    iconId = R.drawable.weibo_douban;
                    break;
                case 7:
                    nameId = R.string.weibo_type_kaixin_name_text;
                    iconId = R.drawable.weibo_kaixin;
                    break;
            }
            this.iconHead.setImageResource(iconId);
            // hidden set shows the account's name and url line; otherwise only the type's default
            // name shows.
            if (info.hidden) {
                this.weiboInfo.setVisibility(View.VISIBLE);
                this.defaultName.setVisibility(View.GONE);
                this.userName.setText(info.title);
                // A disabled account keeps its name but swaps the unbind button for the bound
                // image and shows the authorization-failure text in failColor.
                if (this.weiboAccount.enabled) {
                    this.unboundButton.setVisibility(View.VISIBLE);
                    this.boundImage.setVisibility(View.GONE);
                    this.mainUrl.setTextColor(this.blueColor);
                    this.mainUrl.setText(info.url);
                } else {
                    this.unboundButton.setVisibility(View.GONE);
                    this.boundImage.setVisibility(View.VISIBLE);
                    this.mainUrl.setTextColor(this.failColor);
                    this.mainUrl.setText(R.string.weibo_authorization_fail);
                }
            } else {
                this.weiboInfo.setVisibility(View.GONE);
                this.unboundButton.setVisibility(View.GONE);
                this.defaultName.setVisibility(View.VISIBLE);
                this.boundImage.setVisibility(View.VISIBLE);
                this.defaultName.setText(nameId);
            }
        }
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onDetachedFromWindow() {
        // Listeners are dropped on detach and the button reference is cleared, so bindItem must
        // not be called on this row afterwards.
        setOnClickListener(null);
        if (this.unboundButton != null) {
            this.unboundButton.setOnClickListener(null);
            this.unboundButton = null;
        }
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        findViews();
        bindListeners();
        super.onFinishInflate();
    }
}
