/*
 * Trim callback that posts a space-limit notice when the offline cache is large.
 */
package com.netease.pris.offline;

import com.netease.activity.util.NotifyUtils;
import com.netease.cache2.TrimProgress;
import com.netease.http.cache.CacheManager;

public class CacheTrimTask extends TrimProgress {

	@Override
	public void reportDone() {
		long cacheSize = CacheManager.getOffCache().getSize();

		if (cacheSize >= 1073741824L) {
			// Shifting right by 20 turns bytes into MiB, so 1073741824 bytes becomes 1024.
			NotifyUtils.notifySpaceLimit((int)(cacheSize >> 20));
		}
	}

}
