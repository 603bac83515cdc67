/*
 * Background opener for a BookPageView: it may show a progress dialog, runs the renderer's
 * openBook off the main thread, and on success enables touch, draws the page and schedules a
 * refresh; loading is reset to false whatever the outcome.
 */
package com.netease.pris.hd.book.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.netease.pris.hd.R;

class OpenBookTask extends AsyncTask<Void, Void, Boolean> {

	public OpenBookTask(BookPageView bookView, boolean showProgress) {
		super();
		this.bookView = bookView;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			bookView.progressDialog = ProgressDialog.show(bookView.context, null, bookView.context.getString(R.string.book_opening), true, false);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return openBookInBackground(params);
	}

	protected Boolean openBookInBackground(Void... arg0) {
		return bookView.pageRenderer.openBook();
	}

	/**
	 * A failure shows the open-fail dialog only when progress was shown, so an open without
	 * progress fails without any dialog.
	 */
	protected void onOpened(Boolean result) {
		if (showProgress) {
			bookView.progressDialog.dismiss();
		}
		if (result) {
			bookView.touchEnabled = true;
			bookView.drawPage();
			bookView.refreshDelayed(0L);
		} else if (showProgress) {
			bookView.showOpenFailDialog();
		}
		bookView.loading = false;
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		onOpened(loaded);
	}

	final BookPageView bookView;
	private boolean showProgress;

}
