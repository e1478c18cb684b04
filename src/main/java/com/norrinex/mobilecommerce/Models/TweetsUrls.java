package com.norrinex.mobilecommerce.Models;

/**
 * A link inside the text of a tweet and where it starts and ends
 */
public class TweetsUrls {
    private String url;
    private int indiceStart;
    private int indiceEnd;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getIndiceStart() {
        return indiceStart;
    }

    public void setIndiceStart(int indiceStart) {
        this.indiceStart = indiceStart;
    }

    public int getIndiceEnd() {
        return indiceEnd;
    }

    public void setIndiceEnd(int indiceEnd) {
        this.indiceEnd = indiceEnd;
    }
}
