/*
 * A recent-search suggestion provider built on Android's SearchRecentSuggestionsProvider.
 */
package com.netease.pris.provider;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.netease.pris.hd.activity.SearchActivity";
	public final static int MODE = DATABASE_MODE_QUERIES;
	
	/**
	 * setupSuggestions runs in the constructor, before the base class serves any query. AUTHORITY
	 * must match the authority this provider is declared with.
	 */
	public SearchSuggestionProvider() {
	   setupSuggestions(AUTHORITY, MODE);
	}
}
