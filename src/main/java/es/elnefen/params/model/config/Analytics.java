package es.elnefen.params.model.config;

import java.io.Serializable;

/**
 * Analytics block of the parameters: whether views and events are sent, and the account token.
 */
public class Analytics implements Serializable {
    /**
     * When the key is missing, Gson leaves enabled false, so analytics stays off by default.
     */
    private boolean enabled;
    private String token;

    public boolean isEnabled() {
        return enabled;
    }

    public String getToken() {
        return token;
    }
}
