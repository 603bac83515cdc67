/*
 * Contract for list data holders: release them, reload them, and restore them from a saved Bundle.
 */
package com.netease.pris.hd.activity;

import android.os.Bundle;

public interface ListDataSource {
	
	public abstract void release();
	
	public abstract void reload();

	public abstract void restoreState(Bundle bundle);
}
