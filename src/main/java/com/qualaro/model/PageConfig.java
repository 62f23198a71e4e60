package com.qualaro.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The config of one page: its title, background colour, sections (items) and bottom bar, and
 * whether it shows a web page instead, the drawer and the toolbar.
 */
public class PageConfig {

    private String title;
    private String backgroundColor;
    private String webPageUrl;
    /**
     * All false by default, so a page with none of these set shows no bottom bar, drawer or
     * toolbar and no web page.
     */
    private boolean bottomBarShown;
    private boolean webPageEnabled;
    private boolean legacyMode;
    private boolean deeplinkEnabled;
    private boolean drawerShown;
    private boolean toolbarShown;
    /**
     * Both stay null until set.
     */
    private JSONObject floatingButton;
    private JSONObject toolbar;
    /**
     * Both start empty; the setters replace the lists themselves.
     */
    private List<Variant> items = new ArrayList<>();
    private List<Credentials> bottomBarItems = new ArrayList<>();

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getBackgroundColor() { return backgroundColor; }
    public void setBackgroundColor(String backgroundColor) { this.backgroundColor = backgroundColor; }
    public String getWebPageUrl() { return webPageUrl; }
    public void setWebPageUrl(String webPageUrl) { this.webPageUrl = webPageUrl; }
    public boolean isBottomBarShown() { return bottomBarShown; }
    public void setBottomBarShown(boolean bottomBarShown) { this.bottomBarShown = bottomBarShown; }
    public boolean isWebPageEnabled() { return webPageEnabled; }
    public void setWebPageEnabled(boolean webPageEnabled) { this.webPageEnabled = webPageEnabled; }
    public void setLegacyMode(boolean legacyMode) { this.legacyMode = legacyMode; }
    public boolean isDeeplinkEnabled() { return deeplinkEnabled; }
    public void setDeeplinkEnabled(boolean deeplinkEnabled) { this.deeplinkEnabled = deeplinkEnabled; }
    public boolean isDrawerShown() { return drawerShown; }
    public void setDrawerShown(boolean drawerShown) { this.drawerShown = drawerShown; }
    public void setToolbarShown(boolean toolbarShown) { this.toolbarShown = toolbarShown; }
    public void setFloatingButton(JSONObject floatingButton) { this.floatingButton = floatingButton; }
    public void setToolbar(JSONObject toolbar) { this.toolbar = toolbar; }
    public List<Variant> getItems() { return items; }
    public void setItems(List<Variant> items) { this.items = items; }
    public List<Credentials> getBottomBarItems() { return bottomBarItems; }
    public void setBottomBarItems(List<Credentials> bottomBarItems) { this.bottomBarItems = bottomBarItems; }
}
