/*
 * Runs a tilt-shift blur screen over either a live camera preview or a picked image or video,
 * shown in CameraView, with OverlayView marking the blur band. Four seek bars feed updateUi, which
 * turns their progress into the view's yPosition, radius, scale and crop and switches the buttons
 * depending on whether a still image (displayBitmap) is loaded. The open button releases the
 * camera and starts a picker with request code 7. Its result comes back in onActivityResult, which
 * loads the bitmap or video into the view. The camera is released in onPause and reopened in
 * onResume only while no image is shown. Capture, close, touch, scale and gesture handling go to
 * separate listener classes that are each given this activity.
 */
package com.dralelio.DSLRCamera.Ds_Activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaActionSound;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dralelio.DSLRCamera.Ds_Blur_tilt.CameraView;
import com.dralelio.DSLRCamera.Ds_Blur_tilt.OverlayView;
import com.dralelio.DSLRCamera.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import androidx.appcompat.app.AppCompatActivity;
import unnamed.TiltGestureListener;
import unnamed.TiltScaleListener;
import unnamed.CameraTouchListener;
import unnamed.OverlayFadeListener;
import unnamed.CaptureClickListener;
import unnamed.CloseClickListener;

@SuppressLint("WrongConstant")
public class Ds_TiltActivity extends AppCompatActivity {

    public Context activityContext;
    /**
     * This toast is static and reused by showToast, so quick successive messages replace each
     * other's text instead of queueing.
     */
    public static Toast toast;
    public File pictureFile, dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    public AlphaAnimation alphaAnimation;
    public CameraView cameraView;
    public OverlayView overlayView;
    public SeekBar radiusSeekBar, yPositionSeekBar, scaleSeekBar, cropSeekBar;
    /**
     * When true, the open button asks for a video and a code 7 result is first routed to
     * loadVideo.
     */
    public boolean videoMode = false;
    /**
     * saveBitmap sets this path and passes it to the finished screen as the imageSaveLocation
     * extra.
     */
    public static String savedImagePath;
    public String currentImagePath;
    public ImageView selfieButton;
    /**
     * The selfie button toggles this flag. Every other switch, the one made while it is true, adds
     * 180 degrees to the preview rotation.
     */
    public boolean frontFacing = true;
    public LinearLayout settingLevelLayout;

    /**
     * The toast keeps the context from the first call that creates it; later calls only change its
     * text and show it again.
     */
    public static void showToast(Context context, String message) {
        if (toast == null)
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        else
            toast.setText(message);

        toast.show();
    }



    /**
     * Takes the part of the first column after the last ':' as a MediaStore image id, then looks
     * up its file path. Both cursors are read without checking for an empty result, and closed
     * even when the read throws.
     */
    public String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        String document_id;
        try {
            cursor.moveToFirst();
            document_id = cursor.getString(0);
            // For example, an id of "image:42" becomes "42". If there is no colon, lastIndexOf
            // returns -1 and the whole string is kept.
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        } finally {
            cursor.close();
        }

        // The second query looks up the row in the external images table whose _ID matches, and
        // reads its DATA column.
        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        String path;
        try {
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }

