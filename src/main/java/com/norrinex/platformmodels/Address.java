/*
 * A serializable postal address with one string field per part. Every part has a getter and a
 * setter except country, which has only a setter. Store keeps these in its address list, so they
 * are serialized together with it.
 */
package com.norrinex.platformmodels;

import java.io.Serializable;

public class Address implements Serializable {
    private String addressLine1;
    private String addressLine2;
    /**
     * Kept as text like every other part; nothing here parses or validates it.
     */
    private String number;
    private String neighborhood;
    private String postalCode;
    private String city;
    private String state;
    private String country;

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Country can be set, but no accessor here returns it. It still travels with the object when
     * it is serialized.
     */
    public void setCountry(String country) {
        this.country = country;
    }
}
