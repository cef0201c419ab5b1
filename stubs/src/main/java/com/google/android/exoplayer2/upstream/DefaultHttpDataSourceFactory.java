// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory (old API).
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private final HttpDataSource.RequestProperties defaultRequestProperties = new HttpDataSource.RequestProperties();

    /**
     * The transfer listener is ignored here; ExoPlayer's factory passes it to each source.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    public HttpDataSource.RequestProperties getDefaultRequestProperties() {
        return defaultRequestProperties;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent, connectTimeoutMillis, readTimeoutMillis,
                allowCrossProtocolRedirects, defaultRequestProperties);
    }
}
