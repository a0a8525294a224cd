package com.dralelio.DSLRCamera.Ds_Blur_tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;

import unnamed.BlurProcessor;

/**
 * The tilt-shift view of Ds_TiltActivity. It shows a loaded photo or, when there is none, the
 * live camera, with the effect rendered on the CPU: the band around yPosition stays sharp, and
 * beyond it the image blends into a blur of strength crop over the falloff scale. yPosition
 * (-1..1) spans the image's height; radius and scale are parts of that height.
 */
public class CameraView extends View implements Camera.PreviewCallback {
    /**
     * Longest side, in pixels, that a loaded photo is scaled down to while limitSize is on.
     */
    public static final int MAX_SIZE = 1024;

    public Camera camera;
    public int cameraIndex;
    public int rotationDegrees;
    public Bitmap sourceBitmap;
    /** sourceBitmap, made to fit MAX_SIZE while limitSize is on. */
    public Bitmap displayBitmap;
    public boolean limitSize = true;
    public float yPosition;
    public float radius;
    public float scale;
    public float crop;
    public boolean overlayVisible;
    /** Where the image is drawn in this view. */
    public final RectF imageRect = new RectF();
    private final Matrix imageMatrix = new Matrix();

    private final BlurProcessor blurProcessor = new BlurProcessor();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private SurfaceTexture previewTexture;
    private Camera.Size previewSize;
    /** The last camera preview frame, turned by rotationDegrees. */
    private Bitmap cameraFrame;
    private Bitmap rendered;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the camera at cameraIndex (wrapped to the cameras there are) and starts its preview. */
    public void openCamera() {
        int cameras = Camera.getNumberOfCameras();
        // An already open camera is kept as it is; with no cameras there is nothing to open.
        if (camera != null || cameras == 0) {
            return;
        }
        // Wraps the index to the cameras there are: index 2 with two cameras opens camera 0.
        cameraIndex %= cameras;
        try {
            camera = Camera.open(cameraIndex);
        } catch (RuntimeException e) {
            // Another app holds the camera: the view keeps working on photos.
            return;
        }
        refreshCamera();
    }

    /** Restarts the preview; each preview frame comes to onPreviewFrame. */
    public void refreshCamera() {
        // Needs an open camera. The preview size is read again on each restart because
        // onPreviewFrame decodes every frame with it.
        camera.stopPreview();
        previewSize = camera.getParameters().getPreviewSize();
        if (previewTexture == null) {
            // The preview needs a target to run. Nothing draws this texture; frames are only read
            // through the callback.
            previewTexture = new SurfaceTexture(0);
        }
        try {
            camera.setPreviewTexture(previewTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Clearing the frame makes renderFrame return null rather than an old picture when no
        // photo is loaded.
        cameraFrame = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The frame comes at preview size and is then turned. At 90 degrees, 640x480 becomes
        // 480x640.
        Bitmap frame = nv21ToBitmap(data, previewSize.width, previewSize.height);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegrees);
        cameraFrame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, false);
        // While a photo is shown, frames are still decoded and kept, but the photo stays on
        // screen.
        if (displayBitmap == null) {
            requestRender();
        }
    }

