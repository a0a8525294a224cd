/*
 * Stand-in for the blur-filter library (not served): motion blur, a sideways streak.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BlurFilter {

    public enum BlurType {
        MOTION_BLUR
    }

    private BlurFilter() {
    }

    /**
     * Returns a new bitmap in which every pixel is the average of the pixels beside it in its
     * row, level * width / 24 pixels to each side.
     */
    public static Bitmap apply(Bitmap source, BlurType type, int level) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] streaked = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        BlurProcessor.boxBlur(pixels, streaked, width, height, 1, width, level * Math.max(1, width / 24));
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(streaked, 0, width, 0, 0, width, height);
        return result;
    }
}
