/*
 * Updates the user's profile, and first uploads a new avatar when one is given. The constructor
 * starts at STEP_UPLOAD_AVATAR when there is an avatar and at STEP_UPDATE_PROFILE when there is
 * not. During the upload, onEntry copies the returned icon source and type into userInfo.
 * onFailure then switches to the profile step and resubmits, so the profile request is built from
 * the updated userInfo. After the profile step, onFailure stores the nickname and hands off to the
 * base handling.
 */
package com.netease.pris.transaction;

import android.graphics.Bitmap;

import com.netease.framework.http.HttpRequest;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.userinfo.UserInfo;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.AccountStore;
import com.netease.xml.XmlElement;

public class ModifyUserInfoTransaction extends BaseProtocolTask {
	static final String TAG = "PRISTransactionModifyUserInfo";
	public final int STEP_UPLOAD_AVATAR = 1;
	public final int STEP_UPDATE_PROFILE = 2;

	Bitmap avatar = null;
	String nickname = null;
	UserInfo userInfo;
	String userId;
	String token;

	/**
	 * The current step. It only moves from the upload step to the profile step, never back.
	 */
	int step;
	HttpRequest task = null;

	protected ModifyUserInfoTransaction(UserInfo userInfo, Bitmap avatar, String nickname, String userId, String token,
			int taskType) {
		super(taskType);
		this.avatar = avatar;
		this.nickname = nickname;
		this.userInfo = userInfo;
		this.userId = userId;
		this.token = token;
		if (this.avatar == null) {
			step = STEP_UPDATE_PROFILE;
		} else {
			step = STEP_UPLOAD_AVATAR;
		}
	}

	public static ModifyUserInfoTransaction create(UserInfo userInfo, Bitmap avatar, String nickname, String userId,
			String token) {
		return new ModifyUserInfoTransaction(userInfo, avatar, nickname, userId, token,
				601);
	}

	@Override
	public void doWork() {
		// Waits for the service url sync by handing the task back to RequestManager.
		if (!PrisConfig.isServiceUrlSynced()) {
			RequestManager.getInstance().executeRequest(this);
			return;
		}
		HttpRequest task = null;
		switch (step) {
		case STEP_UPDATE_PROFILE:
			task = updateProfile();
			break;
		case STEP_UPLOAD_AVATAR:
			task = buildAvatarUploadRequest();
			break;
		}
		// A null request removes the task from the manager without any notification.
		if (task == null) {
			removeFromManager();
		} else {
			this.task = task;
			sendRequest(this.task);
		}
	}

	@Override
	public void onEntry(AtomEntry entry) {
		// Entries that arrive during the profile step are ignored.
		if (step == STEP_UPLOAD_AVATAR) {
			XmlElement e = entry.getContentElement();
			userInfo.setIcon(e.getChildValue("src"), e.getChildValue("type"));
		}
	}

	HttpRequest buildAvatarUploadRequest() {
		// The nickname is sent along with the avatar upload.
		return RequestBuilder.createImageUploadRequest(userId, token, avatar,
				nickname);
	}

	@Override
	protected void onFailure(int code, Object data) {
		// after the avatar upload the profile itself is updated
		if (step == STEP_UPLOAD_AVATAR) {
			step = STEP_UPDATE_PROFILE;
			getTaskManager().submit(this);
		} else {
			// After the profile update, the nickname and the user id are both taken from getNickname
			// before the base handling runs.
			AccountStore.setNickname(userInfo.getNickname());
			RequestManager.getInstance().setUserId(userInfo.getNickname());
			super.onFailure(code, data);
		}
	}

	HttpRequest updateProfile() {
		return RequestBuilder.createUserInfoRequest(userInfo, userId,
				token);
	}
}
