package com.netease.note.core;

/**
 * The binding state of a third-party account, as Subscribe.getBindingStatus reports it.
 */
public enum AccountStatus {
    STATUS_UNBOUND, STATUS_BOUND, STATUS_EXPIRED
}
