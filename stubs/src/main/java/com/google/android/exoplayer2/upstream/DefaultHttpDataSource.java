// Stand-in for ExoPlayer 2's DefaultHttpDataSource (old API): opens an http(s) URL with
// HttpURLConnection, following redirects itself, and fails on a non-2xx answer.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class DefaultHttpDataSource implements HttpDataSource {
    public static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 8000;
    public static final int DEFAULT_READ_TIMEOUT_MILLIS = 8000;
    private static final int MAX_REDIRECTS = 20;

    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private final RequestProperties requestProperties;
    private HttpURLConnection connection;

    DefaultHttpDataSource(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
                          boolean allowCrossProtocolRedirects, RequestProperties requestProperties) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.requestProperties = requestProperties;
    }

    @Override
    public long open(Uri uri) throws IOException {
        URL url = new URL(uri.toString());
        for (int redirects = 0; ; redirects++) {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            connection.setInstanceFollowRedirects(false);
            for (Map.Entry<String, String> property : requestProperties.getSnapshot().entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            connection.setRequestProperty("User-Agent", userAgent);
            int code = connection.getResponseCode();
            // After MAX_REDIRECTS redirects, another 3xx falls through to the response-code check,
            // not ExoPlayer's too-many-redirects error.
            if (code >= 300 && code < 400 && redirects < MAX_REDIRECTS) {
                String location = connection.getHeaderField("Location");
                close();
                if (location == null) throw new IOException("Redirect without Location: " + url);
                URL next = new URL(url, location);
                if (!allowCrossProtocolRedirects && !next.getProtocol().equals(url.getProtocol())) {
                    throw new IOException("Cross-protocol redirect: " + next);
                }
                url = next;
                continue;
            }
            // A non-2xx answer throws a plain IOException here, where ExoPlayer throws its
            // InvalidResponseCodeException.
            if (code < 200 || code > 299) {
                close();
                throw new IOException("Response code " + code + ": " + url);
            }
            return connection.getContentLengthLong();
        }
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
