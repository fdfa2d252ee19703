/*
 * Holds a text label and an integer count, reachable through the accessors or directly through the
 * public fields.
 */
package com.galnonia.lovequotesmessages.models;

public class Badge {
    public String label;
    public int count;

    public int getCount() {
        return count;
    }

    public String getLabel() {
        return label;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(Integer index) {
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