    /** Shows a photo; null goes back to the camera. */
    public void setBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        displayBitmap = bitmap;
        // Only displayBitmap is scaled; sourceBitmap keeps the full size. For example, 4000x3000
        // gives fit 0.256 and a 1024x768 displayBitmap.
        if (bitmap != null && limitSize && Math.max(bitmap.getWidth(), bitmap.getHeight()) > MAX_SIZE) {
            float fit = (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            displayBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * fit),
                    Math.round(bitmap.getHeight() * fit), true);
        }
        requestRender();
    }

    /** Shows the first frame of a video as the photo. */
    public void loadVideo(Uri uri) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(getContext(), uri);
        // getFrameAtTime can return null, which setBitmap takes as going back to the camera.
        setBitmap(retriever.getFrameAtTime());
        retriever.release();
    }

    public void requestRender() {
        // The order matters: placeImage sizes imageRect from the new rendered bitmap, and only
        // then is the view redrawn.
        rendered = renderFrame();
        placeImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    /** Fits the rendered image into the view, centred. */
    private void placeImage() {
        // The rect stays empty while nothing is rendered. OverlayView and TiltGestureListener test
        // for that.
        imageRect.setEmpty();
        if (rendered != null) {
            imageRect.set(0, 0, rendered.getWidth(), rendered.getHeight());
            // The source is a copy because imageRect is then mapped in place. For example,
            // 1024x768 in a 1080x1920 view scales by about 1.055 to 1080x810, with its top at 555.
            imageMatrix.setRectToRect(new RectF(imageRect), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            imageMatrix.mapRect(imageRect);
        }
    }

    /**
     * The photo, or else the last camera frame, with the effect at its own size; null when there
     * is neither.
     */
    public Bitmap renderFrame() {
        Bitmap frame = displayBitmap != null ? displayBitmap : cameraFrame;
        if (frame == null) {
            return null;
        }
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] blurred = pixels;
        // The blur radius grows with the shorter side: crop 5 on a 1024x768 frame gives 5 * 768 /
        // 50 = 76.8, rounded to 77. At 0 there is no blur pass, and mixing returns the sharp
        // pixels.
        int blurRadius = Math.round(crop * Math.min(width, height) / 50f);
        if (blurRadius > 0) {
            blurred = new int[width * height];
            blurProcessor.blur(frame, blurRadius).getPixels(blurred, 0, width, 0, 0, width, height);
        }
        // Maps yPosition -1..1 to 0..1 of the height: -1 is the top row and 0 is the middle.
        float centre = (yPosition + 1f) / 2f;
        for (int y = 0; y < height; y++) {
            // Distance of the row's centre from the band's edge, as a part of the height. Zero or
            // less means the row is inside the sharp band.
            float distance = Math.abs((y + 0.5f) / height - centre) - radius;
            // With scale 0 or below, the edge is hard and there is no division. For example,
            // radius 0.1 and scale 0.2, with a row 0.2 from the centre, gives (0.2 - 0.1) / 0.2 =
            // 0.5.
            float blend = distance <= 0 ? 0 : scale <= 0 ? 1 : Math.min(1f, distance / scale);
            // Weight runs 0..256. At 256 the mix yields exactly the blurred value, and 0.5 gives
            // 128.
            int weight = Math.round(blend * 256);
            for (int i = y * width; i < (y + 1) * width; i++) {
                pixels[i] = mix(pixels[i], blurred[i], weight);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Blends each 8-bit channel, alpha included, as s + (b - s) * weight / 256. A weight of at
     * most 256 keeps every channel in 0..255. For example, s 0, b 255, weight 128 gives 127.
     */
    private static int mix(int sharp, int blurred, int weight) {
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int s = (sharp >>> shift) & 0xFF;
            int b = (blurred >>> shift) & 0xFF;
            result |= (s + ((b - s) * weight >> 8)) << shift;
        }
        return result;
    }

    /**
     * NV21 layout: width * height luma bytes, then V,U pairs at half resolution, one pair per 2x2
     * block. x & ~1 picks the V byte of that pair.
     */
    private static Bitmap nv21ToBitmap(byte[] data, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = data[y * width + x] & 0xFF;
                int chroma = width * height + (y >> 1) * width + (x & ~1);
                int v = (data[chroma] & 0xFF) - 128;
                int u = (data[chroma + 1] & 0xFF) - 128;
                // Full-range BT.601 (JFIF) YCbCr to RGB, with each channel clamped and the alpha
                // opaque.
                argb[y * width + x] = 0xFF000000 | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.min(255, Math.max(0, Math.round(value)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (rendered != null) {
            // Drawn through the same matrix that placed imageRect, so the overlay lines up with
            // the picture.
            canvas.drawBitmap(rendered, imageMatrix, paint);
        }
    }
}
