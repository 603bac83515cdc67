/*
 * Small file helpers that report failure through return values after printing the stack trace.
 * writeWithHash and readWithHash share one record layout: a 4-byte length, a 4-byte
 * String.hashCode of the etag, then the content. The length counts the hash plus the content, so
 * records can be appended one after another and later skipped by reading each length.
 */
package com.netease.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileUtil {
    
    /**
     * True when the path is missing or its child count differs from originalCount. A plain file
     * lists as null and so counts as zero.
     */
    public static boolean isCountMismatch(File file, int originalCount) {
        if (file.exists()) {
            String[] children = file.list();
            int count = (children == null) ? 0 : children.length;
            return originalCount != count;
        }
        return true;
    }

    public static boolean writeWithHash(File file, boolean append, String etag, byte[] content) {
        try {
            FileOutputStream fos = new FileOutputStream(file, append);
            DataOutputStream dos = new DataOutputStream(fos);
            try {
                // Example: 10 content bytes write a length of 14, making an 18-byte record.
                dos.writeInt(4 + content.length);
                dos.writeInt(etag.hashCode());
                dos.write(content);
            } finally {
                dos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure deletes the whole file, including records appended earlier.
            if (file.exists()) {
                file.delete();
            }
            return false;
        }
    }
    
	public static boolean copyStream(InputStream is, File toFile) {
		FileOutputStream fout = null;
		boolean copied = false;
		try {
			fout = new FileOutputStream(toFile);
			int ln = 0;
			byte[] tmp = new byte[2048];
			// read returns -1 only at end of stream; a zero-length read simply loops again.
			while ((ln = is.read(tmp)) >= 0) {
				fout.write(tmp, 0, ln);
			}
			copied = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fout != null) {
					fout.close();
					// an incomplete copy is removed
					if (!copied) {
						toFile.delete();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A close failure turns the result false even after a full copy.
				copied = false;
			}
			try {
				// The caller's stream is closed in every case.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				copied = false;
			}
		}
		return copied;
	}
	
	public static boolean isCountMismatch(String absolutePath, int originalCount) {
        File file = new File(absolutePath);
        return isCountMismatch(file, originalCount);
    }

    public static boolean writeWithHash(String absolutePath, boolean append, String etag, byte[] content) {
        File file = new File(absolutePath);
        try {
            // The file is created first so a missing file can be appended to; a failure here also
            // deletes it.
            if (!file.exists()) {
                file.createNewFile();
            }
            return writeWithHash(file, append, etag, content);
        } catch (Exception e) {
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
            return false;
        }
    }
    
    public static boolean writeFile(String absolutePath, boolean append, byte[] content) {
		try {
			File file = new File(absolutePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream os = new FileOutputStream(file, append);
			try {
				os.write(content);
			} finally {
				os.close();
			}
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static byte[] readFile(File file) {
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				try {
					// The buffer is sized from available() and filled by a single read call.
					byte buffer[] = new byte[fis.available()];
					fis.read(buffer);
					return buffer;
				} finally {
					fis.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] readFile(String fileName) {
		File file = new File(fileName);
		return readFile(file);
	}
	
	public static byte[] readWithHash(String absolutePath, String etag, int segmentIndex) {
		File file = new File(absolutePath);
		if (file.exists()) {
			RandomAccessFile raf = null;
			try {
				raf = new RandomAccessFile(file, "r");
				int targetEtag = etag.hashCode();
				// Each earlier record is skipped by reading its length and skipping that many
				// bytes, which lands on the next record's length field.
				for (int index = 0; index < segmentIndex; ++index) {
				    raf.skipBytes(raf.readInt());
				}
        		int size = raf.readInt();
				int etagUint = raf.readInt();
				int contentSize = size - 4;
				// Content comes back only when the stored hash equals etag.hashCode() and the full
				// content is read. Otherwise, and after any exception, the result is null.
				if (etagUint == targetEtag && contentSize >=0) {
					byte[] content = new byte[contentSize];
					if (raf.read(content) == contentSize) {
						return content;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (raf != null) {
					try {
						raf.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

}
