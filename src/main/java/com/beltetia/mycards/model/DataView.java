/*
 * A plain holder that pairs an int id with a String value, each set and read through its own
 * accessor.
 */
package com.beltetia.mycards.model;

public class DataView {

    private int id;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
