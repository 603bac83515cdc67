/*
 * Pairs a finished CachedImage with the callback that should receive it.
 */
package com.netease.imageloader;

import com.netease.pris.transaction.CachedImage;

class PendingRequest {
	ImageCallback callback;
	CachedImage request;
}
