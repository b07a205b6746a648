package es.elnefen.params.model.config;

import java.io.Serializable;

/**
 * Push notification block of the parameters: sender id, app id on the notification server, its URL and the content URLs.
 */
public class Notification implements Serializable {
    /**
     * These fields are filled only by Gson. Strings stay null and enabled stays false when their
     * keys are missing.
     */
    private boolean enabled;
    private String projectNumber;
    private String id;
    private String url;
    private String urlBaseContent;
    private String urlNative;

    public boolean isEnabled() {
        return enabled;
    }

    public String getProjectNumber() {
        return projectNumber;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlBaseContent() {
        return urlBaseContent;
    }

    public String getUrlNative() {
        return urlNative;
    }
}
