/*
 * Filename filter that accepts only names ending in .st. It is used when listing saved statistics
 * files to resend them oldest first.
 */
package com.netease.stat.storage;

import java.io.File;
import java.io.FilenameFilter;

final class StatFileFilter implements FilenameFilter {
    
    final StatTransaction transaction;
    
    StatFileFilter(StatTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".st");
    }

}
