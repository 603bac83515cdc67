/*
 * Declares an empty package-private class that has no members or behavior.
 */
package com.netease.pris.hd.gallery;

class EmptyAdapterPlaceholder {
}