        return path;
    }

    /**
     * On press, any running fade is stopped and the overlay is shown at half opacity, with
     * overlayVisible set on the camera view. On release, a new 500 ms fade from 0.5 to 0 starts
     * and reports to OverlayFadeListener. Other actions, such as moves, change nothing.
     */
    public void fadeOverlayOnTouch(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (alphaAnimation != null) {
                // The listener is detached before cancel so that stopping the old fade does not
                // run its callbacks against the overlay that is being shown again.
                alphaAnimation.setAnimationListener(null);
                alphaAnimation.cancel();
                alphaAnimation = null;
            }

            overlayView.clearAnimation();
            overlayView.setAlpha(0.5f);
            overlayView.setVisibility(View.VISIBLE);
            cameraView.overlayVisible = true;
        }

        if (e.getAction() == MotionEvent.ACTION_UP) {
            if (alphaAnimation != null) {
                alphaAnimation.setAnimationListener(null);
                alphaAnimation.cancel();
                alphaAnimation = null;
            }

            overlayView.clearAnimation();
            alphaAnimation = new AlphaAnimation(0.5f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setStartOffset(0);
            alphaAnimation.setAnimationListener(new OverlayFadeListener(this));
            overlayView.startAnimation(alphaAnimation);
        }
    }

    public void logDebug(String s) {
        // This uses the same tag as the lifecycle logs in this class, so a single log filter shows
        // the whole flow.
        Log.i("TiltShiftCam", s);
    }

    /**
     * Each bar's progress is scaled by 0.001. With the starting values 450, 500, 100 and 500 this
     * gives yPosition 2·0.45−1 = −0.1, radius 0.5/4 = 0.125, scale 0.1 and crop 1.0.
     */
    public void updateUi() {
        // Map the slider positions onto the blur parameters of the renderer
        cameraView.yPosition = 2.0f * (yPositionSeekBar.getProgress() * 0.001f) - 1.0f;
        cameraView.radius = (radiusSeekBar.getProgress() * 0.001f) / 4.0f;
        cameraView.scale = (scaleSeekBar.getProgress() * 0.001f);
        cameraView.crop = (cropSeekBar.getProgress() * 0.001f) * 2.0f;
        overlayView.invalidate();

        // With a still image loaded, close, rotate and save are shown and photo is hidden; without
        // one, the reverse applies and size is hidden too.
        if (cameraView.displayBitmap != null) {
            findViewById(R.id.close).setVisibility(View.VISIBLE);
            findViewById(R.id.rotate).setVisibility(View.VISIBLE);

            // The size toggle appears only when the source is larger than CameraView.MAX_SIZE on
            // either side, since only then does limiting change the image.
            if (cameraView.sourceBitmap.getWidth() > CameraView.MAX_SIZE || cameraView.sourceBitmap.getHeight() > CameraView.MAX_SIZE) {
                findViewById(R.id.size).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.size).setVisibility(View.GONE);
            }

            findViewById(R.id.save).setVisibility(View.VISIBLE);
            findViewById(R.id.photo).setVisibility(View.GONE);

        } else {
            findViewById(R.id.close).setVisibility(View.GONE);
            findViewById(R.id.rotate).setVisibility(View.GONE);
            findViewById(R.id.size).setVisibility(View.GONE);

            findViewById(R.id.photo).setVisibility(View.VISIBLE);
            findViewById(R.id.save).setVisibility(View.GONE);
        }

        if (cameraView.displayBitmap != null) {
            // Only a loaded still image gets a render request here after the parameters change.
            cameraView.requestRender();
        }

        ((ImageView) findViewById(R.id.size)).setImageResource(cameraView.limitSize ? R.drawable.ds_ic_action_large : R.drawable.ds_ic_action_actual);
    }

    /**
     * Without a loaded image, only the preview's rotationDegrees grows by 90. With one, the source
     * is redrawn a quarter turn clockwise through a Matrix, without filtering, and passed to
     * setBitmap, so each press adds another quarter turn.
     */
    public void rotateImage() {
        if (cameraView.displayBitmap == null || cameraView.sourceBitmap == null) {
            cameraView.rotationDegrees += 90;
        } else {
            Matrix m = new Matrix();
            m.postRotate(90);
            cameraView.setBitmap(Bitmap.createBitmap(cameraView.sourceBitmap, 0, 0, cameraView.sourceBitmap.getWidth(), cameraView.sourceBitmap.getHeight(), m, false));
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100 under a folder named after the app, registers it
     * with MediaStore, then opens the finished screen with the saved path. A failure says so.
     */
    public void saveBitmap(Bitmap cachedBitmap) {
        File sdCard = Environment.getExternalStorageDirectory();
        // The target folder is named after the app under the external storage root, and mkdirs
        // creates it when it is missing.
        File dir = new File(sdCard.getAbsolutePath() + "/" + this.activityContext.getString(R.string.app_name));
        dir.mkdirs();

        // Using the current millisecond in the name gives each save its own file, for example
        // Blur_Image1700000000000.jpeg.
        String fileName = "Blur_Image" + System.currentTimeMillis() + ".jpeg";
        File outFile = new File(dir, fileName);
        outFile.renameTo(outFile);
        // This builds the same path as outFile from the same app name, because activityContext is
        // this activity.
        savedImagePath = sdCard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName;

        try {

            // try-with-resources closes the stream even when compress or flush throws; that
            // exception then reaches the catch below.
            try (OutputStream outputStream = new FileOutputStream(outFile)) {
                cachedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
            }
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, outFile.getAbsolutePath());
            // Inserting the MIME type and DATA path registers the file with MediaStore, so gallery
            // queries can find it.
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(Ds_TiltActivity.this, Ds_FinishedWorkActivity.class);
            intent.putExtra("imageSaveLocation", savedImagePath);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(this, "Image Not Saved");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("TiltShiftCam", "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // In video mode a picked item goes to loadVideo. If that throws, control falls through to
        // the image branch below, which tries the same URI as a bitmap.
        if (videoMode && requestCode == 7 && resultCode == RESULT_OK) {
            try {
                cameraView.loadVideo(data.getData());
                updateUi();
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Request code 7 is the picker started from the open button.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            Log.i("TiltShiftCam", "onActivityResult: " + data.getDataString());

            try {
                // When decoding fails, decodeStream returns null, and that null is what setBitmap
                // receives.
                InputStream inputStream = getContentResolver().openInputStream(data.getData());
                Bitmap b = BitmapFactory.decodeStream(inputStream);
                cameraView.setBitmap(b);
                inputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // This block resolves the file path through getPathFromUri and checks the file and its
            // folder. Any failure, such as a URI whose first column is not a MediaStore id, is
            // only logged and leaves the bitmap loaded above in place.
            try {
                logDebug(data.toString());
                Uri uri = data.getData();
                logDebug(uri.toString());
                String realPath = getPathFromUri(uri);
                File file = new File(realPath);
                logDebug(file.toString());
                File dir = file.getParentFile();
                logDebug(dir.toString());

                if (file.exists() && dir.isDirectory() && dir.canWrite()) {
                    String filename = file.getName();
                    int lastDot = filename.lastIndexOf(".");

                    if (lastDot > 0) {
                        filename.substring(0, lastDot);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // updateUi runs for every result, including a cancelled picker, so the buttons always
        // match whether a bitmap is loaded.
        updateUi();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only an open camera is refreshed, since a loaded image or a released camera leaves
        // camera null.
        if (cameraView.camera != null) {
            cameraView.refreshCamera();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_activity_main1);
        // This hides the navigation bar. With sticky immersive, a swipe shows it only briefly
        // before it hides again.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // saveBitmap reads the app name through activityContext.
        this.activityContext = this;
        cameraView = (CameraView) findViewById(R.id.cameraView);
        overlayView = (OverlayView) findViewById(R.id.overlayView);
        settingLevelLayout = findViewById(R.id.setting_level);

        ImageView tuneImageView = findViewById(R.id.tuner);
        tuneImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingLevelLayout.getVisibility() == View.VISIBLE) {
                    settingLevelLayout.setVisibility(View.GONE);
                } else {
                    settingLevelLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        selfieButton = (ImageView) findViewById(R.id.selfi);
        selfieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is released before the next index is opened, so the old device is
                // freed first; how cameraIndex wraps is up to CameraView.
                cameraView.cameraIndex++;
                cameraView.releaseCamera();
                cameraView.openCamera();

                if (frontFacing) {
                    cameraView.rotationDegrees += 180;
                    frontFacing = false;
                } else {
                    frontFacing = true;
                }
            }
        });

        yPositionSeekBar = (SeekBar) findViewById(R.id.seekY);
        radiusSeekBar = (SeekBar) findViewById(R.id.seekR);
        scaleSeekBar = (SeekBar) findViewById(R.id.seekS);
        cropSeekBar = (SeekBar) findViewById(R.id.seekC);
        // Initial slider values; the updateUi call below pushes them into the renderer.
        yPositionSeekBar.setProgress(450);
        radiusSeekBar.setProgress(500);
        scaleSeekBar.setProgress(100);
        cropSeekBar.setProgress(500);

        // The same handler is attached to all four bars, so any move, press or release recomputes
        // every parameter.
        SeekBar[] seekBars = {radiusSeekBar, yPositionSeekBar, scaleSeekBar, cropSeekBar};
        for (SeekBar seekBar : seekBars) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    updateUi();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    updateUi();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    updateUi();
                }
            });
        }

        updateUi();

        for (SeekBar seekBar : seekBars) {
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                boolean pressed = false;

                @Override
                public boolean onTouch(View view, MotionEvent e) {
                    // pressed is never set true, so the touch is not consumed and the seek bar
                    // still handles it.
                    if (e.getAction() == MotionEvent.ACTION_DOWN) {
                        pressed = false;
                    }

                    // The crop bar is left out of the overlay fade, so only the other three bars
                    // show the blur band while they are dragged.
                    if (view != cropSeekBar) {
                        fadeOverlayOnTouch(e);
                    }

                    // The event is also passed to the activity's own onTouchEvent before the bar
                    // handles it.
                    onTouchEvent(e);
                    return pressed;
                }
            });
        }

        // The shutter sound needs API 16. Below that, the photo and save buttons get no click
        // listener, and one listener instance serves both of them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final MediaActionSound sound = new MediaActionSound();
            sound.load(MediaActionSound.SHUTTER_CLICK);
            CaptureClickListener captureClickListener = new CaptureClickListener(this, sound, findViewById(R.id.flashView));
            findViewById(R.id.photo).setOnClickListener(captureClickListener);
            findViewById(R.id.save).setOnClickListener(captureClickListener);
        }

        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera is released before the picker opens, and the selfie button is hidden;
                // onResume reopens the camera only if no bitmap was loaded.
                cameraView.releaseCamera();
                selfieButton.setVisibility(View.INVISIBLE);

                if (videoMode) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("video/*");
                    startActivityForResult(intent, 7);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 7);
                }
            }
        });

        findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));

        findViewById(R.id.rotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotateImage();
            }
        });

        // The camera view's touches go to a listener that holds both a pinch detector and a
        // gesture detector built on this activity.
        cameraView.setOnTouchListener(new CameraTouchListener(this, new ScaleGestureDetector(this, new TiltScaleListener(this)), new GestureDetector(this, new TiltGestureListener(this))));

        findViewById(R.id.size).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping limitSize and reloading the source through setBitmap applies the new
                // limit. The toast then reports the resulting size, for example "Full size"
                // followed by 4000x3000.
                cameraView.limitSize = !cameraView.limitSize;
                cameraView.setBitmap(cameraView.sourceBitmap);
                updateUi();
                showToast(Ds_TiltActivity.this, (cameraView.limitSize ? "Limit size\n" : "Full size\n") + cameraView.displayBitmap.getWidth() + "x" + cameraView.displayBitmap.getHeight());
            }
        });

        // The overlay starts hidden; the first press on a seek bar other than crop shows it.
        overlayView.setVisibility(View.INVISIBLE);

        findViewById(R.id.menuButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(Ds_TiltActivity.this, v);
                popupMenu.inflate(R.menu.mymenu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int id = item.getItemId();

                        if (id == R.id.action_rotate_image) {
                            rotateImage();
                        }

                        if (id == R.id.action_switch_camera) {
                            // This is the same switch as the selfie button, but it leaves
                            // frontFacing and the rotation unchanged.
                            cameraView.cameraIndex++;
                            cameraView.releaseCamera();
                            cameraView.openCamera();
                        }

                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    @Override
    public void onPause() {
        Log.i("TiltShiftCam", "onPause");
        // The camera is released on every pause, and the pause time is stored under "starttime" in
        // this activity's private preferences.
        cameraView.releaseCamera();
        getPreferences(MODE_PRIVATE).edit().putLong("starttime", System.currentTimeMillis()).apply();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i("TiltShiftCam", "onResume");
        super.onResume();
        // The camera is reopened only when no still image is loaded. The refresh then covers both
        // a camera reopened here and one that was never released.
        if (cameraView.displayBitmap == null) {
            cameraView.openCamera();
        }

        if (cameraView.camera != null) {
            cameraView.refreshCamera();
        }
    }
}
