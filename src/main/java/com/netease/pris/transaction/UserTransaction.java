/*
 * Runs user account requests: a username check by email (type 600), a login (602) and a logout
 * (603). Each type waits for the service url sync, and then doWork builds the request for that
 * type. Both newRequest overloads give logout replies to StreamParseTransaction2. After a login
 * reply whose result holds user info, setTaskManager updates AccountStore and RequestManager.
 */
package com.netease.pris.transaction;

import com.netease.framework.http.HttpRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.task.RequestTask;
import com.netease.pris.protocol.AtomResult;
import com.netease.pris.protocol.RequestBuilder;
import com.netease.pris.settings.PrisConfig;
import com.netease.pris.storage.AccountStore;

import java.util.Vector;

public class UserTransaction extends BaseProtocolTask {
	static final String TAG = "PRISTransactionUser";
	String userName = null;
	String password = null;
	String email = null;
	HttpRequest request;

	protected UserTransaction(String userName, String password,
			String email, int taskType) {
		super(taskType);
		this.userName = userName;
		this.password = password;
		// An email without @ gets a fixed mail domain appended, so alice becomes alice plus that
		// domain. A null email stays null.
		if(email != null && email.indexOf('@') < 0){
			this.email = email+"@163.com";
		}else{
			this.email = email;
		}
	}

	public static UserTransaction create(String userName, String password) {
		return new UserTransaction(userName, password, null, 602);
	}

	public static UserTransaction create(String userName, String password,
			String email) {
		return new UserTransaction(userName, password, email, 600);
	}

	public static UserTransaction createLogout(String userName, String password) {
		return new UserTransaction(userName, password, null, 603);
	}

	@Override
	public RequestTask newRequest(Object javaData, int startTime, int endTime) {
		if (getTaskType() == 603) {
			return new StreamParseTransaction2(this, this, javaData, startTime,
					endTime);
		}
		return super.newRequest(javaData, startTime, endTime);
	}

	@Override
	public RequestTask newRequest(Vector optionalTasks, Object javaData,
			int startTime, int endTime) {
		// Makes the same choice as the other overload, but passes the optional tasks to the parse
		// task.
		if (getTaskType() == 603) {
			return new StreamParseTransaction2(this, optionalTasks, javaData,
					startTime, endTime);
		}
		return super.newRequest(optionalTasks, javaData, startTime, endTime);
	}

	@Override
	public void doWork() {
		if (!PrisConfig.isServiceUrlSynced()) {
			RequestManager.getInstance().executeRequest(this);
			return;
		}
		PrisRequest request = null;
		switch (getTaskType()) {
		case 600: {
			request = RequestBuilder.createUsernameRequest(email);
			break;
		}
		case 602: {
			request = RequestBuilder.createRandRequest(userName,
					password);
			break;
		}
		case 603: {
			request = RequestBuilder.createRdpcRequest();
			break;
		}
		}
		// Reached for a type with no matching case or when RequestBuilder returns null. The task
		// fails with code 0.
		if (request == null) {
			notifyFailure(0, null);
			removeFromManager();
		} else {
			this.request = request;
			sendRequest(this.request);
		}
	}

	@Override
	public void setTaskManager(AtomResult manager) {
		// Only a login that returned user info updates local state. The nickname and the user id
		// are both set from getNickname.
		if (getTaskType() == 602 && manager.getUserInfo() != null) {
			AccountStore.setNickname(manager.getUserInfo().getNickname());
			RequestManager.getInstance().setUserId(manager.getUserInfo().getNickname());
		}
	}

}
