package com.qualaro.model;

/**
 * An item of a page's bottom bar: username = icon image, password = page handle, authToken =
 * title. The bar's colours are shared: clientKey = background, clientSecret = text, shopUrl =
 * tint.
 */
public class Credentials {

    public static String clientKey;
    public static String clientSecret;
    public static String shopUrl;

    private String username;
    private String password;
    private String authToken;

    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getAuthToken() { return authToken; }
    public void setAuthToken(String authToken) { this.authToken = authToken; }
}
