/*
 * Extracts zip archives into a directory. unzipFile reads a cached HTTP response with
 * java.util.zip, returns the destination path with a trailing slash, and deletes the response and
 * returns null on any failure. unzip reads through ZipFile2 with an optional password and
 * propagates IOExceptions. Both check every entry with isInside so nothing is written outside the
 * target folder.
 */
package com.netease.zip;

import com.netease.cache2.HttpResponse2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
	private static final int BUFFER_SIZE = 2048;

	public final static String unzipFile(HttpResponse2 response,final String targetPath){
		if(response.exists()){
			String destPath;
			// The trailing slash lets destPath + entry name form a path beneath the target.
			if(!targetPath.endsWith("/")){
				destPath = targetPath+"/";
			}else{
				destPath = targetPath;
			}
			ZipFile zipFile = null;
			BufferedOutputStream dest = null;
			BufferedInputStream is = null;
			try {
				zipFile = new ZipFile(response.getPath());
				File file= new File(destPath);
				if(!file.exists()){
					file.mkdirs();
				}
				Enumeration<? extends ZipEntry> e = zipFile.entries();
				while ( e.hasMoreElements() ) {
					ZipEntry entry = (ZipEntry) e.nextElement();
					if (entry.isDirectory() ) {
						File dir = new File(destPath + entry.getName());
						// Directory entries resolving outside the target are skipped without
						// error.
						if(isInside(file, dir)){
							dir.mkdirs();
						}
					} else {
						dest = null;
						is = new BufferedInputStream(zipFile.getInputStream(entry));
						int count;
						byte data[] = new byte[BUFFER_SIZE];
						File saveformfile;
						saveformfile = new File(destPath,entry.getName());
						// skip entries that would be written outside the target folder
						if(!isInside(file, saveformfile)){
							// The entry stream is closed before skipping, since the loop reassigns
							// is on the next file.
							is.close();
							continue;
						}
						File parentDir = saveformfile.getParentFile();
						if(null!=parentDir && !parentDir.exists()){
							parentDir.mkdirs();
						}
						FileOutputStream fos = new FileOutputStream(saveformfile);
						dest = new BufferedOutputStream(fos, BUFFER_SIZE);
						// Copies in BUFFER_SIZE chunks until the entry stream reports -1.
						while ((count = is.read(data, 0, BUFFER_SIZE)) != -1) {
							dest.write(data, 0, count);
						}
						dest.flush();
						dest.close();
						is.close();
					}
				}
				zipFile.close();
				return destPath;
			} catch (Exception e) {
				// Any failure closes whatever streams are open, deletes the cached response and
				// makes the method return null.
				e.printStackTrace();
				try { if(null!=dest){ dest.close(); } } catch (IOException ignored) {}
				try { if(null!=is){ is.close(); } } catch (IOException ignored) {}
				try { if(null!=zipFile){ zipFile.close(); } } catch (IOException ignored) {}
				response.delete();
			}
		}
		return null;
	}
	
	public final static void unzip(final File inputFile,final File targetPath) throws IOException{
		unzip(inputFile, targetPath, null);
	}
	
	public final static void unzip(final File inputFile,final File targetPath,final String passwd) throws IOException{
		InputStream is = null;
		FileOutputStream fos = null;
		// A missing archive returns silently without creating the target.
		if(!inputFile.exists()){
			return;
		}
		if(!targetPath.exists()){
			targetPath.mkdirs();
		}
		ZipFile2 zip = new ZipFile2(inputFile.getPath());
		// Without a password, entries are read with none set.
		if(null != passwd){
			zip.setPassword(passwd);
		}
		Collection entries = zip.getEntries();

		if(null!=entries&&entries.size()>0)
		{
			Iterator it = entries.iterator();
			while(it.hasNext())
			{
				ZipEntry2 entry = (ZipEntry2)it.next();
				// Names ending in "/" are treated as directories and only created, never written.
				if(entry.entryName.endsWith("/")){
					File file =new File(targetPath, entry.entryName);
					if(isInside(targetPath, file)){
						file.mkdirs();
					}
				}else{
					try{
						is = zip.getInputStream(entry.entryName);
						File target = new File(targetPath, entry.entryName);
						// skip entries that would be written outside the target folder
						if(!isInside(targetPath, target)){
							continue;
						}
						File targetFolder = target.getParentFile();
						// The parent is never null, since target is built under targetPath.
						if(!targetFolder.exists()){
							targetFolder.mkdirs();
						}
						fos = new FileOutputStream(target);
						byte[] buf = new byte[BUFFER_SIZE];
						int c;
						// Copying stops on a read returning 0 or -1.
						while((c = is.read(buf))>0)
						{
							fos.write(buf, 0, c);
						}
					}finally{
						if(null!=fos){
							fos.close();
						}
						if(null!=is){
							is.close();
						}
					}
				}
			}
		}
	}
	
	private static boolean isInside(File dir, File file) throws IOException{
		// The separator is appended so "/out" does not match "/outside/x". Canonical paths resolve
		// "../" first, so an entry "../x" under "/out" becomes "/x" and fails the check.
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}
	
	private static boolean deleteRecursively(File file){
		if(file.exists()){
			File[] filearray = file.listFiles();
			if(null == filearray || filearray.length<=0){
				return true;
			}
			for(int i=0;i<filearray.length;i++){
				// Subdirectories are emptied depth-first; the results of deleting children are
				// ignored, and only the final delete decides the return value.
				if(filearray[i].isDirectory()){
					deleteRecursively(filearray[i]);
				}else{
					filearray[i].delete();
				}
				filearray[i] = null;
			}
		}
		return file.delete();
	}
}
