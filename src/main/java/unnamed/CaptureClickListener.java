package unnamed;

import android.graphics.Bitmap;
import android.media.MediaActionSound;
import android.view.View;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_TiltActivity;

/**
 * The photo and save buttons: a shutter sound and a white flash, then the effect rendered at
 * the full size of the photo or camera frame goes to Ds_TiltActivity.saveBitmap.
 */
public class CaptureClickListener implements View.OnClickListener {
    public final Ds_TiltActivity activity;
    public final MediaActionSound sound;
    public final View flashView;

    public CaptureClickListener(Ds_TiltActivity activity, MediaActionSound sound, View flashView) {
        this.activity = activity;
        this.sound = sound;
        this.flashView = flashView;
    }

    @Override
    public void onClick(View v) {
        Bitmap bitmap = activity.cameraView.renderFrame();
        // With nothing rendered there is no sound, no flash and no save.
        if (bitmap == null) {
            return;
        }
        sound.play(MediaActionSound.SHUTTER_CLICK);
        // Alpha is reset each time, so a second click restarts the flash at full white.
        flashView.setAlpha(1f);
        flashView.setVisibility(View.VISIBLE);
        flashView.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // GONE after the fade so the flash view doesn't stay over the screen.
                flashView.setVisibility(View.GONE);
            }
        });
        // Gets a fresh render of the current settings, not the bitmap on screen.
        activity.saveBitmap(bitmap);
    }
}
