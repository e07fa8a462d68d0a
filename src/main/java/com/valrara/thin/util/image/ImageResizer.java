/*
 * Decodes images from a local cache file, an Android resource, a file descriptor, a content URI or
 * an input stream into bitmaps subsampled toward a target width and height. decodeScaled tries the
 * cache file at filepath first and, if that yields nothing, dispatches on the runtime type of data
 * to a private wrapper, which forwards to a public static decoder together with the inherited
 * cache. Each static decoder reads only the image bounds first, picks inSampleSize through
 * calculateInSampleSize (or a SampleSizeCalculator for URIs), then decodes again with inMutable
 * set on API 11 and later. Exceptions and out-of-memory errors become a logged null result rather
 * than a thrown error. Unless no target size is given, the sample size is also raised so the long
 * side fits the OpenGL maximum texture size read once when the class loads.
 */
package com.valrara.thin.util.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.valrara.thin.util.os.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * 图片显示处理，根据指定的长宽，缩放至合适的图片大小，注意参照ImageLoader2的使用
 * 如果本地缓存文件filepath存在，会优先从该文件解码；
 * 否则按data的类型 (int)resId, (FileDescriptor)fd, (Uri)uri, (InputStream)stream 进行对应的解码处理，
 * (String)类型的data交由子类{@link #decodeFilePath(String, int, int, String)} 去实现自己的解码操作，其他类型返回null。
 *
 * @see #decodeFilePath(String, int, int, String)
 */
public class ImageResizer extends ImageLoader2 {

    /**
     * Target size in pixels used by decodeData; setResource takes the scaled path only when both
     * are positive.
     */
    protected int imageWidth;
    protected int imageHeight;
    /**
     * Largest texture side reported by OpenGL ES at class load; calculateInSampleSize applies its
     * long-side cap only when this is positive.
     */
    static final int MAX_TEXTURE_SIZE;

    static {
        int[] arr = new int[1];
        // The query writes into arr[0]. The array starts zeroed, so if nothing is written the
        // texture cap stays disabled.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, arr, 0);
        MAX_TEXTURE_SIZE = arr[0];
        Log.i("ImageResizer", "Max texture size: " + MAX_TEXTURE_SIZE);
    }

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        super(context);
        setSize(imageWidth, imageHeight);
    }

    /**
     * The new size applies to the next decode only; the bitmap already held is not decoded again.
     */
    public void setSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    public void setResource(int res) {
        // A zero or negative side hands the resource to the superclass unscaled.
        if (imageHeight > 0 && imageWidth > 0) {
            // The old bitmap is recycled before decoding so its pixel memory is freed first. If
            // the new decode fails, bitmap stays null, but resourceId and the change callback are
            // still updated.
            if (null != bitmap) {
                bitmap.recycle();
                bitmap = null;
            }

            bitmap = decodeResource(resources, res, imageWidth, imageHeight, cache);
            resourceId = res;
            onBitmapChanged();
        } else {
            super.setResource(res);
        }

    }

    /**
     * These private wrappers give decodeScaled one argument list for every source. They ignore
     * filepath and pass the inherited cache instead.
     */
    private Bitmap decodeResource(int resId, int imageWidth, int imageHeight, String filepath) {
        return decodeResource(resources, resId, imageWidth, imageHeight, cache);
    }

    private Bitmap decodeUri(Uri uri, int imageWidth, int imageHeight, String filepath) {
        return decodeUri(context, uri, imageWidth, imageHeight, cache);
    }

    private Bitmap decodeFileDescriptor(FileDescriptor fd, int imageWidth, int imageHeight, String filepath) {
        return decodeFileDescriptor(fd, imageWidth, imageHeight, cache);
    }

    private Bitmap decodeStream(InputStream is, int imageWidth, int imageHeight, String filepath) {
        return decodeStream(context, is, imageWidth, imageHeight, cache);
    }

    /**
     * 按当前设置的宽高对图片数据进行解码
     *
     * @param data     当前的图片数据
     * @param filepath 图片的本地缓存文件的路径，允许为空
     */
    @Override
    protected Bitmap decodeData(Object data, String filepath) {
        return decodeScaled(data, imageWidth, imageHeight, filepath);
    }

    @Override
    protected Bitmap decodeScaled(Object data, int width, int height, String filepath) {
        // A cache file takes priority over data. An empty path, a missing file or a null decode
        // falls through to decoding data itself.
        if (!TextUtils.isEmpty(filepath) && new File(filepath).exists()) {
            Bitmap decodeFile = decodeFile(filepath, width, height, cache);
            if (decodeFile != null) {
                return decodeFile;
            }
        }
        if (data instanceof Integer) {
            // Going through a String gives the same int as plain unboxing.
            return decodeResource(Integer.parseInt(String.valueOf(data)), width, height, filepath);
        } else if (data instanceof String) {
            return decodeFilePath(String.valueOf(data), width, height, filepath);
        } else if (data instanceof FileDescriptor) {
            return decodeFileDescriptor((FileDescriptor) data, width, height, filepath);
        } else if (data instanceof Uri) {
            return decodeUri((Uri) data, width, height, filepath);
        } else if (data instanceof InputStream) {
            return decodeStream((InputStream) data, width, height, filepath);
        } else {
            // Any other type, including null data, yields null, because instanceof is false for
            // null.
            return null;
        }
    }

    /**
     * 如果输入的data是String类型，子类需要对其进行加载处理
     */
    protected Bitmap decodeFilePath(String data, int width, int height, String filepath) {
        // The base body throws a NullPointerException, so String data reaches a usable decoder
        // only through a subclass override.
        throw null;
    }

    /**
     * 资原文件解码解码的实现方式
     */
    public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight, BitmapCache cache) {
        // Defaults to ratio mode, which is the power-of-two path in calculateInSampleSize.
        return decodeResource(res, resId, reqWidth, reqHeight, cache, true);
    }

    public static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight, BitmapCache cache, boolean isRatio) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds pass fills outWidth and outHeight without allocating pixels.
        // calculateInSampleSize needs these values.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, isRatio);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setMutable(options, cache);
            }
            // This must be cleared before the second pass, or that pass would again return no
            // bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            // Memory exhaustion is reported as null, like any Exception. Other Error types are not
            // caught here and still propagate.
            Log.w("ImageResizer", "System is low on memory. Please consider running garbage collection");
        } catch (Exception e) {
            Log.w("ImageResizer", "Failed to load bitmap from resource [" + resId + "]: " + e.getMessage());
        }

        return null;
    }

    /**
     * @param filepath  文件路径
     * @param reqWidth  需要的宽度
     * @param reqHeight 需要的高度
     */
    public static Bitmap decodeFile(String filepath, int reqWidth, int reqHeight, BitmapCache cache) {
        return decodeFile(filepath, reqWidth, reqHeight, cache, true);
    }

    /**
     * @param filepath  文件路径
     * @param reqWidth  需要的宽度
     * @param reqHeight 需要的高度
     */
    public static Bitmap decodeFile(String filepath, int reqWidth, int reqHeight, BitmapCache cache, boolean isRatio) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(filepath, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight, isRatio);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setMutable(options, cache);
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filepath, options);
        } catch (Throwable e) {
            // Every Throwable lands here, so unlike the resource decoder, any Error also gives
            // null.
            Log.w("ImageResizer", "Failed to load bitmap from File [" + filepath + "]: " + e.getMessage());
            return null;
        }
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd, int imageWidth, int imageHeight, BitmapCache cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            // The same descriptor is read by both passes. This path always uses ratio mode.
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
            options.inJustDecodeBounds = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setMutable(options, cache);
            }
            return BitmapFactory.decodeFileDescriptor(fd, null, options);
        } catch (OutOfMemoryError e) {
            Log.w("ImageResizer", "System is low on memory. Please consider running garbage collection");
        } catch (Exception e) {
            Log.w("ImageResizer", "Failed to load bitmap from FileDescriptor: " + e.getMessage());
        }

        return null;
    }

    @TargetApi(11)
    private static void setMutable(BitmapFactory.Options options, BitmapCache cache) {
        // inMutable lets the returned bitmap be modified. Every caller checks for API 11 or later
        // before calling this, as @TargetApi declares.
        options.inMutable = true;
    }

    public static Bitmap decodeUri(Context context, Uri uri, int imageWidth, int imageHeight, BitmapCache cache) {
        return decodeUri(context, uri, imageWidth, imageHeight, cache, true);
    }

    public static Bitmap decodeUri(Context context, Uri uri, int imageWidth, int imageHeight, BitmapCache cache, boolean isRatio) {
        return decodeUri(context, uri, imageWidth, imageHeight, cache, isRatio, null);
    }

    public static Bitmap decodeUri(Context context, Uri uri, int imageWidth, int imageHeight, BitmapCache cache, boolean isRatio, SampleSizeCalculator sampleSizeCalculator) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream inputStream = null;
        InputStream decodeInput = null;
        try {
            // If the URI contains .jg and a file exists at the path with each .jg replaced by
            // .jpg, that file is renamed to the URI's path before opening. For example, /a/b.jg
            // takes over /a/b.jpg. A failed rename is ignored.
            if (uri.toString().contains(".jg")) {
                String path = uri.getPath();
                File file = new File(path.replace(".jg", ".jpg"));
                if (file.exists()) {
                    file.renameTo(new File(path));
                }
            }

            // A content stream cannot be rewound after the bounds pass, so the decode pass opens a
            // fresh stream on the same URI.
            inputStream = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(inputStream, null, options);
            // A caller-supplied calculator replaces the built-in rule entirely, including its
            // texture cap.
            if (null == sampleSizeCalculator) {
                options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight, isRatio);
            } else {
                options.inSampleSize = sampleSizeCalculator.calculate(options, imageWidth, imageHeight, isRatio);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setMutable(options, cache);
            }
            options.inJustDecodeBounds = false;
            decodeInput = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(decodeInput, null, options);
        } catch (OutOfMemoryError e) {
            Log.w("ImageResizer", "System is low on memory. Please consider running garbage collection");
        } catch (Exception e) {
            Log.w("ImageResizer", "Failed to load bitmap from [" + uri + "]: " + e.getMessage());
        } finally {
            // Both streams are closed on success, on a caught failure and on the early return.
            if (inputStream != null) {
                FileUtils.closeQuietly((Closeable) inputStream);
            }
            if (decodeInput != null) {
                FileUtils.closeQuietly((Closeable) decodeInput);
            }
        }
        return null;
    }

    /**
     * 从输入流解码图片
     *
     * @param is          待解析的图片输入流
     * @param imageWidth  宽度
     * @param imageHeight 高度
     */
    public static Bitmap decodeStream(Context context, InputStream is, int imageWidth, int imageHeight, BitmapCache cache) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            // The whole stream is buffered in memory so the same bytes can be decoded twice, once
            // for bounds and once for pixels.
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            FileUtils.copy(is, read);
            byte[] bytes = read.toByteArray();
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = calculateInSampleSize(options, imageWidth, imageHeight);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                setMutable(options, cache);
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Exception e) {
            Log.w("ImageResizer", "Failed to load bitmap from stream: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            Log.w("ImageResizer", "System is low on memory. Please consider running garbage collection");
        }

        return null;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return calculateInSampleSize(options, reqWidth, reqHeight, true);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, boolean isRatio) {
        // 图片实际的长和宽
        final int imageHeight = options.outHeight;
        final int imageWidth = options.outWidth;
        // With no target at all, the image decodes at full size. This early return also skips the
        // texture cap below.
        if (reqHeight <= 0 && reqWidth <= 0) {
            return 1;
        }
        // A single missing side is derived from the aspect ratio. For example, a 4000x3000 image
        // (width x height) with reqWidth 800 and reqHeight 0 gets reqHeight 3000*800/4000 = 600.
        if (reqHeight <= 0) {
            reqHeight = (int) (imageHeight * (reqWidth * 1.0F / imageWidth));
        } else if (reqWidth <= 0) {
            reqWidth = (int) (imageWidth * (reqHeight * 1.0F / imageHeight));
        }
        int inSampleSize = 1;
        if (!isRatio) {
            // Non-ratio mode passes the shorter requested side and the requested pixel count to
            // roundSampleSize. For a 4000x3000 image and 800x600 that is 600 and 480000, which
            // yields 8.
            inSampleSize = roundSampleSize(options, Math.min(reqWidth, reqHeight), reqWidth * reqHeight);
        } else if (imageHeight > reqHeight || imageWidth > reqWidth) {

            // Trace for a 4000x3000 image and 800x600: the halves are 1500 and 2000, and the
            // doubling stops at 4 because 1500/4 = 375 is not above 600.
            final int halfHeight = imageHeight / 2;
            final int halfWidth = imageWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of the target.
            long totalPixels = imageWidth * imageHeight / inSampleSize;

            // Anything more than 2x the requested pixels we'll sample down further
            long totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Continuing the trace: totalPixels is 12000000/4 = 3000000 against a cap of 960000.
            // It halves to 1500000 at 8, then to 750000 at 16, where the loop stops.
            while (totalPixels > totalReqPixelsCap) {
                totalPixels /= 2;
                inSampleSize *= 2;
            }
        }
        // This doubles until the long side divided by the sample size is at most the limit. For
        // example, an 8192-pixel side with a 4096 limit goes from 1 to 2. It also applies in
        // non-ratio mode.
        if (MAX_TEXTURE_SIZE > 0) {
            final int longSide = Math.max(imageHeight, imageWidth);
            if (longSide > MAX_TEXTURE_SIZE) {
                Log.w("ImageResizer", "Ensuring the long side be shorter than the max texture size...");
                while (longSide / inSampleSize > MAX_TEXTURE_SIZE) {
                    inSampleSize *= 2;
                }
            }
        }
        Log.w("ImageResizer", "Bitmap size: " + imageHeight + "*" + imageWidth + ", request: " + reqHeight + "*" + reqWidth + "; inSampleSize: " + inSampleSize);
        return inSampleSize;
    }

    /**
     * Round the sample size up to a power of 2 when it is at most 8, otherwise up to a multiple of 8.
     */
    public static int roundSampleSize(BitmapFactory.Options options,
                                      int sourceImageLongSide, int sourceImageSquare) {
        int initialSize = computeInitialSampleSize(options, sourceImageLongSide,	sourceImageSquare);

        int roundedSize;
        // Examples: 3 becomes 4 and 5 becomes 8; above 8, 9 becomes 16 and 17 becomes 24.
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Calculate the initial sample size for a given image from the requested side length and pixel count.
     *
     * @param options             gives the input image's size
     * @param sourceImageLongSide the requested minimum side length, or -1
     * @param sourceImageSquare   the requested maximum number of pixels, or -1
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int sourceImageLongSide,	int sourceImageSquare) {
        double w = options.outWidth;
        double h = options.outHeight;

        // imageSquare is the smallest whole factor whose square brings w*h within the pixel
        // budget. lowerBound is how many times the requested side fits into the shorter image
        // dimension, rounded down.
        int imageSquare = (sourceImageSquare == -1) ? 1
                : (int) Math.ceil(Math.sqrt(w * h / sourceImageSquare));
        int lowerBound = (sourceImageLongSide == -1) ? 128
                : (int) Math.min(Math.floor(w / sourceImageLongSide), Math.floor(h / sourceImageLongSide));

        // With both limits given, the larger of the two wins. For a 4000x3000 image with side 600
        // and budget 480000, both are 5. For 300x200 with the same values, lowerBound is 0 and
        // imageSquare is 1, so the result is 1.
        if (lowerBound < imageSquare) {
            return imageSquare;
        }

        if ((sourceImageSquare == -1) && (sourceImageLongSide == -1)) {
            return 1;
        }

        if (sourceImageLongSide == -1) {
            return imageSquare;
        } else {
            return lowerBound;
        }
    }

    /**
     * Only the full decodeUri overload accepts this. It is called after the bounds pass, so
     * options already holds outWidth and outHeight, and its result is used unchanged as
     * inSampleSize.
     */
    public interface SampleSizeCalculator {

        /**
         * 自定义inSampleSize的计算方式
         */
        int calculate(BitmapFactory.Options options,
                      int imageWidth, int imageHeight, boolean isRatio);
    }

}
