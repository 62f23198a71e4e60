package com.qualaro.model;

/**
 * An item of a page's bottom bar: its icon image, the handle of the page it opens and its title.
 * The bar's colours are shared.
 */
public class Credentials {

    /**
     * Static, so setting a colour changes it for every bar item on every page.
     */
    public static String backgroundColor;
    public static String textColor;
    public static String tintColor;

    private String imageUrl;
    private String pageHandle;
    private String title;

    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getPageHandle() { return pageHandle; }
    public void setPageHandle(String pageHandle) { this.pageHandle = pageHandle; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
