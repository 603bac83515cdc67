package com.netease.pris.atom.data;

import java.util.LinkedList;

/**
 * Plain mutable holder. links is an untyped list and stays null until assigned.
 */
public class Feed {
	public String title;
	public String author;
	public String cover;
	public String summary;
	public long time;
	public LinkedList links;

	// an ad feed: its id, target, expiry time and the stored JSON of its images (links)
	public String uid;

	public String href;

	public long expires;

	public String content;
}
