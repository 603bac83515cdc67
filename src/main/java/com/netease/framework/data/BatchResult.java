package com.netease.framework.data;

import java.util.Map;

/**
 * The answer to a request made for several ids at once: a yes or no for each id.
 */
public class BatchResult {
    private final Map flags;

    public BatchResult(Map flags) {
        this.flags = flags;
    }

    /** False for an id the answer does not name. */
    public boolean getFlag(String id) {
        return Boolean.TRUE.equals(flags.get(id));
    }
}
