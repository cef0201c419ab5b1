package com.lanlatia.mypet.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtils {
    /**
     * Applies the language chosen on the account screen ("sharedPrefs", isVietnamese) to the
     * resources of the given screen.
     */
    public static void initMode(Context context) {
        boolean isVietnamese = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getBoolean("isVietnamese", false);
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(new Locale(isVietnamese ? "vi" : "en"));
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
