/*
 * Ends the overlay fade by making the overlay view invisible and clearing
 * CameraView.overlayVisible, so OverlayView draws nothing until that flag is set again; start and
 * repeat do nothing.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_TiltActivity;

/**
 * Hides the tilt-shift overlay once its fade has ended.
 */
public class OverlayFadeListener implements Animation.AnimationListener {
    public final Ds_TiltActivity activity;

    public OverlayFadeListener(Ds_TiltActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.overlayView.setVisibility(View.INVISIBLE);
        activity.cameraView.overlayVisible = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
