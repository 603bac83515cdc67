package com.netease.qqweibo.oauth;

import com.netease.note.core.RequestCallback;
import com.netease.note.core.RequestInfo;

final class RetryCallback extends RequestCallback
{
	final OAuthSession owner;
	
	RetryCallback(OAuthSession owner, RequestInfo info, String url, String callbackUrl)
	{
		super(info, url, callbackUrl);
		this.owner = owner;
	}
	
	// Only at step 2 does the session advance and get scheduled again; any other step ends it.
	@Override
	public void onResponse(String token, String verifier, String extra)
	{
		if (owner.step != 2)
		{
			owner.removeFromManager();
		}
		else
		{
			owner.step++;
			owner.verifier = verifier;
			owner.getTaskManager().submit(owner);
		}
	}
}
