// Stand-in for ExoPlayer 2's ExoPlaybackException (old API): the error a player reports when its
// source can't be opened.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    ExoPlaybackException(Exception cause) {
        super(cause);
    }
}
