/*
 * Profile editing form: bindUserInfo fills the nickname, gender, avatar, introduction and up to
 * five tag rows from a UserInfo. It keeps the passed object in savedUserInfo and edits a copy held
 * in editingUserInfo. Gender rows, the add-tag controls and each tag row's done callback come back
 * into this view through onClick and onDone, which set dataChanged and sync tags between the rows
 * and editingUserInfo. checkChanged compares the widgets with editingUserInfo, and buildUserInfo
 * writes the widgets into it and returns it. Views are looked up in onFinishInflate, so binding
 * must follow inflation, and release detaches the tag rows when the form is discarded.
 */
package com.netease.pris.hd.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.imageloader.ImageCallback;
import com.netease.imageloader.ImageLoader;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.hd.R;

public class AccountRetweetEditView extends LinearLayout implements View.OnClickListener, SimpleCallback {
    public ImageView userIcon;
    Button addTagButton;
    View addTagContainer;
    /**
     * Shown instead of the default picture while a new avatar load runs, when set; this class only
     * reads it.
     */
    public Bitmap avatarBitmap;
    /**
     * Set true by onDone, by gender and add-tag clicks, and by checkChanged; only bindUserInfo
     * resets it to false.
     */
    public boolean dataChanged;
    /**
     * Copy under edit: bindUserInfo makes it from savedUserInfo, so edits leave the bound object
     * untouched until buildUserInfo.
     */
    public UserInfo editingUserInfo;
    EditText infoEdit;
    EditText nicknameEdit;
    TextView genderView;
    View femaleView;
    ImageView femaleIcon;
    Button takePhotoButton;
    Button photoAlbumButton;
    TextView nicknameView;
    View maleView;
    ImageView maleIcon;
    /**
     * After buildUserInfo this refers to the same object as editingUserInfo.
     */
    public UserInfo savedUserInfo;
    /**
     * Five fixed slots matched to the five tag row ids; every loop here hard-codes the bound 5, so
     * the array size and the layout must change together.
     */
    AccountRetweetTagItemView[] tagItems = new AccountRetweetTagItemView[5];
    /**
     * Reused for every avatar request and emptied before each one.
     */
    final StringBuilder iconRequestBuffer = new StringBuilder();
    ImageCallback iconCallback = new AccountAvatarCallback(this);

    public AccountRetweetEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void findViews() {
        this.userIcon = (ImageView) findViewById(R.id.user_icon);
        this.nicknameView = (TextView) findViewById(R.id.nickname);
        this.genderView = (TextView) findViewById(R.id.gender);
        this.takePhotoButton = (Button) findViewById(R.id.take_photo);
        this.photoAlbumButton = (Button) findViewById(R.id.photo_album);
        this.nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
        this.maleView = findViewById(R.id.male);
        this.maleIcon = (ImageView) findViewById(R.id.icon_male);
        this.femaleView = findViewById(R.id.female);
        this.femaleIcon = (ImageView) findViewById(R.id.icon_female);
        this.infoEdit = (EditText) findViewById(R.id.info_data);
        this.addTagContainer = findViewById(R.id.add_tag_container);
        this.addTagButton = (Button) findViewById(R.id.add_tag);
        this.tagItems[0] = (AccountRetweetTagItemView) findViewById(R.id.account_tag_item1);
        this.tagItems[1] = (AccountRetweetTagItemView) findViewById(R.id.account_tag_item2);
        this.tagItems[2] = (AccountRetweetTagItemView) findViewById(R.id.account_tag_item3);
        this.tagItems[3] = (AccountRetweetTagItemView) findViewById(R.id.account_tag_item4);
        this.tagItems[4] = (AccountRetweetTagItemView) findViewById(R.id.account_tag_item5);
    }

    private void bindListeners() {
        // Each tag row reports completion through onDone on this view.
        for (int i = 0; i < 5; i++) {
            this.tagItems[i].setListener(this);
        }
        this.addTagContainer.setOnClickListener(this);
        this.addTagButton.setOnClickListener(this);
        this.maleView.setOnClickListener(this);
        this.femaleView.setOnClickListener(this);
    }

    /**
     * Rebuilds the label list from the rows in slot order, skipping hidden rows and rows with
     * empty text; editingUserInfo must already exist. Example: row 0 "news" visible, row 1 empty
     * and visible, row 2 "art" hidden gives labels ["news"].
     */
    private void applyTags() {
        this.editingUserInfo.clearLabels();
        for (int i = 0; i < 5; i++) {
            if (this.tagItems[i].getVisibility() == View.VISIBLE) {
                String text = this.tagItems[i].getTagText();
                if (!TextUtils.isEmpty(text)) {
                    this.editingUserInfo.addLabel(text);
                }
            }
        }
    }

