package com.lanrafen.studio.anime.wallpaper.model;

/**
 * A category as the API sends it. The view type picks CategoryAdapter's card (1 full, 2 mini);
 * the selected flag is the upload screen's choice.
 */
public class Category {

    private Integer id;
    private String title;
    private String image;
    private int viewType = 1;
    private boolean selected;

    public Category() {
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

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
