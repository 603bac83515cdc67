/*
 * Marks a TaskListener for image requests; it adds no methods.
 */
package com.netease.imageloader;

import com.netease.framework.task.TaskListener;

public interface ImageRequestListener extends TaskListener {

}
