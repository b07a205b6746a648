package es.elnefen.params.model.sections;

import java.io.Serializable;

/**
 * One section of the parameters; its type picks the screen that shows it. A new Section() is the
 * fallback of the lookups, so its image is "" rather than null.
 */
public class Section implements Serializable {
    private String id;
    private String name;
    private String type;
    /**
     * show is false unless the JSON sets it to true.
     */
    private boolean show;
    private String query;
    private String url;
    /**
     * The initialiser runs for new Section() and also under Gson, which uses the no-argument
     * constructor, so a missing image key still leaves "".
     */
    private String image = "";
    /**
     * position is 0 when the key is missing.
     */
    private int position;
    private String adKey;
    private String filter;
    /**
     * These are null when the section has no native or publi block, so check them before use.
     */
    private NativeSection nativeSection;
    private PubliSection publiSection;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isShow() {
        return show;
    }

    public String getQuery() {
        return query;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public int getPosition() {
        return position;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getFilter() {
        return filter;
    }

    public NativeSection getNativeSection() {
        return nativeSection;
    }

    public PubliSection getPubliSection() {
        return publiSection;
    }
}
