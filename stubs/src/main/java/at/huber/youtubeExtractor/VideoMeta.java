// Stand-in for YouTubeExtractor's VideoMeta: only the type; the stand-in server gives no meta data,
// so onExtractionComplete always gets null for it.
package at.huber.youtubeExtractor;

public class VideoMeta {
}
