package com.fennovo.colorbrushlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Recolours and resizes bitmaps. Each method returns a new mutable ARGB_8888 bitmap and leaves
 * its source as it was; alpha is kept, so erased pixels stay transparent.
 */
public class ImageOperation {

    /**
     * Turns every pixel's hue by hue degrees.
     */
    public static Bitmap adjustHue(Context context, Bitmap bitmap, float hue) {
        return recolour(bitmap, hue, 1f);
    }

    /**
     * Multiplies every pixel's saturation by sa: 1 leaves it, 0 gives grey.
     */
    public static Bitmap adjustSa(Context context, Bitmap bitmap, float sa) {
        return recolour(bitmap, 0f, sa);
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rect stretches the whole bitmap to width by height, without keeping its
        // proportions.
        new Canvas(result).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static Bitmap recolour(Bitmap bitmap, float hue, float sa) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        float[] hsv = new float[3];
        for (int i = 0; i < pixels.length; i++) {
            Color.colorToHSV(pixels[i], hsv);
            // Java's % keeps the sign, so a negative turn is brought back into 0..360: hue 30
            // turned by -120 gives -90, then 270.
            hsv[0] = ((hsv[0] + hue) % 360 + 360) % 360;
            // A factor above 1 is capped at full saturation: 0.7 times 2 gives 1.
            hsv[1] = Math.min(1f, hsv[1] * sa);
            // colorToHSV drops alpha, so the source alpha is put back here.
            pixels[i] = Color.HSVToColor(Color.alpha(pixels[i]), hsv);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
