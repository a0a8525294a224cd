/*
 * Drives Ds_BlurActivity as a user would: each test opens a JPEG written by AppTest, then touches,
 * clicks and slider moves check the two image layers, the mask strokes, the presets, the confirm
 * dialogs and the saved file. Pixel checks rest on the checkerboard: sharp pixels are black or
 * white and blurred ones grey, measured by greyness.
 */
package com.dralelio.DSLRCamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_BlurActivity;
import com.dralelio.DSLRCamera.Ds_Activity.Ds_FinishedWorkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BlurEditorTest extends AppTest {
    private Ds_BlurActivity editor;

    private Ds_BlurActivity open(File photo) {
        // The photo path goes in the "image" extra; setup() takes the activity to resumed, and
        // idle() then runs the work it posted.
        editor = Robolectric.buildActivity(Ds_BlurActivity.class,
                new Intent().putExtra("image", photo.getAbsolutePath())).setup().get();
        idle();
        return editor;
    }

    private Ds_BlurActivity openCheckerboard() throws Exception {
        // A 640 by 480 photo keeps a 4:3 ratio, which the load test relies on when it expects a
        // height of three quarters of the width.
        return open(writeCheckerboard(new File(Environment.getExternalStorageDirectory(), "DCIM"), "photo.jpeg", 640, 480));
    }

    private static MotionEvent event(int action, float x, float y) {
        // A single pointer at view coordinates (x, y), with down time, event time and meta state
        // all zero.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    /** A finger stroke along the bitmap's row y, from x0 to x1, on the top layer. */
    private void stroke(float y, float x0, float x1) {
        float[] points = {x0, y, x1, y};
        // Bitmap points are mapped through the top layer's image matrix so the stroke lands on the
        // chosen bitmap row whatever the fit scale.
        editor.secondBlurView.getImageMatrix().mapPoints(points);
        View view = editor.secondBlurView;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, points[0], points[1]));
        // Twenty evenly spaced moves give the drawing code a continuous path rather than one jump.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, points[0] + (points[2] - points[0]) * i / 20, points[1]));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, points[2], points[3]));
        idle();
    }

    /** How far a pixel of the edited image is from pure black or white. */
    private int greyness(int x, int y) {
        // The checkerboard is grey-scale, so red stands for the whole pixel; greyness 0 is pure
        // black or white, 127 mid grey.
        int red = Color.red(editor.snapshotEditedImage().getPixel(x, y));
        return Math.min(red, 255 - red);
    }

    private static Bitmap shown(View view) {
        return ((BitmapDrawable) ((android.widget.ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    public void loadsThePhotoAtScreenWidthAndBlursIt() throws Exception {
        openCheckerboard();
        // The photo is fitted to screen width, so a 4:3 source gives a height of width times 3
        // over 4.
        assertEquals(editor.screenWidth, editor.originalBitmap.getWidth());
        assertEquals(editor.screenWidth * 3 / 4, editor.originalBitmap.getHeight());
        assertSame(editor.blurredBitmap, shown(editor.blurImageView));
        int grey = Color.red(editor.blurredBitmap.getPixel(160, 120));
        // The 90 to 165 window accepts only a mid grey, never a black or white square.
        assertTrue(grey > 90 && grey < 165);
    }

    @Test
    public void aFileThatDoesNotDecodeClosesTheEditor() throws Exception {
        File notAPhoto = new File(Environment.getExternalStorageDirectory(), "notes.jpeg");
        java.nio.file.Files.write(notAPhoto.toPath(), "not an image".getBytes());
        open(notAPhoto);
        assertEquals("Photo Format Not Supported", latestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aStrokeShowsTheBlurWhereItPassedAndEraseBringsTheOriginalBack() throws Exception {
        openCheckerboard();
        // Before any stroke the top layer shows the original, so this pixel is still close to
        // black or white.
        assertTrue(greyness(150, 60) < 30);

        stroke(60, 100, 220);
        assertTrue(greyness(150, 60) > 60);
        // Only the stroked row turns grey; row 180 lies well outside the stroke on row 60.
        assertTrue(greyness(150, 180) < 30);

        editor.findViewById(R.id.eraselayout).performClick();
        assertEquals("Drag Your Finger On Photo To Do Undo", latestToast());
        // In erase mode the same stroke brings the original pixels back.
        stroke(60, 100, 220);
        assertTrue(greyness(150, 60) < 30);
    }

    @Test
    public void theZoomTabPansAndZoomsBothLayersTogether() throws Exception {
        openCheckerboard();
        editor.findViewById(R.id.zoomLayout).performClick();
        Matrix before = new Matrix(editor.secondBlurView.getImageMatrix());
        View view = editor.secondBlurView;

        // A one-finger drag comes first so the translation checked below changes.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 130, 120));
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        // Pointers start 40 px apart (130 and 170) and end 160 px apart (70 and 230), a factor of
        // 4 that the MSCALE_X check expects.
        for (int spread = 0; spread <= 60; spread += 30) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 130 - spread;
            at[1].x = 170 + spread;
            at[0].y = at[1].y = 120;
            // The first step adds pointer 1 as ACTION_POINTER_DOWN with its index shifted in;
            // later steps are moves.
            int action = spread == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }

        float[] top = new float[9];
        float[] bottom = new float[9];
        editor.secondBlurView.getImageMatrix().getValues(top);
        editor.blurImageView.getImageMatrix().getValues(bottom);
        float[] start = new float[9];
        before.getValues(start);
        assertEquals(start[Matrix.MSCALE_X] * 4, top[Matrix.MSCALE_X], 0.01f);
        assertTrue(top[Matrix.MTRANS_X] != start[Matrix.MTRANS_X]);
        // Both layers must carry the same matrix, or the mask would drift off the blurred image
        // beneath.
        for (int i = 0; i < 9; i++) {
            assertEquals(top[i], bottom[i], 0.001f);
        }
    }

    @Test
    public void theBrushSliderSetsTheStrokeWidthFrom20To90() throws Exception {
        openCheckerboard();
        editor.brushSizeSeekBar.setProgress(0);
        // Progress 0 gives width 20 and progress 70 gives 90, so width is 20 plus progress.
        assertEquals(20, Ds_BlurActivity.brushWidth);
        editor.brushSizeSeekBar.setProgress(70);
        // The paint's width is checked only once startStroke has begun a stroke.
        editor.startStroke(10, 10);
        assertEquals(90, editor.maskPaint.getStrokeWidth(), 0);

        stroke(120, 100, 220);
        // Row 145 lies within half of the 90 width from the stroke on row 120, row 185 beyond it.
        assertTrue(greyness(150, 120 + 25) > 60);
        assertTrue(greyness(150, 120 + 65) < 30);
    }

    @Test
    public void previewShowsTheOriginalWhileTheFingerMovesOnIt() throws Exception {
        openCheckerboard();
        View preview = editor.findViewById(R.id.preview);
        preview.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5));
        // A down event alone leaves the original hidden; the first move shows it and lifting hides
        // it again.
        assertEquals(View.GONE, editor.originalView.getVisibility());
        preview.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 6, 5));
        assertEquals(View.VISIBLE, editor.originalView.getVisibility());
        preview.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 6, 5));
        assertEquals(View.GONE, editor.originalView.getVisibility());
    }

    @Test
    public void eachPresetChangesTheBottomLayerAndTicksOnlyItsOwnBox() throws Exception {
        // The gradient gives every preset a varied image to change, so sameAs can tell the layers
        // apart.
        open(writeGradient(new File(Environment.getExternalStorageDirectory(), "DCIM"), "gradient.jpeg", 640, 480));
        // tiles and boxes are parallel: clicking tile i must tick box i and no other.
        int[] tiles = {R.id.pixcelblurlayout2, R.id.pixcelblurlayout3, R.id.pixcelblurlayout4, R.id.pixcelblurlayout5,
                R.id.pixcelblurlayout6, R.id.pixcelblurlayout7, R.id.pixcelblurlayout8, R.id.pixcelblurlayout9, R.id.mainblurlayout};
        int[] boxes = {R.id.check2, R.id.check3, R.id.check4, R.id.check5, R.id.check6, R.id.check7, R.id.check8,
                R.id.check9, R.id.mainblurcheck};
        List<Bitmap> layers = new ArrayList<>();
        layers.add(editor.originalBitmap);
        for (int i = 0; i < tiles.length; i++) {
            editor.findViewById(tiles[i]).performClick();
            idle();
            Bitmap layer = shown(editor.blurImageView);
            // Each new layer must differ from the original and from every preset shown before it.
            for (Bitmap earlier : layers) {
                assertFalse(layer.sameAs(earlier));
            }
            layers.add(layer);
            for (int box : boxes) {
                assertEquals(box == boxes[i], ((CheckBox) editor.findViewById(box)).isChecked());
            }
        }

        Bitmap motion = editor.cachedBitmap;
        // Ticking the first preset's box again must reuse cachedBitmap as the same object and show
        // a layer equal to the first preset's, layers.get(1), since index 0 holds the original.
        editor.findViewById(R.id.check2).performClick();
        idle();
        assertSame(motion, editor.cachedBitmap);
        assertTrue(shown(editor.blurImageView).sameAs(layers.get(1)));
    }

    @Test
    public void leavingAsksFirst() throws Exception {
        openCheckerboard();
        // Back opens a confirm dialog; No closes it and the editor keeps running.
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNo).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());

        // Reset asks through the same dialog before acting.
        editor.findViewById(R.id.resetbutton).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNo).performClick();

        // Exit with Yes is the path that finishes the editor.
        editor.findViewById(R.id.exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void doneSavesTheEditedImageAsANewJpegAndOpensTheFinishedScreen() throws Exception {
        openCheckerboard();
        stroke(60, 100, 220);
        List<String> saved = new ArrayList<>();
        // Saving twice must produce two distinct files, each followed by the finished screen.
        for (int save = 0; save < 2; save++) {
            editor.findViewById(R.id.donebutton).performClick();
            // The 500 ms step lets delayed work posted by the save run before the next started
            // activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent finished = nextStarted(editor);
            assertEquals(Ds_FinishedWorkActivity.class.getName(), finished.getComponent().getClassName());
            saved.add(finished.getStringExtra("imageSaveLocation"));
        }

        assertNotEquals(saved.get(0), saved.get(1));
        for (String path : saved) {
            File file = new File(path);
            // Each file lands in the app folder at originalBitmap's width, and pixel (150, 60) on
            // the stroked row is grey in the 60 to 195 window.
            assertEquals(appFolder(), file.getParentFile());
            Bitmap image = android.graphics.BitmapFactory.decodeFile(path);
            assertEquals(editor.originalBitmap.getWidth(), image.getWidth());
            int red = Color.red(image.getPixel(150, 60));
            assertTrue(red > 60 && red < 195);
        }
        // Both saves must be registered in MediaStore under the app's bucket; AppTest gives each
        // test its own storage, so exactly 2 rows are expected.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                new String[]{app.getString(R.string.app_name)}, null)) {
            assertEquals(2, rows.getCount());
        }
    }
}
