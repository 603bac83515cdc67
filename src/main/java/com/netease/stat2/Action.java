/*
 * Enumerates the user actions that can be reported as statistics events.
 */
package com.netease.stat2;

public enum Action {
    EInstall,
    EUninstall,
    EAutoUpdate,
    ELogin,
    ELogout,
    ESignup,
    EOpen,
    EOpenMid,
    EOpenLink
}
