package es.elnefen.params.model.config;

import java.io.Serializable;

/**
 * Contact block of the parameters: web and cookie texts in HTML, plain info text, logo URL and the app's own name in the app list.
 */
public class Contact implements Serializable {
    /**
     * There are no setters, because Gson fills every field. A missing key leaves its field null.
     */
    private String web;
    private String info;
    private String cookies;
    private String logo;
    private String appName;

    public String getWeb() {
        return web;
    }

    public String getInfo() {
        return info;
    }

    public String getCookies() {
        return cookies;
    }

    public String getLogo() {
        return logo;
    }

    public String getAppName() {
        return appName;
    }
}
