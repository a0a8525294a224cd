/*
 * Draws the tilt-shift regions over the camera view, reading position, radius, scale and imageRect
 * from the sibling CameraView on every draw, so the shading lines up with the rendered picture in
 * view coordinates. Nothing is drawn while overlayVisible is off or before an image has been
 * placed.
 */
package com.dralelio.DSLRCamera.Ds_Blur_tilt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dralelio.DSLRCamera.R;

/**
 * Drawn over the CameraView while a slider or finger moves the effect: lines mark the sharp
 * band, the falloff is shaded lightly and the fully blurred part darker.
 */
public class OverlayView extends View {
    private final Paint linePaint = new Paint();
    private final Paint falloffPaint = new Paint();
    private final Paint blurPaint = new Paint();

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(3);
        falloffPaint.setColor(Color.argb(90, 0, 0, 0));
        blurPaint.setColor(Color.argb(170, 0, 0, 0));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The CameraView is looked up through the parent each time, so both views must share a
        // parent that holds this id.
        CameraView cameraView = ((View) getParent()).findViewById(R.id.cameraView);
        RectF image = cameraView.imageRect;
        if (!cameraView.overlayVisible || image.isEmpty()) {
            return;
        }
        // The clip keeps the shading inside the picture when the band or falloff reaches past its
        // top or bottom edge.
        canvas.clipRect(image);
        // yPosition -1 maps to image.top and 1 to image.bottom; yPosition 0 on a 800 px tall image
        // starting at 100 puts the centre at 500.
        float centre = image.top + (cameraView.yPosition + 1f) / 2f * image.height();
        float bandTop = centre - cameraView.radius * image.height();
        float bandBottom = centre + cameraView.radius * image.height();
        // radius and scale are fractions of the image height, so they turn into pixels the same
        // way the renderer uses them.
        float falloff = cameraView.scale * image.height();
        canvas.drawRect(image.left, image.top, image.right, bandTop - falloff, blurPaint);
        canvas.drawRect(image.left, bandTop - falloff, image.right, bandTop, falloffPaint);
        canvas.drawRect(image.left, bandBottom, image.right, bandBottom + falloff, falloffPaint);
        canvas.drawRect(image.left, bandBottom + falloff, image.right, image.bottom, blurPaint);
        canvas.drawLine(image.left, bandTop, image.right, bandTop, linePaint);
        canvas.drawLine(image.left, bandBottom, image.right, bandBottom, linePaint);
    }
}
