/*
 * Holds one HTTP header as a name/value pair. toString renders it as "Name: value", and
 * MobFirstCustomStringRequest copies the name and value into its header map.
 */
package com.norrinex.platformcommunication.models;

/**
 * A header sent with a request
 */
public class ConnectionHeader {

    private String name;
    private String value;

    public ConnectionHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
