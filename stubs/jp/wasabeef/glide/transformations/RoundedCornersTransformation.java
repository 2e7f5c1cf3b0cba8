/*
 * Stand-in for glide-transformations' RoundedCornersTransformation (jp.wasabeef:glide-transformations);
 * not served on Maven Central in an android.support-era version (3.x). Only the corner types the app
 * calls are here; com.lanmera.util.image.RoundedCornersTransform does the rounding itself.
 */
package jp.wasabeef.glide.transformations;

public class RoundedCornersTransformation {

    /** Which corners are rounded. */
    public enum CornerType {
        ALL, LEFT
    }
}
