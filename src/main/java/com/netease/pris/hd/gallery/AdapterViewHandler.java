package com.netease.pris.hd.gallery;

import android.os.Handler;

class AdapterViewHandler extends Handler implements Runnable {

	final MyAdapterView adapterView;

	AdapterViewHandler(MyAdapterView adapterView) {
		this.adapterView = adapterView;
	}

	public void run() {
		// wait until the pending data change has been laid out
		if (adapterView.dataChanged) {
			// Re-posts itself each loop pass until dataChanged is cleared, then fires the
			// selection callback once.
			post(this);
		} else {
			adapterView.fireOnSelected();
		}
	}

}
