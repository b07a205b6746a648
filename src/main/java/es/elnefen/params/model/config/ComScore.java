/*
 * Holds the ComScore settings of the parameters as read-only values. With no setters or
 * constructor, they stay false and null unless a deserializer fills them.
 */
package es.elnefen.params.model.config;

import java.io.Serializable;

/**
 * ComScore block of the parameters.
 */
public class ComScore implements Serializable {
    private boolean enabled;
    private String site;
    private String c2;
    private String secretCode;

    public boolean isEnabled() {
        return enabled;
    }

    public String getSite() {
        return site;
    }

    public String getC2() {
        return c2;
    }

    public String getSecretCode() {
        return secretCode;
    }
}
