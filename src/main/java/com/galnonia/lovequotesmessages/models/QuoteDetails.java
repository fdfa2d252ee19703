/*
 * Holds quote data in public fields. index, text and source have getters only, tag and note have
 * getters and setters, and footer and size are reached only through the fields.
 */
package com.galnonia.lovequotesmessages.models;

public class QuoteDetails {
    public String footer;
    public int index;
    public String note;
    public int size;
    public String source;
    public String tag;
    public String text;

    public String getSource() {
        return this.source;
    }

    public String getTag() {
        return this.tag;
    }

    public int getIndex() {
        return this.index;
    }

    public String getText() {
        return this.text;
    }

    public String getNote() {
        return this.note;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
