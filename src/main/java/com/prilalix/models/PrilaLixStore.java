/*
 * Extends the shared Store model with two plain text fields, a token and a URL, each kept exactly
 * as given with no checks.
 */
package com.prilalix.models;

import com.norrinex.platformmodels.Store;

public class PrilaLixStore extends Store {
    private String token;
    private String prilaLixUrl;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPrilaLixUrl() {
        return prilaLixUrl;
    }

    public void setPrilaLixUrl(String prilaLixUrl) {
        this.prilaLixUrl = prilaLixUrl;
    }
}
