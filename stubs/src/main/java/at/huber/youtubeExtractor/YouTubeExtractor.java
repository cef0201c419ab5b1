// Stand-in for YouTubeExtractor: resolves a watch link (.../watch?v=<id>) through the stand-in
// server's GET {mypet.server.url}youtube/resolve?v=<id>, which answers the stream URL as text. The
// URL comes under itag 18 (mp4); on any failure ytFiles is null. The request runs on a background
// thread and the answer comes on the main looper.
package at.huber.youtubeExtractor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public abstract class YouTubeExtractor {
    private static final int ITAG_MP4 = 18;

    public YouTubeExtractor(Context context) {
    }

    protected abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta vMeta);

    /**
     * The library reads YouTube itself and fills many itags plus a VideoMeta; this stub asks the
     * local server, fills only itag 18, always passes null meta, and ignores parseDashManifest and
     * includeWebM.
     */
    public void extract(final String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            SparseArray<YtFile> ytFiles = null;
            try {
                String url = resolve(Uri.parse(youtubeLink).getQueryParameter("v"));
                ytFiles = new SparseArray<>();
                ytFiles.put(ITAG_MP4, new YtFile(url));
            } catch (IOException | RuntimeException e) {
                ytFiles = null;
            }
            final SparseArray<YtFile> result = ytFiles;
            handler.post(() -> onExtractionComplete(result, null));
        }, "YouTubeExtractor").start();
    }

    private static String resolve(String videoId) throws IOException {
        if (videoId == null) throw new IOException("No video id");
        String base = System.getProperty("mypet.server.url", "http://localhost:8080/");
        URL url = new URL(base + "youtube/resolve?v=" + URLEncoder.encode(videoId, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Response code " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream input = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = input.read(buffer)) != -1) body.write(buffer, 0, read);
            }
            String text = body.toString("UTF-8").trim();
            if (text.isEmpty()) throw new IOException("Empty answer");
            return text;
        } finally {
            connection.disconnect();
        }
    }
}
