package com.dralelio.DSLRCamera.Ds_Blur_fancy.Ds_Touch_Mode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import unnamed.ZoomImageView;

/**
 * One layer of the blur editor. In IMAGE mode its own touch handling zooms and pans the image;
 * in DRAW mode it leaves touches to Ds_BlurActivity.onTouch, which paints the strokes.
 */
public class Ds_ImageViewTouchAndDraw extends ZoomImageView {

    public enum DrawMode {
        IMAGE, DRAW
    }

    public DrawMode drawMode = DrawMode.DRAW;

    public Ds_ImageViewTouchAndDraw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits: in DRAW mode super.onTouchEvent is never called and false is returned,
        // so zoom and pan stay still and the touch is left to other handlers.
        return drawMode == DrawMode.IMAGE && super.onTouchEvent(event);
    }
}
