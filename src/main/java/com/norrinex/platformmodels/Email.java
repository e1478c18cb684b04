/*
 * A serializable contact email with a display title and the address itself, kept in Store's email
 * list.
 */
package com.norrinex.platformmodels;

import java.io.Serializable;

public class Email implements Serializable {
    private String title;
    private String email;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
