/*
 * Maps string keys to PacketBody objects through a synchronized Hashtable, which throws
 * NullPointerException on a null key or value; the table is public, so callers can also use it
 * directly.
 */
package com.netease.pris.push.link;

import java.util.Enumeration;
import java.util.Hashtable;

public class PacketBodyMap {
	public Hashtable table = new Hashtable();

	public Enumeration keys() {
		return this.table.keys();
	}

	public void remove(String key) {
		this.table.remove(key);
	}

	public void put(String key, PacketBody value) {
		this.table.put(key, value);
	}

	public int size() {
		return this.table.size();
	}

	public PacketBody get(String key) {
		return (PacketBody) this.table.get(key);
	}

	public void clear() {
		this.table.clear();
	}
}
