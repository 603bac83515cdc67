package com.netease.pris.reader.page;

/**
 * A chapter row of a book's catalog as stored by BookStore: where its file comes from, its
 * price and whether it has been bought. cipher and nonce are the chapter container's encrypted
 * key and its salt, which BookStore.decryptId turns into the container password.
 */
public class ChapterInfo {
	public int id;
	public String bookId;
	public String cp;
	public String nn;
	public String chapterId;
	public String title;
	public String href;
	/** the book directory the chapter file goes into */
	public String pathPrefix;
	public String url;
	public String fileName;
	public String fileKey;
	public String md5;
	public int playOrder;
	public int price;
	public int vip;
	public int payStatus;
	public String cipher;
	public String nonce;
	public int layoutType;
	public int sourceType;
	public int free;
	public int length;
	public String version;

	public int getId() {
		return id;
	}

	public String getLink() {
		return url;
	}
}
