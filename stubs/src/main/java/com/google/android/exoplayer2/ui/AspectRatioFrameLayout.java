// Stand-in for ExoPlayer 2's AspectRatioFrameLayout (old API): only the resize modes the app passes
// to PlayerView.
package com.google.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_ZOOM = 4;

    private AspectRatioFrameLayout() {
    }
}
