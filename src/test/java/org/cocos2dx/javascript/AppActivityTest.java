/*
 * Checks that launching the app through the launcher intent, which the package manager resolves
 * from the manifest, creates AppActivity. The activity stores itself and the application in static
 * fields and records the first launch in shared preferences.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start: Android's launch of the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchSetsAppAndContextAndRecordsTheFirstLaunch() {
        Context application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();

        assertSame(activity, AppActivity.app);
        assertSame(application, AppActivity.context);
        // isFirstStart defaults to true when absent, so false shows that the launch wrote it.
        assertFalse(activity.getSharedPreferences("qiji", 0).getBoolean("isFirstStart", true));
    }
}
