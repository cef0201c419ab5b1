// Stand-in for ExoPlayer 2's TrackSelector (old API): only the type.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
