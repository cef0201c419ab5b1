// Stand-in for ExoPlayer 2's PlaybackParameters (old API): only the type the listener names.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
