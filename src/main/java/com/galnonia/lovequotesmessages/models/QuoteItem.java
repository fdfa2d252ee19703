package com.galnonia.lovequotesmessages.models;

public class QuoteItem {
    public String author;
    public String description;
    public String duration;
    public String headline;
    public String imageUrl;
    public String link;
    public String publishedAt;
    public String shareText;
    public String subtitle;
    public String thumbnailPath;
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

    public String getHeadline() {
        return this.headline;
    }

    public String getPublishedAt() {
        return this.publishedAt;
    }

    public String getDuration() {
        return this.duration;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public void setHeadline(String str) {
        this.headline = str;
    }

    public void setPublishedAt(String str) {
        this.publishedAt = str;
    }

    public void setDuration(String str) {
        this.duration = str;
    }

    public void setThumbnailPath(String str) {
        this.thumbnailPath = str;
    }
}
