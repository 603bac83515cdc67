/*
 * Click handler that hides the owner's bind layout and then tells the owner the bind was
 * cancelled.
 */
package com.netease.pris.hd.view;

import android.view.View;

final class HideClickListener implements View.OnClickListener {
	
	final AccountBindBase owner;

	HideClickListener(AccountBindBase owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.bindLayout.setVisibility(View.GONE);
		owner.onBindCancelled();
	}

}
