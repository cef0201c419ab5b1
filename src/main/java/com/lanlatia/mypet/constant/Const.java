package com.lanlatia.mypet.constant;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanlatia.mypet.R;
import com.lanlatia.mypet.service.VideoWallpaperService;

import java.io.File;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Const {
    // Parallel lists: the server key at index i belongs to the country name at index i.
    public static List<String> keyLanguage = new ArrayList<>();
    public static List<String> language = new ArrayList<>();

    /**
     * When the permission is missing it is requested with code 102 and false is returned; the
     * activity's onRequestPermissionsResult gets the answer.
     */
    public static boolean getPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
        return false;
    }

    /**
     * Stores the file for VideoWallpaperService, then opens the system screen that sets it as the
     * live wallpaper.
     */
    public static void setWallpager(Context context, File file) {
        context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("WALLPAPER_PATH", file.getAbsolutePath()).commit();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaperService.class));
        context.startActivity(intent);
    }

    public static String removeAccent(String s) {
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        temp = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(temp).replaceAll("");
        return temp.replace('đ', 'd').replace('Đ', 'D');
    }
}
