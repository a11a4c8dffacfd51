/*
 * Robolectric tests of the SDK's library helpers. They check the permission checker against the
 * test manifest and granted permissions, the two saveFile overloads and where each writes, a
 * missing asset, and IabException carrying an IabResult.
 */
package com.bradanix.xdsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import com.bradanix.xdsdk.permission.PermissionsChecker;
import com.bradanix.xdsdk.utils.FileUtil;
import com.privevex.nonstopbattle.inappbilling.util.IabException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's library calls: PermissionsChecker, FileUtil, IabException. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void permissionsListHoldsTheManifestsNecessaryOnesInManifestOrder() {
        // The expected list is the manifest's necessary permissions, compared in their order.
        PermissionsChecker checker = new PermissionsChecker(RuntimeEnvironment.getApplication());
        assertArrayEquals(new String[] {"android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"},
                checker.GetPermissionsList());
    }

    @Test
    public void lacksOnlyThePermissionThatIsNotGranted() {
        Application application = RuntimeEnvironment.getApplication();
        // Only READ_PHONE_STATE is granted, so the pair check is true because one of the two
        // permissions is lacking.
        shadowOf(application).grantPermissions("android.permission.READ_PHONE_STATE");
        PermissionsChecker checker = new PermissionsChecker(application);
        assertFalse(checker.lacksPermission("android.permission.READ_PHONE_STATE"));
        assertTrue(checker.lacksPermission("android.permission.WRITE_EXTERNAL_STORAGE"));
        assertTrue(checker.lacksPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"));
    }

    @Test
    public void saveFileWritesIntoTheGivenFolderOrTheDatedDefaultOne() {
        Application application = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        File folder = new File(application.getCacheDir(), "shots");

        // Given a folder, the file lands in that folder under the given name, and its path is
        // returned.
        String given = FileUtil.saveFile(application, folder.getPath(), "a.jpg", bitmap);
        assertEquals(new File(folder, "a.jpg").getPath(), given);
        assertTrue(new File(given).length() > 0);

        // Without a folder, the file goes under external storage's Txwy folder, in a subfolder
        // named by today's yyyyMMdd date.
        String dated = FileUtil.saveFile(application, "b.jpg", bitmap);
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        assertEquals(new File(Environment.getExternalStorageDirectory() + "/Txwy/" + day, "b.jpg").getPath(), dated);
        assertTrue(new File(dated).length() > 0);
    }

    @Test
    public void aMissingAssetGivesNoBitmap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An asset that isn't there gives null rather than throwing.
        assertNull(FileUtil.getBitmapFromAssets(activity, "missing.png"));
    }

    @Test
    public void iabExceptionCarriesItsResultsCodeAndMessage() {
        // The code and message are kept in the IabResult, and getMessage gives the same message.
        IabException e = new IabException(7, "Item already owned");
        assertEquals(7, e.getResult().getResponse());
        assertEquals("Item already owned", e.getResult().getMessage());
        assertEquals("Item already owned", e.getMessage());
    }
}
