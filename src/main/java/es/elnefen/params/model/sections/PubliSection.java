/*
 * Serializable pair of strings, urlContentExtra and urlImageExtra, with plain accessors; both are
 * null until set, and neither is checked for being a valid URL.
 */
package es.elnefen.params.model.sections;

import java.io.Serializable;

public class PubliSection implements Serializable {
    private String urlContentExtra;

    private String urlImageExtra;

    public String getUrlContentExtra() {
        return urlContentExtra;
    }

    public void setUrlContentExtra(String urlContentExtra) {
        this.urlContentExtra = urlContentExtra;
    }

    public String getUrlImageExtra() {
        return urlImageExtra;
    }

    public void setUrlImageExtra(String urlImageExtra) {
        this.urlImageExtra = urlImageExtra;
    }

}
