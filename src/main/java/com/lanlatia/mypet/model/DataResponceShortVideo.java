package com.lanlatia.mypet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataResponceShortVideo {
    @SerializedName("data")
    @Expose
    private List<MyVideoShort> data;
    /**
     * The cursor of the next page; null or empty on the last page.
     */
    @SerializedName("next_cursor")
    @Expose
    private String nextPage;

    public List<MyVideoShort> getData() {
        return data;
    }

    public String getNextPage() {
        return nextPage;
    }
}
