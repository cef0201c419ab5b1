/*
 * Robolectric run that starts the app as a launcher would and walks through each activity it opens
 * in turn, saving a picture of each. The launcher activity is resolved from the manifest, built
 * and pictured, then the main looper is idled past the splash delay. Each started activity is then
 * built from its Intent, given up to ten seconds for its feed to show, and pictured, until no
 * further activity is started.
 */
package com.lanlatia.mypet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): launches the manifest's launcher activity with the stand-in server running, lets the
 * splash delay pass, follows the app to the main screen and saves a picture of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server: " + TestSupport.server().baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first MAIN/LAUNCHER match in the app's own package; get(0) throws if the
        // manifest declares none.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        show(activity, "1-splash");
        // 1600 ms is past the splash delay, which FeedsTest pins between 1400 and 1500 ms.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        Intent next;
        int screen = 2;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // A screen without rcv_video leaves feed null; the wait then runs its full ten seconds
            // and, as its result is ignored, the picture is still taken.
            RecyclerView feed = activity.findViewById(R.id.rcv_video);
            // Glide shows the heart once its load ends.
            TestSupport.waitFor(() -> feed != null && feed.getChildCount() > 0
                    && ((ImageView) feed.getChildAt(0).findViewById(R.id.img_love)).getDrawable() != null, 10000);
            show(activity, screen++ + "-" + activity.getClass().getSimpleName());
        }
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("Showing: " + activity.getClass().getName() + "  picture: " + TestSupport.picture(activity, name));
    }
}
