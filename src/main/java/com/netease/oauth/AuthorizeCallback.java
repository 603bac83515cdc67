/*
 * Bridges the browser authorize step back into the login transaction: a response arriving while
 * the owner is at step 2 records the verifier, advances the owner to step 3 and resubmits it.
 */
package com.netease.oauth;

import com.netease.note.core.RequestCallback;
import com.netease.note.core.RequestInfo;

final class AuthorizeCallback extends RequestCallback {
    final OAuthLoginTransaction owner;

    AuthorizeCallback(OAuthLoginTransaction owner, RequestInfo requestInfo, String url, String callbackUrl) {
        super(requestInfo, url, callbackUrl);
        this.owner = owner;
    }

    @Override
    public void onResponse(String token, String verifier, String extra) {
        // A response at any other step ends the transaction instead.
        if (this.owner.step != 2) {
            this.owner.removeFromManager();
            return;
        }
        owner.step++;
        owner.verifier = verifier;
        owner.getTaskManager().submit(this.owner);
    }
}
