// Stand-in for ExoPlayer 2's DataSource (old API): something that opens a URI.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    // Returns the length in bytes, or -1 when unknown.
    long open(Uri uri) throws IOException;

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
