package com.lanlatia.mypet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Parallel lists: country.get(i) is the name shown for the key language.get(i).
 */
public class Language {
    @SerializedName("language")
    @Expose
    private List<String> language;
    @SerializedName("country")
    @Expose
    private List<String> country;

    public List<String> getLanguage() {
        return language;
    }

    public List<String> getCountry() {
        return country;
    }
}
