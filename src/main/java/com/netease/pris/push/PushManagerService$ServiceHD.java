/*
 * Inherits all of PushManagerService's behaviour unchanged under a separate class name.
 */
package com.netease.pris.push;

public class PushManagerService$ServiceHD extends PushManagerService
{

}
