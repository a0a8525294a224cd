/*
 * Tests the home screen. The saved-images list must contain only images whose media bucket is the
 * app folder. After a resume, the list keeps its old contents until the reload completes. Other
 * tests cover the empty state, quietly failing ads, button navigation, camera permissions, and the
 * picked-photo result, which is delivered by calling onActivityResult directly. startHome builds
 * the activity and idles the main looper so the loaded list is shown. started reads the class name
 * of the next intent the activity started.
 */
package com.dralelio.DSLRCamera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_BlurActivity;
import com.dralelio.DSLRCamera.Ds_Activity.Ds_CreationActivity;
import com.dralelio.DSLRCamera.Ds_Activity.Ds_HomeActivity;
import com.dralelio.DSLRCamera.Ds_Activity.Ds_TiltActivity;
import com.facebook.ads.NativeAdLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    private Ds_HomeActivity startHome() {
        Ds_HomeActivity home = Robolectric.buildActivity(Ds_HomeActivity.class).setup().get();
        // The list changes only after this idle, as aResumeKeepsTheShownListUntilTheNewOneIsLoaded
        // shows.
        idle();
        return home;
    }

    private static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void listsTheSavedImagesOfTheAppBucketOnly() throws Exception {
        File saved = writeCheckerboard(appFolder(), "a.jpeg", 40, 30);
        register(saved);
        // This image sits in a folder named "Other", so its bucket differs from the app folder's
        // and it must not be listed.
        register(writeCheckerboard(new File(Environment.getExternalStorageDirectory(), "Other"), "b.jpeg", 40, 30));

        Ds_HomeActivity home = startHome();

        assertEquals(Collections.singletonList(saved.getAbsolutePath()), home.imagePaths);
        assertEquals(1, home.recyclerView.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.recyclerView.getVisibility());
        assertEquals(View.GONE, home.noImageLayout.getVisibility());
    }

    @Test
    public void aResumeKeepsTheShownListUntilTheNewOneIsLoaded() throws Exception {
        register(writeCheckerboard(appFolder(), "a.jpeg", 40, 30));
        ActivityController<Ds_HomeActivity> controller = Robolectric.buildActivity(Ds_HomeActivity.class).setup();
        idle();
        RecyclerView list = controller.get().recyclerView;
        register(writeCheckerboard(appFolder(), "b.jpeg", 40, 30));

        // The second image was registered after the first load. Right after the resume the old
        // count of 1 stays, and it becomes 2 only once the looper runs.
        controller.pause().resume();
        assertEquals(1, list.getAdapter().getItemCount());
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void showsTheEmptyStateWithoutSavedImagesAndAdsFailQuietly() {
        Ds_HomeActivity home = startHome();

        assertEquals(View.VISIBLE, home.noImageLayout.getVisibility());
        assertEquals(View.GONE, home.recyclerView.getVisibility());
        // Ad loading fails in the test environment: the native container stays empty, the
        // interstitial never loads and the activity keeps running.
        assertEquals(0, ((NativeAdLayout) home.findViewById(R.id.native_ad_container)).getChildCount());
        assertFalse(home.interstitialAd.isAdLoaded());
        assertFalse(home.isFinishing());
    }

    @Test
    public void buttonsOpenTheirScreens() {
        // All permissions are granted first so that each button goes straight to its screen.
        grantPermissions();
        Ds_HomeActivity home = startHome();

        home.findViewById(R.id.more).performClick();
        assertEquals(Ds_CreationActivity.class.getName(), started(home));
        // The camera and gallery buttons both open the tilt screen. Pattern blur opens a picker
        // with ACTION_PICK instead.
        home.findViewById(R.id.ivCamera).performClick();
        assertEquals(Ds_TiltActivity.class.getName(), started(home));
        home.findViewById(R.id.ivGallery).performClick();
        assertEquals(Ds_TiltActivity.class.getName(), started(home));
        home.findViewById(R.id.ivPatternBlur).performClick();
        assertEquals(Intent.ACTION_PICK, nextStarted(home).getAction());
    }

    @Test
    public void cameraButtonAsksForMissingPermissionsAndOpensTheCameraOnceAllAreGranted() {
        Ds_HomeActivity home = startHome();
        home.findViewById(R.id.ivCamera).performClick();
        // With nothing granted, the first click asks for CAMERA then storage, in that order. Only
        // CAMERA is granted here, so nothing starts.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(answerPermissions(home, Manifest.permission.CAMERA)));
        assertNull(nextStarted(home));

        home.findViewById(R.id.ivCamera).performClick();
        // Once storage is granted as well, the camera button goes on to open the tilt screen.
        answerPermissions(home, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(Ds_TiltActivity.class.getName(), started(home));
    }

    @Test
    public void aPickedPhotoThatDecodesOpensTheEditorWithItsPath() throws Exception {
        File photo = writeCheckerboard(new File(Environment.getExternalStorageDirectory(), "DCIM"), "p.jpeg", 40, 30);
        Ds_HomeActivity home = startHome();

        // The picker result is passed straight to onActivityResult with the registered content
        // URI, and no picker is launched.
        home.onActivityResult(291, Activity.RESULT_OK, new Intent().setData(register(photo)));

        Intent editor = nextStarted(home);
        assertEquals(Ds_BlurActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the file's absolute path, resolved from the content URI, not the URI
        // itself.
        assertEquals(photo.getAbsolutePath(), editor.getStringExtra("image"));
    }

    @Test
    public void aPickedFileThatDoesNotDecodeOrCannotBeReadIsRefused() throws Exception {
        // The file has a .jpeg name but text content, so it cannot be decoded as an image.
        File notAPhoto = new File(Environment.getExternalStorageDirectory(), "notes.jpeg");
        try (FileOutputStream out = new FileOutputStream(notAPhoto)) {
            out.write("not an image".getBytes());
        }
        Ds_HomeActivity home = startHome();

        home.onActivityResult(291, Activity.RESULT_OK, new Intent().setData(register(notAPhoto)));
        idle();
        assertEquals("Photo Format Not Supported", latestToast());
        assertNull(nextStarted(home));

        // No media row has id 99, so this URI cannot be opened and the screen reports that the
        // photo was not found.
        home.onActivityResult(291, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/99")));
        idle();
        assertEquals("Photo Not Found", latestToast());
        assertNull(nextStarted(home));
    }
}
