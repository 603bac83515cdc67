/*
 * Inherits PushStartReceiver's connectivity handling unchanged under a separate class name.
 */
package com.netease.pris.push;

public class PushManagerService$StartHDReceiver extends PushStartReceiver
{

}
