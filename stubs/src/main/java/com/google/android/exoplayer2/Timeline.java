// Stand-in for ExoPlayer 2's Timeline (old API): only the type the listener names.
package com.google.android.exoplayer2;

public final class Timeline {
}
