/*
 * Holds one comment as parsed by Gson from the comment endpoints, plus client-side state for its
 * replies. The annotated fields map the JSON keys one to one. The four unannotated fields at the
 * top carry a reply list, an adapter, a visibility flag and a second list. Replies are Comment
 * objects too, so a thread nests by reference.
 */
package com.lanlatia.mypet.model.comment;

import com.lanlatia.mypet.adapter.ReplyCommentAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable so that a Comment, with its nested reply lists, can go through Java
 * serialization.
 */
public class Comment implements Serializable {
    /**
     * Gson builds instances through the implicit no-arg constructor, so these initialisers also
     * run for parsed comments. Both lists therefore start empty and non-null unless a setter
     * passes null. Setters store the given list reference, not a copy.
     */
    private List<Comment> arrReplyComment = new ArrayList<>();
    /**
     * Starts null; no code in this class creates the adapter, it only holds whatever a setter
     * assigns.
     */
    private ReplyCommentAdapter replyCommentAdapter;
    /**
     * False on every new instance, parsed or built by hand, until setVisibilityReply changes it.
     */
    private boolean isVisibilityReply = false;
    /**
     * A second list that also starts empty; nothing in this class links it to arrReplyComment.
     */
    private List<Comment> arrCommentTemp = new ArrayList<>();

    public String getToCommenterName() {
        return toCommenterName;
    }

    public void setToCommenterName(String toCommenterName) {
        this.toCommenterName = toCommenterName;
    }

    public boolean isVisibilityReply() {
        return isVisibilityReply;
    }

    public List<Comment> getArrCommentTemp() {
        return arrCommentTemp;
    }

    public void setArrCommentTemp(List<Comment> arrCommentTemp) {
        this.arrCommentTemp = arrCommentTemp;
    }

    public void setVisibilityReply(boolean visibilityReply) {
        isVisibilityReply = visibilityReply;
    }

    public ReplyCommentAdapter getReplyCommentAdapter() {
        return replyCommentAdapter;
    }

    public void setReplyCommentAdapter(ReplyCommentAdapter replyCommentAdapter) {
        this.replyCommentAdapter = replyCommentAdapter;
    }

    public List<Comment> getArrReplyComment() {
        return arrReplyComment;
    }

    public void setArrReplyComment(List<Comment> arrReplyComment) {
        this.arrReplyComment = arrReplyComment;
    }

    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("commenter_id")
    @Expose
    private String commenterId;
    @SerializedName("commenter_type")
    @Expose
    private String commenterType;
    /**
     * guestName, guestEmail and childId are typed Object, so Gson keeps whatever JSON type
     * arrives: a string as String, a number as Double, an object as a map and null as null.
     */
    @SerializedName("guest_name")
    @Expose
    private Object guestName;
    @SerializedName("guest_email")
    @Expose
    private Object guestEmail;
    @SerializedName("commentable_type")
    @Expose
    private String commentableType;
    @SerializedName("commentable_id")
    @Expose
    private String commentableId;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("approved")
    @Expose
    private Boolean approved;
    @SerializedName("child_id")
    @Expose
    private Object childId;
    /**
     * An Integer rather than a Boolean; GetMessageService fills it from "is_reply" with getInt.
     */
    @SerializedName("is_reply")
    @Expose
    private Integer isReply;
    /**
     * Timestamps stay as the raw strings sent by the server; nothing in this class parses them.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    /**
     * Its getter and setter sit at the top of the class, away from the other accessors.
     */
    @SerializedName("to_commenter_name")
    @Expose
    private String toCommenterName;
    /**
     * A nested author object; GetMessageService fills only its id, image and name.
     */
    @SerializedName("commenter")
    @Expose
    private Commenter commenter;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCommenterId() {
        return commenterId;
    }

    public void setCommenterId(String commenterId) {
        this.commenterId = commenterId;
    }

    public String getCommenterType() {
        return commenterType;
    }

    public void setCommenterType(String commenterType) {
        this.commenterType = commenterType;
    }

    public Object getGuestName() {
        return guestName;
    }

    public void setGuestName(Object guestName) {
        this.guestName = guestName;
    }

    public Object getGuestEmail() {
        return guestEmail;
    }

    public void setGuestEmail(Object guestEmail) {
        this.guestEmail = guestEmail;
    }

    public String getCommentableType() {
        return commentableType;
    }

    public void setCommentableType(String commentableType) {
        this.commentableType = commentableType;
    }

    public String getCommentableId() {
        return commentableId;
    }

    public void setCommentableId(String commentableId) {
        this.commentableId = commentableId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Boolean getApproved() {
        return approved;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public Object getChildId() {
        return childId;
    }

    public void setChildId(Object childId) {
        this.childId = childId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Commenter getCommenter() {
        return commenter;
    }

    public void setCommenter(Commenter commenter) {
        this.commenter = commenter;
    }

    public Integer getIsReply() {
        return isReply;
    }

    public void setIsReply(Integer isReply) {
        this.isReply = isReply;
    }
}
