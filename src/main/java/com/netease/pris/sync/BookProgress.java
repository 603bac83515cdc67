package com.netease.pris.sync;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pay information of a book order: for each book or chapter id its price, its discounted
 * price and its result code, and for the order the number of chapters chosen, the account
 * balance, the amount paid and the result code.
 */
public class BookProgress {

	private final Map<String, int[]> items = new LinkedHashMap<String, int[]>();

	private int totalCount;

	private int balance;

	private int paid;

	private int resultCode;

	public BookProgress(int resultCode, int totalCount, int balance, int paid) {
		this.resultCode = resultCode;
		this.totalCount = totalCount;
		this.balance = balance;
		this.paid = paid;
	}

	public void put(String id, int price, int discountPrice, int code) {
		items.put(id, new int[] { price, discountPrice, code });
	}

	private int get(String id, int field) {
		int[] item = items.get(id);
		return item != null ? item[field] : 0;
	}

	/** The price of the book or chapter, 0 when unknown. */
	public int getCount(String id) {
		return get(id, 0);
	}

	/** The discounted price. */
	public int getIndex(String id) {
		return get(id, 1);
	}

	/** The result code for the book or chapter, 0 when unknown. */
	public int getSize(String id) {
		return get(id, 2);
	}

	public void removeKey(String id) {
		items.remove(id);
	}

	/** The sum of the prices of all items. */
	public int sumValues() {
		int sum = 0;
		for (int[] item : items.values()) {
			sum += item[0];
		}
		return sum;
	}

	/** The number of chapters chosen. */
	public int getTotalCount() {
		return totalCount;
	}

	/** The account balance. */
	public int getPosition() {
		return balance;
	}

	/** The amount paid. */
	public int getLength() {
		return paid;
	}

	/** The result code of the order. */
	public int getCurrentIndex() {
		return resultCode;
	}
}
