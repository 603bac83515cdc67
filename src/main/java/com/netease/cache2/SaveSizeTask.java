package com.netease.cache2;

/** Runnable that saves the size of a DiskStore.
 */
final class SaveSizeTask implements Runnable {
	/**
	 * Counts are recorded as saved before the write, so addBytes measures drift from this point.
	 */
	final DiskStore store;
	SaveSizeTask(DiskStore store) {
		this.store = store;
	}

	@Override
	public void run() {
		store.savedCount = store.getCount();
		DiskStore.writeSizeFile(store);
	}

}
