/*
 * Gson fills it from ApiService's list responses, and SavedWallpapers writes whole instances back
 * to JSON and reloads them, so every field here, viewType included, goes through the favourites
 * store. Only viewType has a setter; the other fields change only through Gson.
 */
package com.lanrafen.studio.anime.wallpaper.model;

import com.google.gson.annotations.SerializedName;

/**
 * One wallpaper as the API sends it. Rows that are not wallpapers (slides, strips, ads) are empty
 * instances with another view type.
 */
public class Wallpaper {

    private Integer id;
    private String title;
    private Boolean comment;
    private String thumbnail;
    private String image;
    private String wallpaper;
    private String color;
    private String resolution;
    private String size;
    private String user;
    /**
     * The API's key is "userid"; without this annotation Gson would look for "userId" and leave
     * the field null.
     */
    @SerializedName("userid")
    private Integer userId;
    /**
     * Same reason as userId: the JSON key is "userimage", all lower case.
     */
    @SerializedName("userimage")
    private String userImage;
    private Integer comments;
    private String type;
    private String extension;
    private Integer downloads;
    /**
     * These flags are boxed and stay null when the response omits them, so reading one as a
     * boolean needs a null check first.
     */
    private Boolean premium;
    private Boolean trusted;
    private Boolean review;
    /**
     * Gson builds instances through the no-argument constructor, so this default of 1 survives
     * when the JSON has no viewType key, as in API answers; a value set by setViewType is saved
     * and restored with the favourites.
     */
    private int viewType = 1;

    public Wallpaper() {
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getComment() {
        return comment;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage() {
        return image;
    }

    public String getWallpaper() {
        return wallpaper;
    }

    public String getColor() {
        return color;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSize() {
        return size;
    }

    public String getUser() {
        return user;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getUserImage() {
        return userImage;
    }

    public Integer getComments() {
        return comments;
    }

    public String getType() {
        return type;
    }

    public String getExtension() {
        return extension;
    }

    public Integer getDownloads() {
        return downloads;
    }

    public Boolean getPremium() {
        return premium;
    }

    public Boolean getTrusted() {
        return trusted;
    }

    public Boolean getReview() {
        return review;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
