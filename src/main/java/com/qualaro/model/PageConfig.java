package com.qualaro.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The config of one page: locale = title, currency = background colour, items = its sections,
 * sections = bottom bar items, loaded = bottom bar shown, showPrices = web page enabled, token =
 * web page URL, debugMode = legacy mode, guestCheckout = deep links, autoSave = drawer shown,
 * notify = toolbar shown, config = floating button, rawData = toolbar.
 */
public class PageConfig {

    private String locale;
    private String currency;
    private String token;
    private boolean loaded;
    private boolean showPrices;
    private boolean debugMode;
    private boolean guestCheckout;
    private boolean autoSave;
    private boolean notify;
    private JSONObject config;
    private JSONObject rawData;
    private List<Variant> items = new ArrayList<>();
    private List<Credentials> sections = new ArrayList<>();

    public String getLocale() { return locale; }
    public void setLocale(String locale) { this.locale = locale; }
    public String getCurrency() { return currency; }
    public void setCurrency(String currency) { this.currency = currency; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public boolean isLoaded() { return loaded; }
    public void setLoaded(boolean loaded) { this.loaded = loaded; }
    public boolean isShowPrices() { return showPrices; }
    public void setShowPrices(boolean showPrices) { this.showPrices = showPrices; }
    public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }
    public boolean isGuestCheckout() { return guestCheckout; }
    public void setGuestCheckout(boolean guestCheckout) { this.guestCheckout = guestCheckout; }
    public boolean isAutoSave() { return autoSave; }
    public void setAutoSave(boolean autoSave) { this.autoSave = autoSave; }
    public void setNotify(boolean notify) { this.notify = notify; }
    public void setConfig(JSONObject config) { this.config = config; }
    public void setRawData(JSONObject rawData) { this.rawData = rawData; }
    public List<Variant> getItems() { return items; }
    public void setItems(List<Variant> items) { this.items = items; }
    public List<Credentials> getSections() { return sections; }
    public void setSections(List<Credentials> sections) { this.sections = sections; }
}
