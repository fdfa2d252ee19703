package com.galnonia.lovequotesmessages.models;

public class QuoteItem {
    public String author;
    public String description;
    public String imageUrl;
    public String link;
    public String shareText;
    public String subtitle;
    public String title;

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getDescription() {
        return this.description;
    }

    public String getShareText() {
        return this.shareText;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getLink() {
        return this.link;
    }

    public String getAuthor() {
        return this.author;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setDescription(String str) {
        this.description = str;
    }

    public void setShareText(String str) {
        this.shareText = str;
    }

    public void setSubtitle(String str) {
        this.subtitle = str;
    }

    public void setLink(String str) {
        this.link = str;
    }

    public void setAuthor(String str) {
        this.author = str;
    }

    public void setImageUrl(String str) {
        this.imageUrl = str;
    }
}
