/*
 * Holds five public String fields (author, category, image, language and quote), each with a
 * getter and setter that read or assign the field directly with no checks, so nulls pass through
 * unchanged.
 */
package com.galnonia.lovequotesmessages.models;

public class QuoteRecord {
    public String author;
    public String category;
    public String image;
    public String language;
    public String quote;

    public String getImage() {
        return this.image;
    }

    public String getLanguage() {
        return this.language;
    }

    public String getAuthor() {
        return this.author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return this.category;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public String getQuote() {
        return this.quote;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
