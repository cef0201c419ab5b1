/*
 * Plain name and file path pair with no JSON annotations and no Serializable marker, filled only
 * through its setters.
 */
package com.lanlatia.mypet.model;

public class VideoSaved {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
