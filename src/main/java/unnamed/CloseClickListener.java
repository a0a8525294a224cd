/*
 * Clears the photo so the view renders camera frames again, shows the selfie button, reopens the
 * camera and refreshes the activity's controls to match.
 */
package unnamed;

import android.view.View;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_TiltActivity;

/**
 * Drops the loaded photo and goes back to the live camera.
 */
public class CloseClickListener implements View.OnClickListener {
    public final Ds_TiltActivity activity;

    public CloseClickListener(Ds_TiltActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.cameraView.setBitmap(null);
        activity.selfieButton.setVisibility(View.VISIBLE);
        activity.cameraView.openCamera();
        activity.updateUi();
    }
}
