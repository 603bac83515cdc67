/*
 * Single-method interface exposing reset() to its callers.
 */
package com.netease.transport;

public interface Resettable
{
    void reset();
}
