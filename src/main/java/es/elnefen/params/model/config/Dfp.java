/*
 * Serializable holder for the Dfp settings: an enabled flag, two keys, zona and sizes strings,
 * several int timers and counters, banner and colour strings, and GDPR values. Each field has only
 * a getter and a setter, with no parsing, validation or defaults. Strings start null, ints start
 * at zero and the flag starts false.
 */
package es.elnefen.params.model.config;

import java.io.Serializable;

public class Dfp implements Serializable {
    private boolean enabled;
    private String key;
    private String keyMelsadex;
    private String zona;
    private String sizes;
    /**
     * timer, timerGlobal, freqDetailWeb, timerInterKill and gdprCont are plain ints with no unit
     * or range enforced here; a zero or negative value is stored unchanged.
     */
    private int timer;
    private int timerGlobal;
    private int freqDetailWeb;
    private String bannerRecetas;
    private String bannerListPos;
    /**
     * The three Color fields stay raw strings; nothing here parses them, so a malformed value
     * fails only where it is eventually used.
     */
    private String lineColor;
    private String bgColor;
    private String textColor;

    private int timerInterKill;

    /**
     * Stored verbatim, with no URL syntax check.
     */
    private String gdprUrl;

    private int gdprCont;

    /**
     * No other accessor consults enabled, so key and the other values are returned whether it is
     * true or false.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKeyMelsadex() {
        return keyMelsadex;
    }

    public void setKeyMelsadex(String keyMelsadex) {
        this.keyMelsadex = keyMelsadex;
    }

    public String getZona() {
        return zona;
    }

    public void setZona(String zona) {
        this.zona = zona;
    }

    public String getSizes() {
        return sizes;
    }

    public void setSizes(String sizes) {
        this.sizes = sizes;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public int getTimerGlobal() {
        return timerGlobal;
    }

    public void setTimerGlobal(int timerGlobal) {
        this.timerGlobal = timerGlobal;
    }

    public int getFreqDetailWeb() {
        return freqDetailWeb;
    }

    public void setFreqDetailWeb(int freqDetailWeb) {
        this.freqDetailWeb = freqDetailWeb;
    }

    public String getBannerRecetas() {
        return bannerRecetas;
    }

    public void setBannerRecetas(String bannerRecetas) {
        this.bannerRecetas = bannerRecetas;
    }

    public String getBannerListPos() {
        return bannerListPos;
    }

    public void setBannerListPos(String bannerListPos) {
        this.bannerListPos = bannerListPos;
    }

    public int getTimerInterKill() {
        return timerInterKill;
    }

    public void setTimerInterKill(int timerInterKill) {
        this.timerInterKill = timerInterKill;
    }

    public String getLineColor() {
        return lineColor;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getGdprUrl() {
        return gdprUrl;
    }

    public void setGdprUrl(String gdprUrl) {
        this.gdprUrl = gdprUrl;
    }

    public int getGdprCont() {
        return gdprCont;
    }

    public void setGdprCont(int gdprCont) {
        this.gdprCont = gdprCont;
    }
}
