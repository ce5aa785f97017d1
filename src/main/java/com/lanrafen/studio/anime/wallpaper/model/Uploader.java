/*
 * A user as Gson fills it from the follower and following lists; fields have no setters, so an
 * instance holds only what the response gave.
 */
package com.lanrafen.studio.anime.wallpaper.model;

/**
 * A user as listed among followers and followings.
 */
public class Uploader {

    private Integer id;
    private String name;
    private String label;
    private String image;
    /**
     * Boxed, so null when the response leaves the key out.
     */
    private Boolean trusted;

    public Uploader() {
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }

    public Boolean getTrusted() {
        return trusted;
    }
}
