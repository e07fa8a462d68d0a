/*
 * Loads an image file as a downscaled RGB_565 bitmap and turns it upright from its EXIF
 * orientation tag. loadSampledBitmap reads the rotation first and then only the image bounds. It
 * gets a sample size from calculateSampleSize, which rounds the raw ratio from computeSampleRatio,
 * and decodes with that size. If the angle is non-zero, the result then goes through rotateBitmap.
 */
package com.valrara.thin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.valrara.thin.config.PathConfig;

import java.io.File;

public class BitmapUtils {

    public static Bitmap loadSampledBitmap(String path) {

        final int MAX_WIDTH = 800;
        final int MAX_HEIGHT = 1000;

        int degree = 0;

        // 根据 EXIF 来计算原始旋转角度
        degree = readExifRotation(path);

        File file = new File(path);
        // A missing file returns null before any decoding is attempted.
        if (file.exists()) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // In bounds mode the decode only fills outWidth and outHeight, which
            // computeSampleRatio reads, and allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);

            final int width = MAX_WIDTH <= MAX_HEIGHT ? MAX_WIDTH : MAX_HEIGHT;
            // The pixel budget is 800 × 1000 = 800000 and width is the smaller side, 800. For a
            // 4000×3000 photo the pixel ratio is ceil(sqrt(12000000/800000)) = 4 and the side
            // ratio is min(5, 3) = 3. The larger value, 4, wins and stays 4 after rounding, so the
            // decode comes out at 1000×750.
            final int actualMaxWidthOrHeight = 800 * 1000;
            options.inSampleSize = calculateSampleSize(options, width, actualMaxWidthOrHeight);
            // Bounds mode must be switched off here, or this decode would again return no pixels.
            options.inJustDecodeBounds = false;
            options.inInputShareable=true;
            options.inPurgeable=true;
            Bitmap b_original = BitmapFactory.decodeFile(file.getPath(), options);
            if (degree != 0)
                return rotateBitmap(b_original, degree);
            else
                return b_original;
        }
        return null;

    }

    /**
     * Maps the EXIF orientation tag to a clockwise angle of 90, 180 or 270. Any other tag value, a
     * missing tag, or any error while reading gives 0.
     */
    public static int readExifRotation(String filepath) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * With both limits set, the result is the larger of the pixel ratio rounded up and the
     * per-side ratio rounded down. A value of -1 disables a limit, and with reqLength at -1 only
     * the pixel ratio counts. For example, 800×600 gives 1 and 0, so the result is 1.
     */
    private static int computeSampleRatio(final BitmapFactory.Options options, int reqLength, int maxNumOfPixels) {
        int width = options.outWidth;
        int height = options.outHeight;
        int roundedSize;
        int minSize;
        double w = (double) width;
        double h = (double) height;
        int initialSize = 0;
        if (maxNumOfPixels == -1) {
            initialSize = 1;
        } else {
            initialSize = (int) Math.ceil(Math.sqrt(w * h / (double) maxNumOfPixels));
        }

        if (reqLength == -1) {
            minSize = 128;
        } else {
            minSize = (int) Math.min(Math.floor(w / (double) reqLength), Math.floor(h / (double) reqLength));
        }

        if (minSize < initialSize) {
            roundedSize = initialSize;
        } else {
            if ((maxNumOfPixels == -1) && (reqLength == -1)) {
                roundedSize = 1;
            } else if (reqLength == -1) {
                roundedSize = initialSize;
            } else {
                roundedSize = minSize;
            }
        }
        return roundedSize;
    }

    /**
     * Below 9, the ratio is rounded up to a power of two; above that, up to a multiple of 8. So 3
     * becomes 4 and 10 becomes 16.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = computeSampleRatio(options, reqWidth, reqHeight);
        int roundedSize;
        if (sampleSize <= 8) {
            // 取不小于 sampleSize 的 2 的幂
            roundedSize = 1;
            while (roundedSize < sampleSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = 8 * ((sampleSize + 7) / 8);
        }
        return roundedSize;
    }

    /**
     * Returns a rotated copy and recycles the input, so callers must stop using b_original. If the
     * copy cannot be allocated, the unrotated input comes back unrecycled.
     */
    public static Bitmap rotateBitmap(Bitmap b_original, int degree) {
        Matrix m = new Matrix();
        m.postRotate(degree);
        Bitmap b_returned = null;
        try {
            b_returned = Bitmap.createBitmap(b_original, 0, 0, b_original.getWidth(), b_original.getHeight(), m, true);
        } catch (OutOfMemoryError t) {
        }
        if (b_returned == null) {
            b_returned = b_original;
        } else {
            if (PathConfig.enabled)
                Logger.d("TH.", "returnBm.width:" + b_returned.getWidth() + ",returnBm.height:" + b_original.getHeight());
        }
        // The identity check stops the fallback case from recycling the very bitmap being
        // returned.
        if (b_original != b_returned) {
            b_original.recycle();
        }
        return b_returned;

    }
}
