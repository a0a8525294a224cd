/*
 * Tests the tilt-shift camera screen and its CameraView. Setup registers two fake cameras and
 * resumes the activity, so camera 0 opens and previews. Photos arrive through the open button's
 * GET_CONTENT picker and replace the camera. Black-and-white checkerboards make the effect
 * measurable: a sampled pixel stays near pure black or white inside the sharp band and turns grey
 * where blur mixes the squares. Helpers render the view, feed synthetic preview frames and
 * dispatch touches. capture clicks a save button, checks that the result screen starts, idles one
 * second and returns the saved path.
 */
package com.dralelio.DSLRCamera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_FinishedWorkActivity;
import com.dralelio.DSLRCamera.Ds_Activity.Ds_TiltActivity;
import com.dralelio.DSLRCamera.Ds_Blur_tilt.CameraView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TiltCameraTest extends AppTest {
    private ActivityController<Ds_TiltActivity> controller;
    private Ds_TiltActivity tilt;
    private CameraView view;

    @Before
    public void openWithTwoCameras() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // The static toast would otherwise carry over from an earlier test, so it is cleared
        // before each one.
        Ds_TiltActivity.toast = null;
        controller = Robolectric.buildActivity(Ds_TiltActivity.class).setup();
        tilt = controller.get();
        view = tilt.cameraView;
        idle();
    }

    /** Opens a photo through the open button and the picker's answer. */
    private void openPhoto(File photo) {
        tilt.findViewById(R.id.open).performClick();
        Intent picker = nextStarted(tilt);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(tilt).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    private File checkerboard(int width, int height) throws Exception {
        return writeCheckerboard(new File(Environment.getExternalStorageDirectory(), "DCIM"), "photo.jpeg", width, height);
    }

    /** How far a row's pixel is from pure black or white. */
    private static int greyness(Bitmap bitmap, float row) {
        // Samples the column at width / 2 + 3. The row fraction runs from 0 for the top to 1 for
        // the bottom. The result is 0 for pure black or white and at most 127. For example, a red
        // value of 200 gives min(200, 55) = 55.
        int red = Color.red(bitmap.getPixel(bitmap.getWidth() / 2 + 3, Math.round(row * (bitmap.getHeight() - 1))));
        return Math.min(red, 255 - red);
    }

    private Bitmap screen() {
        // Draws the view into an ARGB bitmap of its own size, as it would appear on screen.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A camera preview frame of 8 px black and white squares. */
    private void sendCameraFrame() {
        Camera.Size size = view.camera.getParameters().getPreviewSize();
        // A YUV 4:2:0 buffer: width * height luma bytes followed by half as many chroma bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Luma is 0 or 255 in 8-pixel squares. For example, at width 640, i = 9 is x 9, y 0,
            // so (1 + 0) % 2 gives 255.
            frame[i] = (byte) ((i % size.width / 8 + i / size.width / 8) % 2 * 255);
        }
        // A chroma value of 128 means no colour, so the frame stays pure grey-scale.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        shadowOf(view.camera).invokePreviewCallback(frame);
    }

    private void touch(int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void anOpenedPhotoShowsWithTheEffectAndCloseGoesBackToTheCamera() throws Exception {
        // A 640 x 480 photo is shown as is, without a size limit.
        openPhoto(checkerboard(640, 480));

        // Opening a photo releases the camera.
        assertNull(view.camera);
        assertEquals(640, view.displayBitmap.getWidth());
        Bitmap shown = view.renderFrame();
        // yPosition runs from -1 to 1, and (yPosition + 1) / 2 turns it into the row fraction that
        // greyness expects.
        float centre = (view.yPosition + 1) / 2;
        // Inside the band the checkerboard stays sharp (below 30). Near the top edge it is blurred
        // to grey (above 60).
        assertTrue(greyness(shown, centre) < 30);
        assertTrue(greyness(shown, 0.02f) > 60);
        assertEquals(View.VISIBLE, tilt.findViewById(R.id.close).getVisibility());
        // The size toggle appears only for photos larger than the limit, which 640 x 480 is not.
        assertEquals(View.GONE, tilt.findViewById(R.id.size).getVisibility());

        // Rotating by a quarter turn swaps 640 x 480 to 480 x 640.
        tilt.findViewById(R.id.rotate).performClick();
        assertEquals(480, view.displayBitmap.getWidth());
        assertEquals(640, view.displayBitmap.getHeight());

        // Close discards the photo, reopens and starts the camera preview, and brings back the
        // selfie and photo buttons.
        tilt.findViewById(R.id.close).performClick();
        assertNull(view.displayBitmap);
        assertNotNull(view.camera);
        assertTrue(shadowOf(view.camera).isPreviewing());
        assertEquals(View.VISIBLE, tilt.selfieButton.getVisibility());
        assertEquals(View.VISIBLE, tilt.findViewById(R.id.photo).getVisibility());
    }

    @Test
    public void withoutACameraTheScreenStillWorksOnPhotos() throws Exception {
        // Camera info is cleared between pause and resume, so the resume finds no camera to open.
        controller.pause();
        ShadowCamera.clearCameraInfo();
        controller.resume();
        assertNull(view.camera);
        tilt.findViewById(R.id.photo).performClick();
        // With no camera, the photo button starts nothing, but saving an opened photo still works.
        assertNull(nextStarted(tilt));

        openPhoto(checkerboard(640, 480));
        capture(R.id.save);
    }

    @Test
    public void sizeTogglesALargePhotoBetweenLimitedAndFullSize() throws Exception {
        openPhoto(checkerboard(1600, 1200));
        assertEquals(View.VISIBLE, tilt.findViewById(R.id.size).getVisibility());
        // 1600 x 1200 is limited to a width of MAX_SIZE with the same 4:3 shape, which the toast
        // below gives as 1024 x 768.
        assertEquals(CameraView.MAX_SIZE, view.displayBitmap.getWidth());

        // The first click switches to full size and the second switches back to the limit.
        tilt.findViewById(R.id.size).performClick();
        assertEquals("Full size\n1600x1200", latestToast());
        tilt.findViewById(R.id.size).performClick();
        assertEquals("Limit size\n1024x768", latestToast());
    }

    @Test
    public void slidersSetTheEffectAndRenderItAgain() throws Exception {
        openPhoto(checkerboard(640, 480));
        Bitmap before = screen();
        tilt.yPositionSeekBar.setProgress(900);
        tilt.radiusSeekBar.setProgress(1000);
        tilt.scaleSeekBar.setProgress(500);
        tilt.cropSeekBar.setProgress(1000);

        // The expected values fix the slider scales: yPosition progress 900 gives 0.8, radius 1000
        // gives 0.25, scale 500 gives 0.5 and crop 1000 gives 2.
        assertEquals(0.8f, view.yPosition, 1e-4f);
        assertEquals(0.25f, view.radius, 1e-4f);
        assertEquals(0.5f, view.scale, 1e-4f);
        assertEquals(2f, view.crop, 1e-4f);
        // Changing the sliders must make the view draw something different.
        assertFalse(screen().sameAs(before));

        View panel = tilt.findViewById(R.id.setting_level);
        // The check compares against the starting visibility rather than a fixed value, so the
        // panel only has to toggle and toggle back.
        int shownBefore = panel.getVisibility();
        tilt.findViewById(R.id.tuner).performClick();
        assertNotEquals(shownBefore, panel.getVisibility());
        tilt.findViewById(R.id.tuner).performClick();
        assertEquals(shownBefore, panel.getVisibility());
    }

    @Test
    public void aDragMovesTheBandAndAPinchSizesIt() throws Exception {
        openPhoto(checkerboard(640, 480));
        // The drag is converted from pixels to seekbar steps using the image rect's height.
        float height = view.imageRect.height();
        int position = tilt.yPositionSeekBar.getProgress();

        // Touching shows the overlay both as a view and in the CameraView's own flag.
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        assertEquals(View.VISIBLE, tilt.overlayView.getVisibility());
        assertTrue(view.overlayVisible);
        for (int y = 205; y <= 240; y += 5) {
            touch(MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(MotionEvent.ACTION_UP, 100, 240);
        // A 40 px drag down is expected to move the band by 40 / height * 1000 steps, within 12.
        // For example, a 400 px tall rect gives 100 steps.
        assertEquals(position + 40 / height * 1000, tilt.yPositionSeekBar.getProgress(), 12);

        int radius = tilt.radiusSeekBar.getProgress();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // The first finger goes down, and the loop adds a second one with ACTION_POINTER_DOWN for
        // pointer index 1. Further moves follow.
        touch(MotionEvent.ACTION_DOWN, 60, 235);
        for (int spread = 100; spread <= 220; spread += 20) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 160 - spread / 2f;
            at[1].x = 160 + spread / 2f;
            // The two fingers move apart around the point (160, 235) as spread grows from 100 to
            // 220. That widening pinch should enlarge the radius.
            at[0].y = 235 - spread;
            at[1].y = 235 + spread;
            int action = spread == 100 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            // The event time grows with spread, giving each move a later timestamp.
            view.dispatchTouchEvent(MotionEvent.obtain(0, spread * 20L, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The pinch must raise the radius by more than half of its starting value.
        assertTrue(tilt.radiusSeekBar.getProgress() > radius * 1.5);

        touch(MotionEvent.ACTION_UP, 160, 210);
        // The overlay hides within a second after the fingers are lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, tilt.overlayView.getVisibility());
        assertFalse(view.overlayVisible);
    }

    private String capture(int button) {
        tilt.findViewById(button).performClick();
        Intent finished = nextStarted(tilt);
        assertEquals(Ds_FinishedWorkActivity.class.getName(), finished.getComponent().getClassName());
        // Idling one second lets pending main-looper work finish before the caller reads the saved
        // file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return finished.getStringExtra("imageSaveLocation");
    }

    @Test
    public void saveWritesThePhotoWithTheEffectAndEachCaptureGetsItsOwnFile() throws Exception {
        openPhoto(checkerboard(1600, 1200));
        List<String> saved = new ArrayList<>();
        saved.add(capture(R.id.save));
        saved.add(capture(R.id.save));

        // Two saves of the same photo must be written to two different files.
        assertNotEquals(saved.get(0), saved.get(1));
        for (String path : saved) {
            assertEquals(appFolder(), new File(path).getParentFile());
            Bitmap image = BitmapFactory.decodeFile(path);
            // A saved file is the limited size, MAX_SIZE wide, not the 1600 px original, and its
            // top is blurred.
            assertEquals(CameraView.MAX_SIZE, image.getWidth());
            assertTrue(greyness(image, 0.02f) > 60);
        }
        // Each save adds one media row whose bucket is the app name, so two saves give exactly two
        // rows.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{app.getString(R.string.app_name)}, null)) {
            assertEquals(2, rows.getCount());
        }
    }

    @Test
    public void aSaveThatCannotBeWrittenSaysSo() throws Exception {
        openPhoto(checkerboard(40, 30));
        // An empty file is created at the app folder's path, so the folder cannot be created and
        // the save fails.
        new FileOutputStream(appFolder()).close();
        tilt.findViewById(R.id.save).performClick();
        assertNull(nextStarted(tilt));
        assertEquals("Image Not Saved", latestToast());
    }

    @Test
    public void photoCapturesTheCameraFrameWithTheEffect() {
        // Before any preview frame arrives, the photo button starts nothing.
        tilt.findViewById(R.id.photo).performClick();
        assertNull(nextStarted(tilt));

        sendCameraFrame();
        Bitmap image = BitmapFactory.decodeFile(capture(R.id.photo));
        // The width of 640 matches the width of the preview frame that was sent, and the band and
        // blur are checked as in the photo case.
        assertEquals(640, image.getWidth());
        assertTrue(greyness(image, (view.yPosition + 1) / 2) < 30);
        assertTrue(greyness(image, 0.02f) > 60);
    }

    @Test
    public void theCameraOpensOnResumeClosesOnPauseAndSwitches() {
        Camera first = view.camera;
        assertTrue(shadowOf(first).isPreviewing());
        controller.pause();
        // Pausing releases the camera and clears the view's reference to it. Resuming opens camera
        // 0 again.
        assertTrue(shadowOf(first).isReleased());
        assertNull(view.camera);
        controller.resume();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        int rotation = view.rotationDegrees;
        // The selfie button switches to camera 1 and adds 180 to the rotation.
        tilt.findViewById(R.id.selfi).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(rotation + 180, view.rotationDegrees);

        tilt.findViewById(R.id.menuButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's switch item goes back to camera 0 with a running preview. Its rotate item
        // then adds another 90, for 270 in total.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_switch_camera));
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(view.camera).isPreviewing());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_rotate_image));
        assertEquals(rotation + 270, view.rotationDegrees);
    }
}
