// Stand-in for ExoPlayer 2's TrackGroupArray (old API): only the type the listener names.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
