// Stand-in for ExoPlayer 2's TrackSelection (old API): only the types the app names.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {
    interface Factory {
    }
}
