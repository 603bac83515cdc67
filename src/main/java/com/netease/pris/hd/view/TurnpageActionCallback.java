/*
 * Forwards the action to the turn-page view so it refreshes from its subscription.
 */
package com.netease.pris.hd.view;

final class TurnpageActionCallback implements ActionCallback {
	final TurnpageView view;

	TurnpageActionCallback(TurnpageView view) {
		this.view = view;
	}

	@Override
	public void onAction() {
		view.refreshFromSubscribe();
	}
}
