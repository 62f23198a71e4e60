/*
 * Immutable record of one article: every field is final and set once by a constructor, and five of
 * the nine fields have getters.
 */
package com.qualaro.model;

/** A blog article. The values other than its title and body are kept for the article list. */
public class Rate {

    private final String id;
    private final String title;
    private final String createdAt;
    private final String bodyHtml;
    private final String blogId;
    private final String author;
    private final String imageUrl;
    private final int imageWidth;
    private final int imageHeight;

    /**
     * For an article without an image it delegates to the full constructor with imageUrl "" and a
     * 0 by 0 size, so getImageUrl returns "" rather than null on this path.
     */
    public Rate(String id, String title, String createdAt, String bodyHtml, String blogId, String author) {
        this(id, title, createdAt, bodyHtml, blogId, author, "", 0, 0);
    }

    public Rate(String id, String title, String createdAt, String bodyHtml, String blogId, String author,
                String imageUrl, int imageWidth, int imageHeight) {
        this.id = id;
        this.title = title;
        this.createdAt = createdAt;
        this.bodyHtml = bodyHtml;
        this.blogId = blogId;
        this.author = author;
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public String getTitle() { return title; }
    public String getBodyHtml() { return bodyHtml; }
    public String getCreatedAt() { return createdAt; }
    public String getAuthor() { return author; }
    public String getImageUrl() { return imageUrl; }
}
