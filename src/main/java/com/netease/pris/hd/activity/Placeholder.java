/*
 * Empty public class with no members or behaviour.
 */
package com.netease.pris.hd.activity;

public class Placeholder {
}
