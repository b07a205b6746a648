/*
 * Serializable root of the params model, grouping nine config objects and an ArrayList of Section
 * behind plain getters and setters. No method validates, copies or defaults anything, so every
 * field is null until its setter runs, and a getter returns exactly what was stored.
 */
package es.elnefen.params.model;

import es.elnefen.params.model.config.Analytics;
import es.elnefen.params.model.config.ComScore;
import es.elnefen.params.model.config.Config;
import es.elnefen.params.model.config.Contact;
import es.elnefen.params.model.config.Dfp;
import es.elnefen.params.model.config.Image;
import es.elnefen.params.model.config.Legal;
import es.elnefen.params.model.config.Notification;
import es.elnefen.params.model.config.Plus;
import es.elnefen.params.model.sections.Section;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of a Params succeeds only if every non-null referenced object, including each
 * Section in the list, is itself Serializable.
 */
public class Params implements Serializable {
    private Config config;
    private Contact contact;
    private Image image;
    private Dfp dfp;
    private Analytics analytics;
    private ComScore comScore;
    private Plus plus;
    private Notification notification;
    private Legal legal;

    private ArrayList<Section> sections;

    /**
     * Returns the stored list itself, so adding or removing sections through the result changes
     * this Params.
     */
    public ArrayList<Section> getSections() {
        return sections;
    }

    /**
     * Keeps the caller's list by reference; null is accepted and later returned as is.
     */
    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Dfp getDfp() {
        return dfp;
    }

    public void setDfp(Dfp dfp) {
        this.dfp = dfp;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public void setAnalytics(Analytics analytics) {
        this.analytics = analytics;
    }

    public ComScore getComScore() {
        return comScore;
    }

    public void setComScore(ComScore comScore) {
        this.comScore = comScore;
    }

    public Plus getPlus() {
        return plus;
    }

    public void setPlus(Plus plus) {
        this.plus = plus;
    }

    public Legal getLegal() {
        return legal;
    }

    public void setLegal(Legal legal) {
        this.legal = legal;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
