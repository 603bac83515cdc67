package com.netease.oauth.callback;

import com.netease.note.core.RequestCallback;
import com.netease.note.core.RequestInfo;
import com.netease.note.service.OAuthLoginTransaction;

public final class VerifierCallback extends RequestCallback {
	
	final OAuthLoginTransaction transaction;
	
	public VerifierCallback(OAuthLoginTransaction transaction, RequestInfo info, String url, String callbackUrl) {
		super(info, url, callbackUrl);
		this.transaction = transaction;
	}
	
	@Override
	public void onResponse(String nextUrl, String verifier, String content) {
		// Only a callback that arrives during step 2 moves the login on; at any other step the
		// transaction is finished.
		if (transaction.step != 2) {
			transaction.removeFromManager();
		} else {
			// The step is raised before the resubmit so the next doWork() runs the step after
			// authorization, carrying the stored verifier.
			transaction.step++;
			
			transaction.verifier = verifier;
			transaction.getTaskManager().submit(transaction);
		}
	}
}
