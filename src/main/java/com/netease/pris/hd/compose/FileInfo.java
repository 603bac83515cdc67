/*
 * Mutable file record with path, title, url, size and count; hidden defaults to false.
 */
package com.netease.pris.hd.compose;

public class FileInfo {

	public String path;
	public String title;
	public String url;
	public long size;
	public int count;
	public boolean enabled;
	public boolean hidden = false;
	
}
