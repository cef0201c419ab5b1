// Stand-in for ExoPlayer 2's ExtractorsFactory (old API): only the type; nothing is extracted.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
