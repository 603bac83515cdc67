/*
 * Empty holder type with no fields or methods, so it carries no state.
 */
package com.netease.pris.hd.adapter;

class EmptyHolder {

}
