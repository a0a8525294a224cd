/*
 * Stand-in for the pixelate library (not served): draws layers of shapes, each filled with
 * the image's colour where it stands.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public final class BlurEffects {
    /** Multiplies every layer's resolution, size and offset. */
    public static float scale = 1f;

    private BlurEffects() {
    }

    /**
     * Returns a copy of the image with the layers drawn over it in order. Each layer samples the
     * colour at the centre of every grid cell and draws its shape there.
     */
    public static Bitmap apply(Bitmap source, BrushConfig... layers) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (BrushConfig layer : layers) {
            float cell = Math.max(1f, layer.resolution * scale);
            float half = layer.size * scale / 2f;
            float start = layer.offset * scale % cell - cell;
            for (float top = start; top < height; top += cell) {
                for (float left = start; left < width; left += cell) {
                    float x = left + cell / 2f;
                    float y = top + cell / 2f;
                    int px = Math.min(Math.max((int) x, 0), width - 1);
                    int py = Math.min(Math.max((int) y, 0), height - 1);
                    paint.setColor(pixels[py * width + px]);
                    paint.setAlpha(Math.round(layer.alpha * 255));
                    if (layer.shape == BrushConfig.Shape.Circle) {
                        canvas.drawCircle(x, y, half, paint);
                    } else if (layer.shape == BrushConfig.Shape.Square) {
                        canvas.drawRect(x - half, y - half, x + half, y + half, paint);
                    } else {
                        Path diamond = new Path();
                        diamond.moveTo(x, y - half);
                        diamond.lineTo(x + half, y);
                        diamond.lineTo(x, y + half);
                        diamond.lineTo(x - half, y);
                        diamond.close();
                        canvas.drawPath(diamond, paint);
                    }
                }
            }
        }
        return result;
    }
}
