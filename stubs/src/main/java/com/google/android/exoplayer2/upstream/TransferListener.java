// Stand-in for ExoPlayer 2's TransferListener (old API): only the type the factories take (the app
// passes null).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
