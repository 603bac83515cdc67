package com.netease.zip;

import java.io.IOException;

/**
 * IOException subtype for zip format errors, such as an unsupported compression method.
 */
public class ZipException extends IOException
{
	public ZipException(String s)
	{
		super(s);
	}
}
