package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_TiltActivity;

/**
 * Touches on the tilt-shift view show the overlay and go to the pinch detector, and to the drag
 * detector while no pinch is under way.
 */
public class CameraTouchListener implements View.OnTouchListener {
    public final Ds_TiltActivity activity;
    public final ScaleGestureDetector scaleGestureDetector;
    public final GestureDetector gestureDetector;

    public CameraTouchListener(Ds_TiltActivity activity, ScaleGestureDetector scaleGestureDetector, GestureDetector gestureDetector) {
        this.activity = activity;
        this.scaleGestureDetector = scaleGestureDetector;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event reaches the overlay fade first, pinches included.
        activity.fadeOverlayOnTouch(event);
        scaleGestureDetector.onTouchEvent(event);
        // While a pinch is under way, the drag detector gets nothing, so two fingers resize the
        // band without also moving it.
        if (!scaleGestureDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }
}
