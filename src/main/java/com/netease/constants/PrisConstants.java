package com.netease.constants;

/**
 * PRIS constants
 */
public interface PrisConstants {
    /**
     * Fields in an interface are implicitly public static final, so these flags are compile-time
     * constants copied into every class that reads them.
     */
    public static final boolean ENABLE_STATE = true;

    /* Platform name */
    public static final String platformName = "androidPad";
    /* Platform id */
    public static final String platformId = "androidpad";

    /* Client version */
    public static final String version = "1.2.2";

    public static final boolean ENABLE_CACHE = true;

    /* Mimetypes associated with books */
    public String[] bookMimeTypes = { "application/prisbookcontainer", "application/epub+zip", "application/prismag" };
}
