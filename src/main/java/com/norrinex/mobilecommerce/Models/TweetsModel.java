package com.norrinex.mobilecommerce.Models;

import java.util.ArrayList;

/**
 * A tweet of the store's timeline
 */
public class TweetsModel {
    private String userId;
    private String userName;
    private String text;
    private String userImage;
    private ArrayList<TweetsUrls> urls = new ArrayList<TweetsUrls>();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public ArrayList<TweetsUrls> getUrls() {
        return urls;
    }
}
