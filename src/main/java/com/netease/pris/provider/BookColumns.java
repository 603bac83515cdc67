/*
 * Column names for book rows: book-specific columns added to those inherited from
 * SubscribeBaseColumns, plus four bit-flag values.
 */
package com.netease.pris.provider;

public interface BookColumns  extends SubscribeBaseColumns {
	public static final String BOOK_STATE = "book_state";
	public static final String UPDATED = "updated";
	public static final String REFRESH = "refresh";
	public static final String TRANSLATOR = "translator";
	public static final String PAGE_URL = "page_url";
	public static final String MIME = "mime";
	public static final String BUYHREF = "buyhref";
	public static final String PAYDESC = "paydesc";
	/**
	 * FLAG_1 to FLAG_8 are distinct powers of two, so they can be OR-ed into one int and tested
	 * with &; for example 1|4 gives 5, and 5 & 4 is non-zero.
	 */
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_4 = 4;
	public static final int FLAG_8 = 8;
	
	public static final String SEQ = "seq";
	public static final String ACCOUNT="account";
	public static final String B_AUTHOR="b_author";
	public static final String GP_NAME="gp_name";

}
