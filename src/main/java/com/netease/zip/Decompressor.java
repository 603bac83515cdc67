/*
 * Chooses a reader for a zip entry by its compression method: stored entries (0) get a
 * DecryptingReader and deflated entries (8) get an UnzipProcessor. UnzipProcessors are taken from
 * a shared pool when one is free. recycle puts UnzipProcessors back into that pool for later
 * create calls.
 */
package com.netease.zip;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

public abstract class Decompressor
{

	/**
	 * Shared by all threads, so every access is synchronized on this queue.
	 */
	private static Queue POOL = new LinkedList();

	protected Decompressor()
	{
	}

	public Decompressor(EntryInputStream is, ZipEntry2 entry)
	{
	}

	public static Decompressor create(EntryInputStream is, ZipEntry2 entry) throws IOException
	{
		Object ret;
		switch(entry.compressionMethod)
		{
			case 0: // stored
				ret = new DecryptingReader(is, entry);
				break;
			case 8: // deflated
				synchronized(POOL)
				{
					if(!POOL.isEmpty())
					{
						UnzipProcessor processor = (UnzipProcessor)POOL.poll();
						ret = processor;
						// A pooled processor is rebound to the new stream and entry before reuse.
						processor.reset(is, entry);
					} else
					{
						ret = new UnzipProcessor(is, entry);
					}
				}
				break;
			default:
				// Any method other than 0 or 8 fails here.
				throw new ZipException("The method is not support!");
		}
		return ((Decompressor) (ret));
	}

	static void recycle(Decompressor decompressor)
	{
		// Only UnzipProcessors are pooled; other decompressors are simply dropped.
		if(decompressor instanceof UnzipProcessor)
			synchronized(POOL)
			{
				POOL.add((UnzipProcessor)decompressor);
			}
	}

	public abstract int read(byte buffer[], int off, int len) throws IOException;

	public abstract int readByte() throws IOException;

	public int getRemaining()
	{
		// The base class reports -1 for an unknown remaining count.
		return -1;
	}

}
