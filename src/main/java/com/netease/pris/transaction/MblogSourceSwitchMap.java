/*
 * Declares an empty package-private class with no members at all.
 */
package com.netease.pris.transaction;

class MblogSourceSwitchMap {
}
