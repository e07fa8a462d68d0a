/*
 * Loads images into ImageViews. load checks the memory cache, and on a miss it shows a placeholder
 * and starts a LoadTask. The task waits while work is paused, then decodes and caches the result.
 * onPostExecute shows the result only if the task is still the one registered for that view. The
 * tasks map ties each ImageView to its latest task, so a reused view cancels older requests.
 * Network images pass through a file on disk, which is kept or deleted depending on filepath and
 * diskCacheEnabled.
 */
package com.valrara.thin.util.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.valrara.thin.net.RequestHelper;
import com.valrara.thin.util.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 异步加载图片到ImageView：先查内存缓存，没有时在后台解码（网络图片先下载到本地缓存文件），
 * 解码期间显示加载中的占位图。数据可以是网络地址、本地路径、uri字符串或资源id，
 * 子类通过{@link #decodeData(Object, String)}和{@link #decodeScaled(Object, int, int, String)}改变解码方式。
 * mode为3时显示为圆形（头像）。
 */
public class ImageLoader2 {

    protected final Context context;
    protected final Resources resources;
    protected BitmapCache cache;
    /**
     * 加载中显示的图片
     */
    protected Bitmap bitmap;
    protected int resourceId;

    protected boolean loadingEnabled = true;
    protected boolean fadeIn = true;
    protected boolean cacheEnabled = true;
    protected boolean diskCacheEnabled = true;
    protected boolean rounded = true;
    protected boolean thumbnailEnabled = true;
    protected boolean exitTasksEarly = false;
    /**
     * pauseWork is read and written only under pauseLock, which is also the monitor that paused
     * tasks wait on.
     */
    private boolean pauseWork = false;
    private final Object pauseLock = new Object();

    /**
     * Weak keys let an ImageView that is no longer referenced drop out together with its entry.
     */
    private final Map<ImageView, LoadTask> tasks = new WeakHashMap<ImageView, LoadTask>();
    /**
     * Decoded placeholder bitmaps by resource id, so each placeholderRes is decoded once per
     * loader and then shared.
     */
    private final Map<Integer, Bitmap> placeholders = new HashMap<Integer, Bitmap>();

    public ImageLoader2(Context context) {
        this.context = context;
        this.resources = context.getResources();
    }

    public void setCache(BitmapCache cache) {
        this.cache = cache;
    }

    /**
     * @param enabled false时加载期间ImageView保持原来的图片
     */
    public void setLoadingEnabled(boolean enabled) {
        this.loadingEnabled = enabled;
    }

    /**
     * 设置加载中显示的图片
     */
    public void setResource(int res) {
        bitmap = BitmapFactory.decodeResource(resources, res);
        resourceId = res;
        onBitmapChanged();
    }

    /**
     * 加载中显示的图片改变之后调用
     */
    protected void onBitmapChanged() {
    }

    /**
     * @param key 内存缓存的key，是绝对路径时也是本地缓存文件
     */
    public void loadImage(Object data, ImageView imageView, int width, int height, String key) {
        load(data, imageView, width, height, key, 0, 0, 0);
    }

    /**
     * @param filepath 图片的本地缓存文件路径
     * @param mode     3 圆形
     */
    public void displayImage(String url, ImageView imageView, int width, int height, String filepath, int mode) {
        load(url, imageView, width, height, filepath, 0, 0, mode);
    }

    /**
     * @param placeholderRes 加载中显示的图片，0时用{@link #setResource(int)}设置的图片
     * @param errorRes       加载失败时显示的图片，0时不变
     */
    protected void load(Object data, ImageView imageView, int width, int height, String filepath,
                        int placeholderRes, int errorRes, int mode) {
        if (data == null || imageView == null) {
            return;
        }
        // The cache key is filepath when one is given; otherwise it is the text form of data, for
        // example the url itself.
        String key = TextUtils.isEmpty(filepath) ? String.valueOf(data) : filepath;
        // Cancelling and unregistering the previous task first means a recycled view cannot later
        // receive the older image.
        LoadTask old = tasks.remove(imageView);
        if (old != null) {
            old.cancel(true);
        }
        BitmapDrawable cached = cacheEnabled && cache != null ? cache.get(key) : null;
        if (cached != null) {
            // A cache hit is shown at once, with no fade and no task.
            imageView.setImageDrawable(cached);
            return;
        }
        if (loadingEnabled) {
            // The bitmap here is null when placeholderRes is 0 and setResource was never called.
            imageView.setImageDrawable(new PlaceholderDrawable(resources, placeholderBitmap(placeholderRes)));
        }
        LoadTask task = new LoadTask(imageView, data, width, height, filepath, key, errorRes, mode);
        tasks.put(imageView, task);
        task.execute();
    }

    private Bitmap placeholderBitmap(int res) {
        if (res == 0) {
            return bitmap;
        }
        Bitmap b = placeholders.get(res);
        if (b == null) {
            b = BitmapFactory.decodeResource(resources, res);
            placeholders.put(res, b);
        }
        return b;
    }

    /**
     * 按加载器自身的尺寸（默认屏幕大小）解码
     */
    protected Bitmap decodeData(Object data, String filepath) {
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Example: on a 1080x1920 screen, every decode through this path asks for 1080 by 1920.
        return decodeScaled(data, dm.widthPixels, dm.heightPixels, filepath);
    }

    /**
     * 按指定的宽高解码；网络图片先下载到filepath（不是绝对路径时下载到临时文件）
     */
    protected Bitmap decodeScaled(Object data, int width, int height, String filepath) {
        if (data instanceof Integer) {
            // Integer data is treated as a drawable resource id.
            return ImageResizer.decodeResource(resources, (Integer) data, width, height, cache);
        }
        String path = String.valueOf(data);
        if (path.startsWith("http://") || path.startsWith("https://")) {
            // filepath也可能只是缓存的key（如url本身），只有绝对路径才作为本地缓存文件
            boolean keep = !TextUtils.isEmpty(filepath) && new File(filepath).isAbsolute();
            // Without an absolute filepath, the download goes to a cache-dir file named from the
            // url's hashCode.
            File file = keep ? new File(filepath) : new File(context.getCacheDir(), "image_" + path.hashCode());
            boolean downloaded = false;
            // An existing file is decoded without downloading again; this is what lets a kept
            // filepath act as a disk cache.
            if (!file.exists()) {
                if (!download(path, file)) {
                    return null;
                }
                downloaded = true;
            }
            Bitmap b = ImageResizer.decodeFile(file.getPath(), width, height, cache);
            // Only a file downloaded by this call is removed, and only when disk caching is off or
            // the file is the cache-dir one.
            if (downloaded && (!diskCacheEnabled || !keep)) {
                file.delete();
            }
            return b;
        }
        if (path.startsWith("content:") || path.startsWith("file:")) {
            return ImageResizer.decodeUri(context, Uri.parse(path), width, height, cache);
        }
        return ImageResizer.decodeFile(path, width, height, cache);
    }

    /**
     * 下载url到file，先写入临时文件，完成后改名
     */
    private static boolean download(String url, File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Writing to the .tmp file and renaming at the end keeps a partial download from passing
        // the exists check in decodeScaled.
        File temp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(RequestHelper.mapUrl(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w("ImageLoader", "download " + url + ": HTTP " + conn.getResponseCode());
                return false;
            }
            // try-with-resources closes both streams before the rename below, so the renamed file
            // holds every byte written.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return temp.renameTo(file);
        } catch (Exception e) {
            Log.w("ImageLoader", "download " + url + " failed: " + e);
            temp.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 暂停或继续后台的解码（例如列表滑动时暂停）
     */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            pauseWork = pause;
            if (!pause) {
                // Only resuming wakes waiters; pausing just sets the flag, which tasks check
                // before they decode.
                pauseLock.notifyAll();
            }
        }
    }

    private void setImage(ImageView imageView, BitmapDrawable drawable) {
        if (fadeIn) {
            // Fades in from transparent over 200 ms, not from the placeholder.
            TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                    new ColorDrawable(Color.TRANSPARENT), drawable});
            imageView.setImageDrawable(td);
            td.startTransition(200);
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * 裁剪成圆形（取中间的正方形）
     *
     * @param recycle 是否回收原图
     */
    public static Bitmap toCircle(Bitmap source, boolean recycle) {
        if (source == null) {
            return null;
        }
        // Example: a 300x200 source gives size 200. The shader shifts by (-50, 0), so the circle
        // of radius 100 covers the centred 200x200 square.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // output is always a new bitmap, so with recycle true the source is recycled and must not
        // be used afterwards.
        if (recycle && output != source) {
            source.recycle();
        }
        return output;
    }

    /**
     * 加载期间显示的图片
     */
    public static class PlaceholderDrawable extends BitmapDrawable {
        public PlaceholderDrawable(Resources res, Bitmap bitmap) {
            super(res, bitmap);
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final ImageView imageView;
        private final Object data;
        private final int width;
        private final int height;
        private final String filepath;
        private final String key;
        private final int errorRes;
        private final int mode;

        LoadTask(ImageView imageView, Object data, int width, int height, String filepath, String key,
                 int errorRes, int mode) {
            this.imageView = imageView;
            this.data = data;
            this.width = width;
            this.height = height;
            this.filepath = filepath;
            this.key = key;
            this.errorRes = errorRes;
            this.mode = mode;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            synchronized (pauseLock) {
                // The loop checks again after each wake-up, so a task stays parked until resume or
                // cancellation is seen; an interrupt ends it with no image.
                while (pauseWork && !isCancelled()) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            // Checked after the pause, so a task cancelled or told to exit while waiting does no
            // decoding.
            if (isCancelled() || exitTasksEarly) {
                return null;
            }
            // Example: width 200 with height 0 still takes the scaled path; both 0, or
            // thumbnailEnabled false, use decodeData.
            Bitmap b = thumbnailEnabled && (width > 0 || height > 0)
                    ? decodeScaled(data, width, height, filepath) : decodeData(data, filepath);
            if (b != null && mode == 3 && rounded) {
                // The round copy replaces the decoded bitmap, which is recycled, so the circle is
                // what gets cached under key.
                b = toCircle(b, true);
            }
            if (b == null) {
                return null;
            }
            BitmapDrawable drawable = new BitmapDrawable(resources, b);
            if (cacheEnabled && cache != null) {
                // The result is cached even if the view has since moved on, so a later load of the
                // same key hits the cache.
                cache.addDrawable(key, drawable);
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable drawable) {
            // A task that is no longer the view's registered one drops its result here.
            if (tasks.get(imageView) != this) {
                return;
            }
            tasks.remove(imageView);
            if (drawable != null) {
                setImage(imageView, drawable);
            } else if (errorRes != 0) {
                imageView.setImageResource(errorRes);
            }
        }
    }
}
