/*
 * Marks a hashed callback that also receives failures from ImageLoader.onFailure.
 */
package com.netease.imageloader;

public abstract class PersistentImageCallback extends HashedImageCallback {

}
