/*
 * Sends an empty message with what 0 to the interceptor's handler about every 20 ms until
 * requestStop is called.
 */
package com.netease.pris.hd.view;

class InterceptorPollThread extends Thread {
	final TouchInterceptor interceptor;

	InterceptorPollThread(TouchInterceptor interceptor) {
		super();
		this.interceptor = interceptor;
	}

	private boolean stopped = false;

	public void requestStop() {
		stopped = true;
	}

	@Override
	public void run() {
		while (!stopped) {
			interceptor.handler.sendEmptyMessage(0);
			
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
				e.printStackTrace();

			}

			
		}
	}
}
