/*
 * Gson wrapper for a comment-list response whose comments sit under the JSON key data; getData is
 * null when that key is missing.
 */
package com.lanlatia.mypet.model.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataResponeComment {
    @SerializedName("data")
    @Expose
    private List<Comment> data;

    public List<Comment> getData() {
        return data;
    }
}