    @Override // com.netease.pris.hd.view.SimpleCallback
    public void onDone() {
        this.dataChanged = true;
        // Row text is read back into the labels first, so the refresh lays the rows out again from
        // the list just built.
        applyTags();
        refreshTags();
    }

    public void bindUserInfo(UserInfo userInfo) {
        // A null argument leaves the form and both UserInfo fields unchanged.
        if (userInfo != null) {
            this.savedUserInfo = userInfo;
            this.editingUserInfo = new UserInfo();
            this.editingUserInfo.copyFrom(this.savedUserInfo);
            // A fresh bind starts unchanged; this is the only place the flag is cleared.
            this.dataChanged = false;
            String nickname = this.savedUserInfo.getNickname();
            // An empty nickname leaves both the label and the edit box as they were.
            if (!TextUtils.isEmpty(nickname)) {
                this.nicknameView.setText(nickname);
                this.nicknameEdit.setText(nickname);
            }
            if (this.savedUserInfo.hasGender()) {
                String gender = this.savedUserInfo.getGender();
                // Any gender value other than "male" is shown as woman.
                if (gender.equals("male")) {
                    this.genderView.setText(R.string.aip_man);
                    this.maleIcon.setVisibility(View.VISIBLE);
                    this.femaleIcon.setVisibility(View.GONE);
                } else {
                    this.genderView.setText(R.string.aip_woman);
                    this.femaleIcon.setVisibility(View.VISIBLE);
                    this.maleIcon.setVisibility(View.GONE);
                }
            }
            if (this.savedUserInfo.hasIcon()) {
                String iconHref = this.savedUserInfo.getIconHref();
                // The cached bitmap or the default picture is shown at once; the loader's result
                // comes later through iconCallback.
                if (this.avatarBitmap != null) {
                    this.userIcon.setImageBitmap(this.avatarBitmap);
                } else {
                    this.userIcon.setImageResource(R.drawable.touxiang64x64);
                }
                // The shared buffer is emptied so the request does not carry text left by an
                // earlier one.
                this.iconRequestBuffer.setLength(0);
                ImageLoader.getInstance().loadImageWithMode(this.iconRequestBuffer, 1, iconHref, this.iconCallback, 64, 64, 1);
            } else {
                this.userIcon.setImageResource(R.drawable.touxiang64x64);
            }
            // Tags are laid out from editingUserInfo, the copy made above.
            refreshTags();
            if (this.savedUserInfo.hasIntroduction()) {
                String info = this.savedUserInfo.getIntroduction();
                if (!TextUtils.isEmpty(info)) {
                    this.infoEdit.setText(info);
                    this.infoEdit.setTextColor(getResources().getColor(R.color.at_login_account_blue));
                }
            }
        }
    }

    public UserInfo buildUserInfo() {
        if (this.editingUserInfo == null) {
            this.editingUserInfo = new UserInfo();
        }
        // Introduction and nickname are taken verbatim from the edit boxes, empty text included.
        this.editingUserInfo.setIntroduction(this.infoEdit.getEditableText().toString());
        // Gender comes from which check icon is visible: anything but a visible male icon, even
        // when neither icon shows, saves "female".
        if (this.maleIcon.getVisibility() == View.VISIBLE) {
            this.editingUserInfo.setGender("male");
        } else {
            this.editingUserInfo.setGender("female");
        }
        this.editingUserInfo.setNickname(this.nicknameEdit.getEditableText().toString());
        // Tag rows are folded into the labels last, by the same rules as onDone.
        applyTags();
        // From here both fields point to the same object, so later edits through editingUserInfo
        // also change what savedUserInfo reports.
        this.savedUserInfo = this.editingUserInfo;
        return this.savedUserInfo;
    }

    /**
     * Only ever sets dataChanged to true and never clears an earlier true. Empty and null count as
     * equal through TextUtils.isEmpty: an empty box against a null introduction is no change,
     * "abc" against "abd" is. It compares with editingUserInfo, which keeps the bound nickname and
     * introduction until buildUserInfo overwrites them.
     */
    public void checkChanged() {
        if (this.editingUserInfo != null) {
            String introduction = this.infoEdit.getEditableText().toString();
            if (!TextUtils.isEmpty(introduction)) {
                if (TextUtils.isEmpty(this.editingUserInfo.getIntroduction())) {
                    this.dataChanged = true;
                } else if (introduction.compareTo(this.editingUserInfo.getIntroduction()) != 0) {
                    this.dataChanged = true;
                }
            } else if (!TextUtils.isEmpty(this.editingUserInfo.getIntroduction())) {
                this.dataChanged = true;
            }
            String nickname = this.nicknameEdit.getEditableText().toString();
            if (!TextUtils.isEmpty(nickname)) {
                if (TextUtils.isEmpty(this.editingUserInfo.getNickname())) {
                    this.dataChanged = true;
                } else if (nickname.compareTo(this.editingUserInfo.getNickname()) != 0) {
                    this.dataChanged = true;
                }
            } else if (!TextUtils.isEmpty(this.editingUserInfo.getNickname())) {
                this.dataChanged = true;
            }
            for (int i = 0; i < 5; i++) {
                // The first visible row that differs from its original tag settles the result, so
                // the loop stops there.
                if (this.tagItems[i].getVisibility() == View.VISIBLE && this.tagItems[i].isModified()) {
                    this.dataChanged = true;
                    return;
                }
            }
        }
    }

