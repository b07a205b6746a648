package es.elnefen.params.model.sections;

import java.io.Serializable;

/**
 * Native item of a section: URL of its JSON and its position in the list.
 */
public class NativeSection implements Serializable {
    private String url;
    /**
     * pos is 0 when the key is missing. Nothing here checks it against the list size.
     */
    private int pos;

    public String getUrl() {
        return url;
    }

    public int getPos() {
        return pos;
    }
}
