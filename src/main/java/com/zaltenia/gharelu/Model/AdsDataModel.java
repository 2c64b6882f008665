/*
 * Plain data holder for one ad entry: an image string, an integer app value and a play URL, each
 * read and written through its own getter and setter.
 */
package com.zaltenia.gharelu.Model;

public class AdsDataModel {
    private String image;
    private Integer app;
    private String playURL;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getApp() {
        return app;
    }

    public void setApp(Integer app) {
        this.app = app;
    }

    public String getPlayURL() {
        return playURL;
    }

    public void setPlayURL(String playURL) {
        this.playURL = playURL;
    }
}
