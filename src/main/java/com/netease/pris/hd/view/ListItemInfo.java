/*
 * Mutable holder for one offline download list row, with its title, subtitle, check state and
 * owning OfflineDownloadDialog.
 */
package com.netease.pris.hd.view;

public class ListItemInfo {
	
	final OfflineDownloadDialog owner;
	
	public String title;
	
	public String subtitle;
	
	public boolean checked;

	public ListItemInfo(OfflineDownloadDialog owner, String title, String subtitle, boolean checked) {
		this.owner = owner;
		this.title = title;
		this.subtitle = subtitle;
		this.checked = checked;
	}
	
}
