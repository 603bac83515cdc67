package com.netease.pris.reader.page;

/**
 * The stored record of a book for one account: its sale and download state and where reading
 * stopped (chapter id, paragraph index and character offset in it).
 */
public class ReadingProgress {
	public long id;
	public String bookId;
	public int vip;
	public int payment;
	public int integrity;
	public int synced;
	public String cp;
	public String nn;
	public long readTime;
	public float readPercentage;
	public String chapter;
	public int paragraph;
	public int word;
	public String preset1;
	public String preset2;
	public String preset3;
	/** the book's encrypted key and its salt, for BookStore.decryptId */
	public String cipher;
	public String nonce;
	/** the book version the file was fetched for (column book_updated_time) */
	public long payTime;
	/** download percentage, -1 when not downloaded (column download_precentage) */
	public float percent;
}
