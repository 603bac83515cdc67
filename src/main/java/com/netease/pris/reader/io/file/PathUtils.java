package com.netease.pris.reader.io.file;

/**
 * Path helpers for hrefs inside a book.
 */
public class PathUtils {

	/**
	 * Resolves "." and ".." segments, so "text/../images/./a.png" gives "images/a.png". A ".."
	 * with nothing left to remove is dropped.
	 */
	public static String normalize(String path) {
		if (path == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		String[] parts = path.split("/", -1);
		java.util.ArrayList<String> stack = new java.util.ArrayList<String>();
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i];
			if (p.equals(".")) {
				continue;
			} else if (p.equals("..")) {
				if (!stack.isEmpty() && !(stack.size() == 1 && stack.get(0).length() == 0)) {
					stack.remove(stack.size() - 1);
				}
			} else if (p.length() > 0 || i == 0 || i == parts.length - 1) {
				stack.add(p);
			}
		}
		for (int i = 0; i < stack.size(); i++) {
			if (i > 0) {
				out.append('/');
			}
			out.append(stack.get(i));
		}
		return out.toString();
	}
}
