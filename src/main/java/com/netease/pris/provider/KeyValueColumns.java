/*
 * Column name constants for rows keyed by name within a group_name, each holding a value and a
 * type.
 */
package com.netease.pris.provider;

public interface KeyValueColumns {
	public static final String NAME = "name";
	public static final String GROUP_NAME = "group_name";
	public static final String VALUE = "value";
	public static final String TYPE = "type";
}
