// Stand-in for ExoPlayer 2's ExoPlayer interface (old API).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
