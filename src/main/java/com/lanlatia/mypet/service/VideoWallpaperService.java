/*
 * Live wallpaper whose engine plays a saved video path on the wallpaper surface with a
 * MediaPlayer. Surface creation reads the app's preferences, then builds and starts the player;
 * visibility changes pause or resume it; surface destruction releases it. The mediaPlayer field is
 * the only shared state and is null whenever no video is loaded, which the later callbacks check.
 */
package com.lanlatia.mypet.service;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.lanlatia.mypet.R;

import java.io.IOException;

/**
 * Live wallpaper that loops the video file chosen by Const.setWallpager. It stays muted unless
 * ENABLE_SOUND is true.
 */
public class VideoWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        // Each engine owns its own player, so two engines running at once don't share one.
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The preferences file is named by the app_name string, the same file FeedsTest reads
            // its page cursors from.
            SharedPreferences preferences = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
            String path = preferences.getString("WALLPAPER_PATH", null);
            // No chosen video: no player is made, so the other callbacks find null and do nothing.
            if (path == null) {
                return;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(holder.getSurface());
            mediaPlayer.setLooping(true);
            if (!preferences.getBoolean("ENABLE_SOUND", false)) {
                mediaPlayer.setVolume(0f, 0f);
            }
            try {
                mediaPlayer.setDataSource(path);
                // prepare() blocks until the file is ready, so start can follow at once.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                // The file was moved or deleted since it was chosen: the wallpaper stays blank.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
