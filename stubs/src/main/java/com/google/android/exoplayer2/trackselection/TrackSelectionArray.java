// Stand-in for ExoPlayer 2's TrackSelectionArray (old API): only the type the listener names.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
