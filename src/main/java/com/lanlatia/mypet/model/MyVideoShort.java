/*
 * Gson model of one short video from the server, each field mapped to its JSON key, plus a love
 * flag with no JSON annotation. Unlike MyVideoLong it has no numeric id, with videoId as text, and
 * it carries uri and language but no type or update time. It implements Serializable so it can be
 * held in a DataNotification.
 */
package com.lanlatia.mypet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyVideoShort implements Serializable {
    @SerializedName("video_id")
    @Expose
    private String videoId;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("uri")
    @Expose
    private String uri;
    /**
     * An Integer here, where MyVideoLong uses Long.
     */
    @SerializedName("play_count")
    @Expose
    private Integer playCount;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("play_url")
    @Expose
    private String playUrl;
    @SerializedName("language")
    @Expose
    private String language;
    /**
     * A number, not the date text that MyVideoLong keeps for the same created_at key.
     */
    @SerializedName("created_at")
    @Expose
    private Integer createdAt;
    /**
     * Starts false; only setLove changes it.
     */
    private boolean love = false;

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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public Integer getPlayCount() {
        return playCount;
    }

    public void setPlayCount(Integer playCount) {
        this.playCount = playCount;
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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Integer createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isLove() {
        return love;
    }

    public void setLove(boolean love) {
        this.love = love;
    }
}
