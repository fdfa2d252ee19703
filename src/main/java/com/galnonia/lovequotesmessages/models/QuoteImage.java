package com.galnonia.lovequotesmessages.models;

/**
 * A picture quote: a document of a Firestore picture set ("quotes" or the set a tag chip names),
 * also kept as JSON in the preferences (the session copy and the favourites). Its one field p is
 * the picture's path on the image host (AppUtils.buildImageUrl). Two pictures are equal when their
 * paths are.
 */
public class QuoteImage {
    /**
     * Firestore maps the document field by this name, so renaming it stops stored pictures from
     * being read.
     */
    public String p;

    public QuoteImage() {
    }

    public QuoteImage(String p) {
        this.p = p;
    }

    public String getImagePath() {
        return p;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuoteImage)) {
            return false;
        }
        // Two pictures without a path are equal to each other.
        return p != null ? p.equals(((QuoteImage) o).p) : ((QuoteImage) o).p == null;
    }

    @Override
    public int hashCode() {
        return p != null ? p.hashCode() : 0;
    }
}
