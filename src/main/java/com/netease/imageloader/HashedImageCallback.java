/*
 * Stores the cache-key hash of the callback's current request; matchesTag compares only that hash,
 * and -1 means none.
 */
package com.netease.imageloader;

public abstract class HashedImageCallback implements ImageCallback {

	int hash = -1;

	protected void resetHash() {
		hash = -1;
	}

	@Override
	public boolean matchesTag(String url, int hashcode) {
		return (this.hash == hashcode);
	}

}
