// Stand-in for YouTubeExtractor's YtFile: a playable stream URL.
package at.huber.youtubeExtractor;

public class YtFile {
    private final String url;

    YtFile(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
