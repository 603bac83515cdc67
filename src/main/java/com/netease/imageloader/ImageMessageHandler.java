/*
 * Runs ImageLoader's posted messages on the handler's looper thread. A message with what 1 carries
 * a url hash and callback for deliverError; what 2 carries a PendingRequest for deliverResult,
 * matching ImageLoader's constants.
 */
package com.netease.imageloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ImageMessageHandler extends Handler {
	final ImageLoader owner;

	public ImageMessageHandler(ImageLoader owner, Looper looper) {
		super(looper);

		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 1: // ImageLoader.MSG_CALLBACK
			owner.deliverError(msg.arg1, (ImageCallback) msg.obj);
			break;
		case 2: // ImageLoader.MSG_RESULT
			owner.deliverResult(msg.arg1, msg.obj);
			break;
		default:
			break;
		}

		super.handleMessage(msg);
	}

}
