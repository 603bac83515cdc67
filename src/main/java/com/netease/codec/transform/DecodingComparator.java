package com.netease.codec.transform;

import java.util.Comparator;

public class DecodingComparator implements Comparator {
	private StringDecoder decoder;

	public DecodingComparator() {
	}

	public DecodingComparator(StringDecoder decoder) {
		this.decoder = decoder;
	}

	@Override
	public int compare(Object arg0, Object arg1) {
		// Built without a decoder, the values compare as they are (their natural order).
		if (decoder == null)
			return ((Comparable) arg0).compareTo(arg1);
		try {
			return ((Comparable) decoder.decode(arg0)).compareTo((Comparable) decoder
					.decode(arg1));
		} catch (DecodeException e) {
			// A decode failure makes the pair compare as equal instead of aborting the sort.
			return 0;
		}
	}

}
