// Stand-in for ExoPlayer 2's MediaSource (old API): a source the stand-in player opens once to
// find out whether it can be played.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {
    // Opens the media and closes it again; throws when it can't be opened. Runs off the main thread.
    void prepareSource() throws IOException;
}
