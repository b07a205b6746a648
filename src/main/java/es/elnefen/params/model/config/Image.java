/*
 * Serializable holder for four image strings in two pairs: baseBig with baseBigExt, and baseSmall
 * with baseSmallExt. Each is null until set, and nothing here combines a base with its Ext value.
 */
package es.elnefen.params.model.config;

import java.io.Serializable;

public class Image implements Serializable {

    private String baseBig;
    private String baseSmall;
    private String baseBigExt;
    private String baseSmallExt;

    public String getBaseBig() {
        return baseBig;
    }

    public void setBaseBig(String baseBig) {
        this.baseBig = baseBig;
    }

    public String getBaseBigExt() {
        return baseBigExt;
    }

    public void setBaseBigExt(String baseBigExt) {
        this.baseBigExt = baseBigExt;
    }

    public String getBaseSmall() {
        return baseSmall;
    }

    public void setBaseSmall(String baseSmall) {
        this.baseSmall = baseSmall;
    }

    public String getBaseSmallExt() {
        return baseSmallExt;
    }

    public void setBaseSmallExt(String baseSmallExt) {
        this.baseSmallExt = baseSmallExt;
    }
}
