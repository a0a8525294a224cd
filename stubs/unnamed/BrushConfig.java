/*
 * Stand-in for the pixelate library (not served): one layer of shapes for BlurEffects.
 */
package unnamed;

public final class BrushConfig {

    public enum Shape {
        Square, Circle, Diamond
    }

    final Shape shape;
    final int resolution;
    final int size;
    final int offset;
    final float alpha;

    BrushConfig(Builder builder) {
        shape = builder.shape;
        resolution = builder.resolution;
        size = builder.size > 0 ? builder.size : builder.resolution;
        offset = builder.offset;
        alpha = builder.alpha;
    }

    public static class Builder {
        private final Shape shape;
        private int resolution = 32;
        private int size;
        private int offset;
        private float alpha = 1f;

        public Builder(Shape shape) {
            this.shape = shape;
        }

        /** The grid's cell size in pixels. */
        public Builder setResolution(int resolution) {
            this.resolution = resolution;
            return this;
        }

        /** The shape's width in pixels; the cell size when not set. */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        /** How far the grid is moved right and down, in pixels. */
        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public Builder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public BrushConfig build() {
            return new BrushConfig(this);
        }
    }
}
