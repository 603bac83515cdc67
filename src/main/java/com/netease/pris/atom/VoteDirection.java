/*
 * The two directions of a vote, up or down.
 */
package com.netease.pris.atom;

public enum VoteDirection {
    EUp, EDown
};