    /**
     * Needs editingUserInfo set, and does nothing when it reports no labels. Labels past five are
     * ignored, and the add control hides once five show. Example: three labels fill rows 0-2, hide
     * rows 3-4 and keep the add control visible. Lower rows go through setTag, which skips empty
     * labels, so an empty label leaves its row as it was.
     */
    public void refreshTags() {
        if (this.editingUserInfo.hasLabels()) {
            String[] strs = this.editingUserInfo.getLabels();
            if (strs != null) {
                int cnt = strs.length;
                if (cnt >= 5) {
                    cnt = 5;
                    this.addTagContainer.setVisibility(View.GONE);
                } else {
                    this.addTagContainer.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < cnt; i++) {
                    this.tagItems[i].setTag(strs[i]);
                }
                for (int m = cnt; m < 5; m++) {
                    this.tagItems[m].setVisibility(View.GONE);
                }
                return;
            }
            // With hasLabels true but a null array, one empty input row is opened and the rest are
            // hidden.
            this.tagItems[0].reset();
            for (int i2 = 1; i2 < 5; i2++) {
                this.tagItems[i2].setVisibility(View.GONE);
            }
            this.addTagContainer.setVisibility(View.VISIBLE);
        }
    }

    // Like refreshTags, but also opens an empty tag item for input when there is room.
    public void refreshTagsAndInput() {
        if (this.editingUserInfo.hasLabels()) {
            String[] strs = this.editingUserInfo.getLabels();
            if (strs != null) {
                int cnt = strs.length;
                if (cnt >= 5) {
                    cnt = 5;
                    this.addTagContainer.setVisibility(View.GONE);
                } else if (cnt >= 4) {
                    this.addTagContainer.setVisibility(View.GONE);
                } else {
                    this.addTagContainer.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < cnt; i++) {
                    this.tagItems[i].setTag(strs[i]);
                }
                for (int m = cnt; m < 5; m++) {
                    this.tagItems[m].setVisibility(View.GONE);
                }
                // Example: two labels fill rows 0-1 and reset makes row 2 visible and empty; with
                // five labels no row is opened.
                if (cnt < 5) {
                    this.tagItems[cnt].reset();
                    return;
                }
                return;
            }
            this.tagItems[0].reset();
            for (int i2 = 1; i2 < 5; i2++) {
                this.tagItems[i2].setVisibility(View.GONE);
            }
            this.addTagContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches each tag row's callback and lets the row drop its own listeners, then drops the
     * array and the avatar callback. Methods that loop over tagItems must not be called
     * afterwards, so call this only once the form is finished.
     */
    public void release() {
        if (this.tagItems != null) {
            for (int i = 0; i < this.tagItems.length; i++) {
                this.tagItems[i].setListener((SimpleCallback) null);
                this.tagItems[i].release();
                this.tagItems[i] = null;
            }
            this.tagItems = null;
        }
        this.iconCallback = null;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.male:
                // The change flag is set even when this gender was already selected.
                this.dataChanged = true;
                if (this.maleIcon.getVisibility() != View.VISIBLE) {
                    this.maleIcon.setVisibility(View.VISIBLE);
                    this.femaleIcon.setVisibility(View.GONE);
                    return;
                }
                return;
            case R.id.female:
                this.dataChanged = true;
                if (this.femaleIcon.getVisibility() != View.VISIBLE) {
                    this.femaleIcon.setVisibility(View.VISIBLE);
                    this.maleIcon.setVisibility(View.GONE);
                    return;
                }
                return;
            case R.id.add_tag_container:
            case R.id.add_tag:
                // Typed tag text is saved into the labels first, because refreshTagsAndInput
                // rewrites the rows from the label list.
                this.dataChanged = true;
                applyTags();
                refreshTagsAndInput();
                return;
            default:
                return;
        }
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        // Views must be found before listeners can be attached to them.
        findViews();
        bindListeners();
        super.onFinishInflate();
    }
}
