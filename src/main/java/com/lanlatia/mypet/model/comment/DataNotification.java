/*
 * Carries one push notification's data: the video type, the comment type, the name replied to, the
 * text, the two video models and a list of comments. It implements Serializable, as do both video
 * models it holds.
 */
package com.lanlatia.mypet.model.comment;

import com.lanlatia.mypet.model.MyVideoLong;
import com.lanlatia.mypet.model.MyVideoShort;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What GetMessageService reads from a push message and hands to DetailNotificationActivity.
 */
public class DataNotification implements Serializable {
    private String typeVideo;
    private String typeCmt;
    private String replyName;
    private String content;
    /**
     * Nothing in this class keeps myVideoShort and myVideoLong in step with typeVideo; each stays
     * null until its setter runs.
     */
    private MyVideoShort myVideoShort;
    private MyVideoLong myVideoLong;
    /**
     * Starts as an empty list and has no setter, so getArrComment never returns null; callers add
     * to the very list it returns.
     */
    private List<Comment> arrComment = new ArrayList<>();

    public String getTypeVideo() {
        return typeVideo;
    }

    public void setTypeVideo(String typeVideo) {
        this.typeVideo = typeVideo;
    }

    public void setTypeCmt(String typeCmt) {
        this.typeCmt = typeCmt;
    }

    public String getReplyName() {
        return replyName;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public MyVideoShort getMyVideoShort() {
        return myVideoShort;
    }

    public void setMyVideoShort(MyVideoShort myVideoShort) {
        this.myVideoShort = myVideoShort;
    }

    public MyVideoLong getMyVideoLong() {
        return myVideoLong;
    }

    public void setMyVideoLong(MyVideoLong myVideoLong) {
        this.myVideoLong = myVideoLong;
    }

    public List<Comment> getArrComment() {
        return arrComment;
    }
}
