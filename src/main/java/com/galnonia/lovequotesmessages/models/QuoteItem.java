/*
 * Holds eleven public String fields, each with a getter and setter that read or assign it directly
 * with no checks, so null or empty values pass through unchanged. Values such as publishedAt and
 * duration are kept as text too, so any parsing or formatting of them happens outside this class.
 * Because the fields are public, callers can skip the accessors, and both routes see the same
 * value.
 */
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
