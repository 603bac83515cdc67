package com.netease.pris.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.text.format.Formatter;

import com.netease.util.FileUtil;

/**
 * File helpers for books and caches.
 */
public class FileUtils {
	private static final String LIST_FILE = "list";

	/** The unpacked copy of a book: "dir/name" gives the hidden "dir/.name". */
	public static String getUnzipDir(String path) {
		File file = new File(path);
		return new File(file.getParentFile(), "." + file.getName()).getPath();
	}

	/** The extension with its dot (".epub"), or "" when the name has none. */
	public static String getExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot == -1 ? "" : name.substring(dot);
	}

	public static String formatSize(Context context, long bytes) {
		return Formatter.formatFileSize(context, bytes);
	}

	/** The size of a file, or the total size of the files under a directory. */
	public static long getFileSize(File file) {
		File[] children = file.listFiles();
		if (children == null)
			return file.length();
		long size = 0;
		for (File child : children)
			size += getFileSize(child);
		return size;
	}

	public static boolean deleteDirectory(String path) {
		return path != null && deleteDirectory(new File(path));
	}

	/** Deletes a directory and everything under it. */
	public static boolean deleteDirectory(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children)
				deleteDirectory(child);
		}
		return dir.delete();
	}

	/** Copies the files under fromDir into toDir, keeping the tree. */
	public static void copyFiles(String fromDir, String toDir) {
		File[] children = new File(fromDir).listFiles();
		if (children == null)
			return;
		for (File child : children) {
			File target = new File(toDir, child.getName());
			if (child.isDirectory()) {
				copyFiles(child.getPath(), target.getPath());
			} else {
				try {
					target.getParentFile().mkdirs();
					FileUtil.copyStream(new FileInputStream(child), target);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Writes the list, one entry a line, to the list file in dir. */
	public static boolean saveList(File dir, List list) {
		dir.mkdirs();
		try {
			FileWriter w = new FileWriter(new File(dir, LIST_FILE));
			try {
				for (Object item : list)
					w.write(item + "\n");
			} finally {
				w.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
