/*
 * Enumerates the products a statistics report can name as its source.
 */
package com.netease.stat2;

public enum Product {
    ERPMMS,
    EPRIS,
    ENBA,
    EMBlog,
    EBlog,
    EDrMicro
}
