/*
 * String preferences grouped by a name: read with a default, write, remove one key, or clear a
 * whole group.
 */
package com.netease.storage;

public interface PrefsStore {

	public String getString(String preferanceName, String key,
			String def);

	public void clear(String preferanceName);

	public void remove(String preferanceName, String key);

	public void putString(String preferanceName, String key, String value);

}
