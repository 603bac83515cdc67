/*
 * Loads one chapter off the UI thread and hands the result back to EpubPageFactory. The background
 * step checks the chapter through BookModel, then loads it and attaches annotations through the
 * owner. The main-thread step lays out and caches the result only if owner.loadingChapters still
 * maps the chapter name to this task, and then removes that mapping.
 */
package com.netease.pris.reader.page;

import android.os.AsyncTask;

import com.netease.logging.Logger;

class ChapterLoadTask extends AsyncTask<String, Void, TextLayout> {

	final EpubPageFactory owner;
	private String chapterName;

	ChapterLoadTask(EpubPageFactory owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected void onPreExecute() {
	}

	protected TextLayout loadChapter( String... chapter ) {
		chapterName = chapter[0];
		TextLayout layout = null;
		
		try {
			// Chapters that BookModel cannot resolve to an href are not loaded, and the task
			// yields null.
			if( BookModel.getInstance().getPrefixedHref(chapterName) != null ) {
				layout = owner.loadChapterFile( chapterName, true );
				owner.attachAnnotations( layout );
			}
		} catch( Exception e ) {
			Logger.d("EpubPageFactory_v2", "load chapter = " + chapterName + " error:" + e.getMessage());
			layout = null;
		}
		
		return layout;
	}
	
	protected void onChapterLoaded( TextLayout layout ) {
		if ( owner.loadingChapters != null ) {
			// Only the task still registered for this chapter lays it out, caches it and removes
			// the registration.
			if ( owner.loadingChapters.get(chapterName) == this ) {
				if ( layout != null ) {
					owner.layoutLines( layout );
					owner.cacheChapter( layout );
				}
				owner.loadingChapters.remove( chapterName );
			} else if ( layout != null ) {
				// a newer task owns this chapter, so drop this result
				layout.clear();
			}
		}
	}
	
	@Override
	protected TextLayout doInBackground(String... params) {
		return loadChapter( params );
	}

	@Override
	protected void onPostExecute(TextLayout result) {
		onChapterLoaded(result);
	}

	
}
