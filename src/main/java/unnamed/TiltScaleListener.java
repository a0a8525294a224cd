package unnamed;

import android.view.ScaleGestureDetector;
import android.widget.SeekBar;

import com.dralelio.DSLRCamera.Ds_Activity.Ds_TiltActivity;

/**
 * A pinch on the tilt-shift view sizes the sharp band through the radius slider.
 */
public class TiltScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final Ds_TiltActivity activity;

    public TiltScaleListener(Ds_TiltActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        SeekBar seekBar = activity.radiusSeekBar;
        // Starting from at least 1 lets a band at 0 grow again, since 0 times any factor stays 0.
        seekBar.setProgress(Math.round(Math.max(1, seekBar.getProgress()) * detector.getScaleFactor()));
        return true;
    }
}
