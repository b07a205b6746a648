package es.elnefen.params.model.config;

import java.io.Serializable;

/**
 * Plus block of the parameters: whether the plus dialog runs, and the URL of its configuration.
 */
public class Plus implements Serializable {
    /**
     * enabled stays false when the key is missing, and the URL stays null.
     */
    private boolean enabled;
    private String url;

    public boolean isEnabled() {
        return enabled;
    }

    public String getUrl() {
        return url;
    }
}
