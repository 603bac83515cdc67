/*
 * Receives parse progress: the AtomResult being filled, each parsed entry, root errors and result
 * updates.
 */
package com.netease.pris.protocol;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.AtomError;

public interface AtomListener
{
	public void setTaskManager(AtomResult taskManager);
	public void onResultUpdated(AtomResult taskManager);
	public void onError(AtomError error);
	public void onEntry(AtomEntry entry);
}
