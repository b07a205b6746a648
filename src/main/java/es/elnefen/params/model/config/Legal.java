package es.elnefen.params.model.config;

import java.io.Serializable;

/**
 * Legal block of the parameters: whether the legal page is shown, and its URL.
 */
public class Legal implements Serializable {
    /**
     * enabled stays false when the key is missing.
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
