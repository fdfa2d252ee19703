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

    public void setCount(int i) {
        this.count = i;
    }

    public void setIndex(Integer num) {
    }

    public void setLabel(String str) {
        this.label = str;
    }
}
