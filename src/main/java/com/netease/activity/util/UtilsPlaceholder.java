/*
 * Declares an empty public class with no fields or methods.
 */
package com.netease.activity.util;

public class UtilsPlaceholder {
}
