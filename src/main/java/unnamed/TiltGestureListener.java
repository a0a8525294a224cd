/*
 * Turns vertical drag distance into position slider steps, scaled by the drawn image height so the
 * band keeps pace with the finger.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_TiltActivity;

/**
 * A drag on the tilt-shift view moves the sharp band with the finger, through the position
 * slider.
 */
public class TiltGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final Ds_TiltActivity activity;

    public TiltGestureListener(Ds_TiltActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float height = activity.cameraView.imageRect.height();
        // Before an image is placed imageRect is empty, so the view height is used to avoid
        // dividing by zero.
        if (height <= 0) {
            height = activity.cameraView.getHeight();
        }
        SeekBar seekBar = activity.yPositionSeekBar;
        // An upward 100 px move on a 400 px tall image with a slider max of 200 lowers progress by
        // 50.
        seekBar.setProgress(seekBar.getProgress() - Math.round(distanceY / height * seekBar.getMax()));
        return true;
    }
}
