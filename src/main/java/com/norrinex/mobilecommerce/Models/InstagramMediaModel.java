package com.norrinex.mobilecommerce.Models;

/**
 * An Instagram media (image or video) with its owner, likes and caption
 */
public class InstagramMediaModel {

    public enum InstagramMediaType {
        MIDIA_IMAGE,
        MIDIA_VIDEO
    }

    private InstagramMediaType type;
    private String urlImage;
    private String urlVideo;
    private String urlOwnerName;
    private String urlOwnerImage;
    private int likeCount;
    private String description;

    public InstagramMediaType getType() {
        return type;
    }

    public void setType(InstagramMediaType type) {
        this.type = type;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getUrlVideo() {
        return urlVideo;
    }

    public void setUrlVideo(String urlVideo) {
        this.urlVideo = urlVideo;
    }

    public String getUrlOwnerName() {
        return urlOwnerName;
    }

    public void setUrlOwnerName(String urlOwnerName) {
        this.urlOwnerName = urlOwnerName;
    }

    public String getUrlOwnerImage() {
        return urlOwnerImage;
    }

    public void setUrlOwnerImage(String urlOwnerImage) {
        this.urlOwnerImage = urlOwnerImage;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
