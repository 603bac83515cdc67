/*
 * Runnable that forwards run to the owning AutoCompleteEditView's performDelayedAction.
 */
package com.netease.pris.hd.view;

class AutoCompleteRunnable implements Runnable {

	final AutoCompleteEditView view;

	AutoCompleteRunnable(AutoCompleteEditView view) {
		this.view = view;
	}

	@Override
	public void run() {
		this.view.performDelayedAction();
	}
}
