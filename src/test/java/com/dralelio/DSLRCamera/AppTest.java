package com.dralelio.DSLRCamera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host as the app runs on it: background tasks run at once, the legacy MediaStore, and
 * helpers to make photos and follow the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        // Every test runs background tasks inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MediaStore URIs use the "media" authority, so inserts and queries made through them
        // reach LegacyMediaStore.
        Robolectric.setupContentProvider(LegacyMediaStore.class, "media");
        // FileProvider keeps each authority's roots; every test has its own external storage.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    protected void grantPermissions() {
        // All three are granted at once, as if the user had already allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Answers the activity's pending permission request as the system's dialog does, granting the
     * named permissions and denying the rest; returns the permissions that were asked for.
     */
    protected String[] answerPermissions(Activity activity, String... granted) {
        // Expects the activity's next started intent to be its permission request. Without one,
        // asked is null and this fails.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Results follow the order of the asked names, as the system's answer does.
            results[i] = Arrays.asList(granted).contains(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Grants the permissions on the host too, so later permission checks agree with the
        // answer. Denied ones are not granted here.
        shadowOf(app).grantPermissions(granted);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return asked;
    }

    protected void installApp(String packageName) {
        // Makes the package known to the package manager, so lookups of it succeed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected static void idle() {
        // Runs the main looper's work that is due now; delayed work stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The app's save folder, as its screens name it. */
    protected File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
    }

    /** A JPEG of 8 px black and white squares, which any blur turns grey. */
    protected static File writeCheckerboard(File folder, String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Parity of the 8 px cell indexes: pixels 0..7 in both axes are black and (8, 0)
                // is white. A blur averages them to about 127.
                bitmap.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return writeJpeg(bitmap, folder, name);
    }

    /** A JPEG whose red grows to the right and green downwards. */
    protected static File writeGradient(File folder, String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Integer steps: at width 640, x 0 gives red 0 and x 639 gives 254. Blue stays at
                // 128.
                bitmap.setPixel(x, y, Color.rgb(x * 255 / width, y * 255 / height, 128));
            }
        }
        return writeJpeg(bitmap, folder, name);
    }

    private static File writeJpeg(Bitmap bitmap, File folder, String name) throws IOException {
        // A folder that already exists is fine.
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is still lossy JPEG, so edges are not exact. The tests check ranges, not
            // exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Registers a file with MediaStore the way the app's save code does. */
    protected Uri register(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The DATA path is what ties the row to the app's save folder in queries.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
