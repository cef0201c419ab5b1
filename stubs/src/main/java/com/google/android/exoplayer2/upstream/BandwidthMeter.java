// Stand-in for ExoPlayer 2's BandwidthMeter (old API): only the type.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
