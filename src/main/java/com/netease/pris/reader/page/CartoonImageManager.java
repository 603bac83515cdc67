/*
 * Loads cartoon page bitmaps by path away from the calling thread and hands them to callbacks.
 * requestBitmap answers from a soft cache at once, or queues the callback under the path and posts
 * the path to a low-priority decode thread. DecodeHandler decodes there through findBitmap and
 * decodeBitmap, caches the result and posts it to CartoonResultHandler. That handler runs on the
 * thread that built this manager and calls the queued callbacks for the path. cancelRequest
 * withdraws a callback, and release stops the decode thread and empties the cache and queue.
 */
package com.netease.pris.reader.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.netease.cache.SoftCache;
import com.netease.pris.reader.io.file.BookEntry;
import com.netease.pris.storage.BookStore;
import com.netease.pris.transaction.RequestManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CartoonImageManager {


    private final String tag = "CartoonImageManager";

    /**
     * Receives decoded results. It is built without an explicit looper, so it is bound to the
     * looper of the thread that runs the constructor.
     */
    Handler resultHandler;

    /**
     * Shared between the requesting thread and the decode thread, so every access in this document
     * locks on it.
     */
    SoftCache bitmapCache = new SoftCache();


    /**
     * Maps each path to the list of callbacks waiting for it. An entry is removed when its result
     * is delivered or when its last callback is cancelled.
     */
    Map pendingCallbacks = new HashMap();

    private DecodeHandler decodeHandler;

    private HandlerThread decodeThread;

    private Context context;

    private int viewWidth;

    private int viewHeight;

    public CartoonImageManager(Context context, int width, int height) {
        resultHandler = new CartoonResultHandler(this);
        this.context = context;
        viewWidth = width;
        viewHeight = height;
        if (decodeThread == null) {
            // Minimum priority keeps decoding from competing with the requesting thread. The
            // handler is created after start() because getLooper() waits until the thread's looper
            // exists.
            decodeThread = new HandlerThread("cartoon decode");
            decodeThread.setPriority(Thread.MIN_PRIORITY);
            decodeThread.start();
            decodeHandler = new DecodeHandler(this, decodeThread.getLooper());
        }

    }

    /**
     * Decodes an entry scaled down to roughly the view size, preferring a sibling "_small" file
     * when one exists and opens. Returns null when no stream opens or when every attempt fails.
     */
    private Bitmap decodeBitmap(BookEntry entry){
    	Bitmap retBitmap = null;
    	InputStream bitmapStream = null;
    	// true while the stream comes from the "_small" variant
    	boolean openedSmall = true;
        BookEntry smallEntry = findSmallVersion(entry);
    	try {
	        if(smallEntry != null){
	        	try {
	        		bitmapStream = smallEntry.openStream();
				} catch (IOException e) {
					
				}
	        }
	       if(bitmapStream == null){
	       		bitmapStream = entry.openStream();
	       		openedSmall = false;
	       }

	       if(bitmapStream == null){
		        return retBitmap;
	        }
           // The first pass reads only the image bounds and consumes the stream, which is why the
           // stream is closed and later reopened.
           BitmapFactory.Options op = new BitmapFactory.Options();
           op.inJustDecodeBounds = true;
           retBitmap = BitmapFactory.decodeStream(bitmapStream, null, op);
           bitmapStream.close();
           bitmapStream = null;
           op.inJustDecodeBounds = false;
           // The sample size is the larger integer ratio of image size to view size. A 1600x2400
           // image in an 800x600 view gives ratios 2 and 4, so inSampleSize becomes 4. It is set
           // only when a ratio exceeds 1.
           int wr = op.outWidth / viewWidth;
           int hr = op.outHeight / viewHeight;
           int v = 1;
           if(wr > 1 || hr > 1){
        	   v = wr > hr ? wr : hr;
        	   op.inSampleSize = v;
           }
           // RGB_565 stores two bytes per pixel, half the memory of the default ARGB_8888.
           op.inPreferredConfig = Bitmap.Config.RGB_565;
           // up to three decode attempts, freeing memory between them
           for (int i = 1; i <= 3; i++) {
			   // Reopens whichever file the first open succeeded on, so the small variant is used
			   // for every attempt once it was chosen.
			   if(openedSmall){
	        	   bitmapStream = smallEntry.openStream();
			   }
			   else{
	        	   bitmapStream = entry.openStream();
			   }
		       if(bitmapStream != null){
		    		try {
						retBitmap = BitmapFactory.decodeStream(bitmapStream, null, op);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
        		   bitmapStream.close();
        		   bitmapStream = null;
                   if(retBitmap != null){
                	   break;
        		   } 
		       }
               // Reached only when an attempt produced no bitmap. Requesting a collection and
               // pausing 100 ms gives memory a chance to free up before the next try.
               System.gc();
               try {
            	   Thread.sleep(100);
    		   } catch (InterruptedException e2) {
	    		   e2.printStackTrace();
	    	   }
           }
           
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException ex) {
    		ex.printStackTrace();
    	} catch (OutOfMemoryError e) {
    		e.printStackTrace();
    	} finally {
    		if (bitmapStream!=null) {
    			try {
    				bitmapStream.close();
    			} catch(IOException ioEx) {
    				ioEx.printStackTrace();
    			}
    		}
    	}
        

        return retBitmap;
    }

    protected Bitmap loadBitmap(String path) {
        return findBitmap(path);
    }

    

    /**
     * Builds the sibling name by inserting "_small" before the last ".<extension>", so
     * "pages/p1.jpg" with extension "jpg" becomes "pages/p1_small.jpg". Returns null when the
     * entry, its path or its extension is null, when the suffix is not found, or when the sibling
     * does not exist.
     */
    protected BookEntry findSmallVersion(BookEntry entry) {
        BookEntry retEntry = null;
        if(entry != null){
        	String filePath = entry.getPath();
            String exc = entry.getExtension();
            if (exc != null && filePath != null) {
                StringBuilder builder = new StringBuilder(filePath);
                int index = filePath.lastIndexOf('.' + exc);

                if (index != -1) {
                    builder.insert(index, "_small");
                    entry = BookEntry.fromPath(builder.toString());
                    if(entry.exists()){
                    	retEntry = entry;
                   } 
                }
            }
        }
        return retEntry;
    }

    /**
     * Quitting the looper ends the decode thread and discards messages still queued there.
     */
    public void release() {
        Looper looper = decodeThread.getLooper();
        if (looper != null) looper.quit();
        decodeThread = null;
        synchronized (bitmapCache) {
            bitmapCache.clear();
        }

        pendingCallbacks.clear();

    }

    /**
     * On a cache hit the callback runs synchronously on the caller's thread. On a miss the
     * callback is queued and a decode message is sent with the path's hash code as its what, which
     * cancelRequest uses to withdraw it. A null callback still triggers decoding and so fills the
     * cache.
     */
    public void requestBitmap(String path, BitmapCallback callback) {
        if (bitmapCache != null && path != null) {
            Bitmap bmp = null;

            synchronized (bitmapCache) {
                bmp = (Bitmap) bitmapCache.get(path);
            }
            
            if (bmp != null) {
                if (callback != null) {
                    callback.onBitmapLoaded(path, bmp);
                }
            } else {
                if (callback != null) {
                    List l = (List) pendingCallbacks.get(path);
                    if (l == null) l = new LinkedList();
                    l.add(callback);
                    pendingCallbacks.put(path, l);
                }
                decodeHandler.obtainMessage(path.hashCode(), path).sendToTarget();
            }
        }
    }

    protected Bitmap findBitmap(String path) {
        // Resolves the path to the prefixed href first. If that does not exist, it looks for a
        // container named after the path with ".prisbookcontainer" appended.
        BookEntry entry = BookEntry.fromPath(BookModel.getInstance().getPrefixedHref(path));
        
        if (!entry.exists()) {
        	entry = BookEntry.fromPath(BookModel.getInstance().getPathPrefix() + path + ".prisbookcontainer");
            if (entry.exists()) {
            	BookEntry container = entry;
            	ChapterInfo info = null;
            	info = BookStore.queryCatalogItem(context, RequestManager.getInstance().getUserAccountOrDefault(), 
            			BookModel.getInstance().getBookId(), path);
            	
            	String decodeKey = null;
            	// The container gets a decryption key only when the catalog item for this book and
            	// path has both a cipher and a nonce. Otherwise its key is set to null.
            	if (info != null && info.cipher != null && info.nonce != null) {
            		decodeKey = BookStore.decryptId(info.cipher, BookModel.getInstance().getBookId(), info.nonce);
            	}
            	entry.setKey(decodeKey);
            	
            	String fileName = BookModel.getInstance().getHrefFor(path);
                // Picks the first child whose name ends with the path's href. When none matches,
                // the container itself is decoded.
                Iterator iter = entry.listChildren().iterator();
                boolean find = false;
                while (iter.hasNext()) {
                	entry = (BookEntry)iter.next();
                	if (entry.getName().endsWith(fileName)) {
                		find = true;
                		break;
                	}
                }
                if (!find) {
                	entry = container;
                }
            }
        }

        if (entry != null && entry.exists()) {
            return decodeBitmap(entry);
        }

        return null;
    }



    /**
     * The queued decode message is dropped only when the last callback for a path is removed, so
     * other waiters still receive the bitmap.
     */
    public void cancelRequest(String path, BitmapCallback callback) {
        if (pendingCallbacks != null) {
            List l = (List) pendingCallbacks.get(path);
            if (l != null) {
                l.remove(callback);
                if (l.size() == 0) {
                    pendingCallbacks.remove(path);
                    decodeHandler.removeMessages(path.hashCode());
                }

            }
        }


    }
}
