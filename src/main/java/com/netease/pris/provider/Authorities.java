package com.netease.pris.provider;

/**
 * Authorities must match the provider declarations, or CONTENT_URIs built from them cannot be
 * resolved. BOOK_PAD serves the book tables.
 */
public class Authorities {
	
	public static final String PRIS_HD   = "prisHD";
	
	public static final String BOOK_PAD   = "book_pad_authority";
}
