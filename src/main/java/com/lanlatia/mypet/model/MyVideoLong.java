/*
 * Gson model of one long-form video as the server sends it, with each field bound to its JSON key
 * by @SerializedName, plus a local love flag. It implements Serializable, so a whole object can
 * travel in an Intent or Bundle, as DataNotification holds it. Callers use only the plain getters
 * and setters, which do no checking; boxed fields stay null when their key is absent.
 */
package com.lanlatia.mypet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyVideoLong implements Serializable {
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("video_id")
    @Expose
    private String videoId;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("play_url")
    @Expose
    private String playUrl;
    /**
     * A Long, where MyVideoShort uses Integer, so counts past the int range still fit.
     */
    @SerializedName("play_count")
    @Expose
    private Long playCount;
    /**
     * "tiktok" sends the comments to the short-video endpoints; any other type uses the long ones.
     */
    @SerializedName("type")
    @Expose
    private String type;
    /**
     * Kept as the server's date text; nothing here parses it.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * The Java name drops a letter of the JSON key updated_at; the getter and setter follow the
     * Java name.
     */
    @SerializedName("updated_at")
    @Expose
    private String updateAt;
    /**
     * Carries no JSON annotation; starts false and changes only through setLove.
     */
    private boolean love = false;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public Long getPlayCount() {
        return playCount;
    }

    public void setPlayCount(Long playCount) {
        this.playCount = playCount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public boolean isLove() {
        return love;
    }

    public void setLove(boolean love) {
        this.love = love;
    }
}
