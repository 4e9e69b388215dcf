package ac.themusicplayer.pro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageUtils {

    /**
     * How many pixels either side a blur pass averages over, on the scaled-down image.
     */
    private static final int BLUR_RADIUS = 8;

    /**
     * The album art scaled down by inSampleSize and box-blurred, for the panel's backdrop. Runs
     * off the main thread, so it works on the pixels in plain Java.
     */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int inSampleSize) {
        // At least one pixel, so tiny art or a large inSampleSize still gives a bitmap.
        int width = Math.max(1, bitmap.getWidth() / inSampleSize);
        int height = Math.max(1, bitmap.getHeight() / inSampleSize);
        // Copied to a mutable ARGB_8888 bitmap, so setPixels can write back and each pixel is the
        // 32-bit value boxBlur unpacks.
        Bitmap blurred = Bitmap.createScaledBitmap(bitmap, width, height, true)
                .copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        // A second buffer, because a pass reads its whole line while writing its output.
        int[] pass = new int[pixels.length];
        // A box blur is separable: across the rows, then down the columns.
        boxBlur(pixels, pass, width, height, 1, width);
        boxBlur(pass, pixels, height, width, width, 1);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return new BitmapDrawable(context.getResources(), blurred);
    }

    /**
     * Averages each pixel with its BLUR_RADIUS neighbours along one direction, keeping a running
     * sum per channel. Lines are count lines of length pixels; step moves along a line and
     * lineStep from one line to the next. Neighbours past the edge repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int length, int count, int step, int lineStep) {
        int window = 2 * BLUR_RADIUS + 1;
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha from sign-extending.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer average over a window of 17. A channel sum is at most 17 * 255, so it
                // cannot overflow.
                out[start + i * step] = (a / window) << 24 | (r / window) << 16
                        | (g / window) << 8 | (b / window);
                // Slides the window for the next pixel: drops i - BLUR_RADIUS and adds i +
                // BLUR_RADIUS + 1.
                int leaving = in[start + clamp(i - BLUR_RADIUS, length) * step];
                int entering = in[start + clamp(i + BLUR_RADIUS + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }
}
