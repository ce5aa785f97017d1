package com.lanrafen.studio.anime.wallpaper.model;

/**
 * A slide of the home screen. Its type says what a tap opens, "category" or "section", and
 * target is the id of that category or section.
 */
public class Highlight {

    private Integer id;
    private String title;
    private String image;
    private String type;
    private Integer target;

    public Highlight() {
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public Integer getTarget() {
        return target;
    }
}
