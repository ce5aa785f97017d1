package com.lanrafen.studio.anime.wallpaper.model;

/**
 * A colour tag as the API sends it: its title and its colour code ("#RRGGBB"). The selected flag
 * is the upload screen's choice.
 */
public class Tag {

    private Integer id;
    private String title;
    private String code;
    private boolean selected;

    public Tag() {
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
