/*
 * Stand-in for the zoomable image view library (not served): an ImageView whose image fits
 * the view and can be zoomed with two fingers and moved with one. Bitmaps stay in the
 * BitmapDrawable that ImageView makes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomImageView extends ImageView {
    /** The user's zoom and pan, applied after the image is fitted into the view. */
    private final Matrix zoomMatrix = new Matrix();
    private float lastX;
    private float lastY;
    private float lastSpan;
    private int lastPointers;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows the bitmap; reset drops the zoom and pan, and a given matrix replaces them.
     * setImageBitmap keeps them.
     */
    public void displayBitmap(Bitmap bitmap, boolean reset, Matrix matrix) {
        if (reset) {
            zoomMatrix.reset();
        }
        if (matrix != null) {
            zoomMatrix.set(matrix);
        }
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
    }

    /** One finger moves the image; two fingers zoom about their midpoint and move it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointers = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i) / pointers;
            y += event.getY(i) / pointers;
        }
        float span = pointers > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointers == lastPointers) {
            zoomMatrix.postTranslate(x - lastX, y - lastY);
            if (pointers > 1 && lastSpan > 0) {
                zoomMatrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            updateImageMatrix();
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        // After a finger lifts, the next move starts afresh from the fingers that stay.
        lastPointers = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : pointers;
        return true;
    }
}
