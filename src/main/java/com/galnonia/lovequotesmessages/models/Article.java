package com.galnonia.lovequotesmessages.models;

import com.google.firebase.firestore.DocumentId;

import java.util.List;

/**
 * An article document of the Firestore articles collection (utils.FirestoreConstants): HTML
 * content, optional image (imgPath, credit imgSrc) and source URL (src). Two articles are equal
 * when their document ids are.
 */
public class Article {
    /**
     * Firestore fills this from the document id, not from a field of the document.
     */
    @DocumentId
    public String id;
    public String title;
    public String content;
    public String author;
    public String imgSrc;
    public String src;
    public String imgPath;
    public String type;
    public List<String> tags;
    /** Publication time in epoch milliseconds: the field the list is ordered by. */
    public long timestamp;

    /**
     * Firestore needs the no-argument constructor to build articles from documents.
     */
    public Article() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public String getSrc() {
        return src;
    }

    public String getImgPath() {
        return imgPath;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Article)) {
            return false;
        }
        // An article without an id equals only itself, because a null id never matches.
        return id != null && id.equals(((Article) other).id);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes, and every article without an id hashes
        // to 0.
        return id == null ? 0 : id.hashCode();
    }
}
