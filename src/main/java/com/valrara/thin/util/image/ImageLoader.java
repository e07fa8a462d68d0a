/*
 * Adds public setters and shorter load overloads on top of ImageLoader2. Each one only renames a
 * parent setter or calls load with zeros for what it leaves out: placeholder, error image, size or
 * mode. Zero sizes send decoding to the screen-sized decodeData path, and a zero placeholder falls
 * back to the image set by setPlaceholder.
 */
package com.valrara.thin.util.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载器：网络地址或本地路径的图片异步加载到ImageView，带内存缓存和本地缓存文件。
 * 各load方法中的path是内存缓存的key，是绝对路径时也是本地缓存文件；mode为3时显示为圆形（头像）。
 */
public class ImageLoader extends ImageLoader2 {

    public ImageLoader(Context context) {
        super(context);
    }

    /**
     * Both setters only replace the parent's cache; a null cache turns memory caching off, just as
     * setCacheEnabled(false) does.
     */
    public void setImageCache(BitmapCache cache) {
        setCache(cache);
    }

    public void setBitmapCache(BitmapCache cache) {
        setCache(cache);
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public void setImageFadeIn(boolean fadeIn) {
        setFadeIn(fadeIn);
    }

    /**
     * @param enabled 是否使用内存缓存
     */
    public void setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;
    }

    /**
     * @param enabled false时下载的图片不保留本地缓存文件
     */
    public void setDiskCacheEnabled(boolean enabled) {
        this.diskCacheEnabled = enabled;
    }

    /**
     * @param exit true时尚未解码的任务直接结束
     */
    public void setExitTasksEarly(boolean exit) {
        // Tasks that are already decoding still finish, because the flag is read once, before
        // decoding starts.
        this.exitTasksEarly = exit;
    }

    /**
     * @param rounded false时mode 3也不裁剪成圆形
     */
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    /**
     * @param enabled false时忽略调用给出的宽高，按屏幕大小解码
     */
    public void setThumbnailEnabled(boolean enabled) {
        this.thumbnailEnabled = enabled;
    }

    /**
     * Same as setDefaultImage: the image is decoded once and shown while loading whenever no
     * placeholderRes is given.
     */
    public void setPlaceholder(int res) {
        setResource(res);
    }

    public void setDefaultImage(int res) {
        setResource(res);
    }

    public void loadImage(Object data, ImageView imageView, int width, int height, String path, int mode) {
        load(data, imageView, width, height, path, 0, 0, mode);
    }

    /**
     * @param placeholderRes 加载中显示的图片
     */
    public void loadImage(Object data, ImageView imageView, int width, int height, String path, int placeholderRes, int mode) {
        load(data, imageView, width, height, path, placeholderRes, 0, mode);
    }

    public void load(Object data, ImageView imageView, int width, int height, String path, int placeholderRes, int mode) {
        load(data, imageView, width, height, path, placeholderRes, 0, mode);
    }

    /**
     * @param errorRes 加载失败时显示的图片
     */
    public void loadImageWithError(Object data, ImageView imageView, int width, int height, String path, int errorRes, int mode) {
        load(data, imageView, width, height, path, 0, errorRes, mode);
    }

    /**
     * key serves as the cache key and as the local file; mode 0 means no circle crop.
     */
    public void loadLocalImage(String path, ImageView imageView, int width, int height, String key) {
        loadImage(path, imageView, width, height, key);
    }

    /**
     * 不指定尺寸，按屏幕大小解码
     */
    public void display(Object data, ImageView imageView, String path) {
        // Sizes 0 and 0 fail the width > 0 || height > 0 test in the task, so decoding goes
        // through decodeData.
        load(data, imageView, 0, 0, path, 0, 0, 0);
    }

    public void load(Object data, ImageView imageView, String path) {
        display(data, imageView, path);
    }

    public void displayLocalImage(String uri, ImageView imageView, String key) {
        display(uri, imageView, key);
    }

    public void loadCachedImage(String url, ImageView imageView, String path) {
        display(url, imageView, path);
    }
}
