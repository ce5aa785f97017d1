package com.lanrafen.studio.anime.wallpaper.model;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a wallpaper; its content is base64 text. A comment that is not enabled is shown
 * as hidden.
 */
public class Comment {

    private String user;
    @SerializedName("userid")
    private Integer userId;
    private String image;
    private String content;
    private String created;
    private Boolean enabled;
    private Boolean trusted;

    public Comment() {
    }

    public String getUser() {
        return user;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getImage() {
        return image;
    }

    public String getContent() {
        return content;
    }

    public String getCreated() {
        return created;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Boolean getTrusted() {
        return trusted;
    }
}
