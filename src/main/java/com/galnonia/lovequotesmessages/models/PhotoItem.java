package com.galnonia.lovequotesmessages.models;

/**
 * A photo of an online search (OnlinePhotosListActivity). From Unsplash: the id, the
 * photographer's username and name, the regular and thumb URLs, the download URL and the
 * download-location link. From Pixabay: the id, the photographer's user id and name, the large and
 * webformat URLs, the photo's page URL and no download location.
 */
public class PhotoItem {
    private final String id;
    private final String username;
    private final String name;
    private final String url;
    private final String thumbUrl;
    private final String downloadUrl;
    private final String downloadLocation;

    /**
     * Every argument is positional text. For Pixabay, the username slot holds a user id and
     * downloadUrl holds the photo's page URL, not an image file.
     */
    public PhotoItem(String id, String username, String name, String url, String thumbUrl, String downloadUrl, String downloadLocation) {
        this.id = id;
        this.username = username;
        this.name = name;
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.downloadUrl = downloadUrl;
        this.downloadLocation = downloadLocation;
    }

    /**
     * The id is the provider's own, so Unsplash and Pixabay ids are not comparable.
     */
    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDownloadLocation() {
        return downloadLocation;
    }
}
