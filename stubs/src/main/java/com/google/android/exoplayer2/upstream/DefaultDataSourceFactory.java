// Stand-in for ExoPlayer 2's DefaultDataSourceFactory (old API): its sources open a file path
// (with or without file://) or a content:// URI themselves and hand other URIs (http, https) to the
// base factory's source.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final DataSource.Factory baseDataSourceFactory;

    /**
     * The transfer listener is ignored here, while ExoPlayer hands it to each source it creates.
     */
    public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource(context, baseDataSourceFactory.createDataSource());
    }

    private static final class DefaultDataSource implements DataSource {
        private final Context context;
        private final DataSource baseDataSource;
        private InputStream input;
        private DataSource opened;

        DefaultDataSource(Context context, DataSource baseDataSource) {
            this.context = context;
            this.baseDataSource = baseDataSource;
        }

        @Override
        public long open(Uri uri) throws IOException {
            String scheme = uri.getScheme();
            if (scheme == null || "file".equals(scheme)) {
                FileInputStream fileInput = new FileInputStream(uri.getPath());
                input = fileInput;
                return fileInput.getChannel().size();
            }
            if ("content".equals(scheme)) {
                input = context.getContentResolver().openInputStream(uri);
                if (input == null) throw new FileNotFoundException(uri.toString());
                return -1;
            }
            opened = baseDataSource;
            return baseDataSource.open(uri);
        }

        @Override
        public void close() throws IOException {
            if (input != null) {
                input.close();
                input = null;
            }
            if (opened != null) {
                opened.close();
                opened = null;
            }
        }
    }
}
