/*
 * A serializable store configuration: identity, logo and brand colour, active and debug flags,
 * social links, contact lists, banners and the app model. ServiceStorageStore saves the whole
 * object with Java serialization, so every field type must stay Serializable. The four list fields
 * start as empty lists and their setters replace null with a new empty list, so the list getters
 * never return null. The add methods append to whichever list is current.
 */
package com.norrinex.platformmodels;

import com.norrinex.platformmodels.enums.AppModel;

import java.io.Serializable;
import java.util.ArrayList;

public class Store implements Serializable {
    private String id;
    private String name;
    private String logo;
    /* "#RRGGBB" */
    private String color;
    private boolean active;
    /**
     * When true, ServiceApiMapper sends its PrilaLix requests with the GET-with-debug connection
     * type.
     */
    private boolean debug;
    private String url;
    private String facebook;
    private String instagram;
    private String instagramTag;
    private String twitter;
    private String youtube;
    private ArrayList<Address> addresses = new ArrayList<Address>();
    private ArrayList<Phones> phones = new ArrayList<Phones>();
    private ArrayList<Email> emails = new ArrayList<Email>();
    private ArrayList<String> banners = new ArrayList<String>();
    /**
     * ENTERPRISE makes ServiceApiMapper choose the carousel product view. Any other value, or
     * null, gives the default view.
     */
    private AppModel model;

    /**
     * id has only a setter here.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Both flags are false until they are set.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public String getInstagramTag() {
        return instagramTag;
    }

    public void setInstagramTag(String instagramTag) {
        this.instagramTag = instagramTag;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(ArrayList<Address> addresses) {
        // Null is replaced by an empty list, so later add calls and loops never meet null. A
        // non-null list is kept by reference, so the caller's later changes show here too.
        this.addresses = (addresses != null) ? addresses : new ArrayList<Address>();
    }

    public void addAddresses(Address address) {
        // Appends to the current list, which may be the one a caller passed to setAddresses.
        this.addresses.add(address);
    }

    public ArrayList<Phones> getPhones() {
        return phones;
    }

    public void setPhones(ArrayList<Phones> phones) {
        this.phones = (phones != null) ? phones : new ArrayList<Phones>();
    }

    public void addPhones(Phones phone) {
        this.phones.add(phone);
    }

    public ArrayList<Email> getEmails() {
        return emails;
    }

    public void setEmails(ArrayList<Email> emails) {
        this.emails = (emails != null) ? emails : new ArrayList<Email>();
    }

    public void addEmails(Email email) {
        this.emails.add(email);
    }

    public ArrayList<String> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<String> banners) {
        this.banners = (banners != null) ? banners : new ArrayList<String>();
    }

    public void addBanners(String banner) {
        // Duplicates are kept; banners stay in insertion order.
        this.banners.add(banner);
    }

    public AppModel getModel() {
        return model;
    }

    public void setModel(AppModel model) {
        this.model = model;
    }
}
