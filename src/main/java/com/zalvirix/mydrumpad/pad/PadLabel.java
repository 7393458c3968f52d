/*
 * Mutable holder for a single label string, null until set.
 */
package com.zalvirix.mydrumpad.pad;

public class PadLabel {

    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
