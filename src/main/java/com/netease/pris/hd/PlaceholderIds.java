/*
 * Declares an empty final class with no fields or methods.
 */
package com.netease.pris.hd;

public final class PlaceholderIds {
}
