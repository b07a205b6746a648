/*
 * Holds two boolean flags, appHome and rssFull, each false until its setter runs; being
 * Serializable lets it sit inside Params.
 */
package es.elnefen.params.model.config;

import java.io.Serializable;

public class Config implements Serializable {
    private boolean appHome;
    private boolean rssFull;

    public boolean isAppHome() {
        return appHome;
    }

    public void setAppHome(boolean appHome) {
        this.appHome = appHome;
    }

    public boolean isRssFull() {
        return rssFull;
    }

    public void setRssFull(boolean rssFull) {
        this.rssFull = rssFull;
    }
}
