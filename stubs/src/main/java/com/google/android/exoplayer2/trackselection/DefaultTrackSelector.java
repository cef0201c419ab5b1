// Stand-in for ExoPlayer 2's DefaultTrackSelector (old API): no tracks are selected.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
