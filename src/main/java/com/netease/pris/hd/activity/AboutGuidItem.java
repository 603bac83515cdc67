/*
 * Holds a text label and an integer code, tied to the owning about-guide activity; all three are
 * set once in the constructor and only read afterwards.
 */
package com.netease.pris.hd.activity;

class AboutGuidItem {
    final AboutGuidActivity activity;

    private int code;

    private String label;

    public AboutGuidItem(AboutGuidActivity activity, String label, int Code) {
        this.activity = activity;
        this.label = label;
        this.code = Code;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }
}
