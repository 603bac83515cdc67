package com.netease.cache2;

/**
 * Snapshot built by ShardedStore.buildInfo, with negative counts clamped to 0.
 */
public class FileInfo {
	public String path;		// store directory path
	public int size; 		// number of entries in the store
	public long length; 	// total length in bytes
	public ShardedStore store; 	// attached store
	@Override
	public String toString() { 
		return "Path: " + path + " Size: " + size + " Length: " + length;
	}
}
