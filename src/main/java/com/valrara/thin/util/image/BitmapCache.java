/*
 * Keeps decoded images in memory as BitmapDrawable values in a LruCache keyed by string. The
 * budget is in kilobytes and comes from a Builder, and each entry is weighed by its bitmap's byte
 * count. All the get aliases lead to get. Every put alias goes through put to addDrawable, which
 * ignores a null key or drawable. A Builder must exist first, because the constructor reads its
 * memorySize.
 */
package com.valrara.thin.util.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * 图片的内存缓存：按key保存BitmapDrawable，超出容量时淘汰最久未用的。
 * 由{@link Builder}指定容量（占应用可用内存的比例）。
 */
public class BitmapCache {

    private final LruCache<String, BitmapDrawable> memoryCache;

    public BitmapCache(Builder builder) {
        // LruCache measures its max size in the unit that sizeOf returns, here kilobytes, so
        // memorySize from the Builder is a budget in KB.
        memoryCache = new LruCache<String, BitmapDrawable>(builder.memorySize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // 以KB计
                Bitmap bitmap = value.getBitmap();
                // Example: a 100x100 ARGB_8888 bitmap weighs 40000 / 1024 = 39. Anything under 1
                // KB, or a drawable with no bitmap, still counts as 1, so every entry uses some of
                // the budget.
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * @return 缓存中的图片，没有时为null
     */
    public BitmapDrawable get(String key) {
        // A null key returns null here because LruCache.get throws on a null key.
        return key == null ? null : memoryCache.get(key);
    }

    public BitmapDrawable getBitmapDrawable(String key) {
        return get(key);
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return get(key);
    }

    public BitmapDrawable getDrawable(String key) {
        return get(key);
    }

    /**
     * 把bitmap包装成BitmapDrawable放入缓存
     *
     * @return 放入缓存的BitmapDrawable，bitmap为null时返回null
     */
    public BitmapDrawable put(String key, Bitmap bitmap, Resources res) {
        if (bitmap == null) {
            return null;
        }
        // The drawable takes its target density from res, and the same instance is both cached and
        // returned.
        BitmapDrawable drawable = new BitmapDrawable(res, bitmap);
        addDrawable(key, drawable);
        return drawable;
    }

    public BitmapDrawable addBitmapToCache(String key, Bitmap bitmap, Resources res) {
        return put(key, bitmap, res);
    }

    public BitmapDrawable addBitmap(String key, Bitmap bitmap, Resources res) {
        return put(key, bitmap, res);
    }

    public BitmapDrawable putBitmap(String key, Bitmap bitmap, Resources res) {
        return put(key, bitmap, res);
    }

    public BitmapDrawable putDrawable(String key, Bitmap bitmap, Resources res) {
        return put(key, bitmap, res);
    }

    public void addDrawable(String key, BitmapDrawable drawable) {
        if (key != null && drawable != null) {
            memoryCache.put(key, drawable);
        }
    }

    public static class Builder {
        /**
         * 图片的本地缓存文件由各加载器按调用者给出的路径保存，这里只有内存缓存
         */
        public boolean diskEnabled = true;
        int memorySize;

        /**
         * @param name 缓存的名称（用于本地缓存目录；这里只有内存缓存）
         */
        public Builder(Context context, String name) {
            // The default budget is a tenth of the heap limit.
            setMemoryPercent(0.1f);
        }

        /**
         * @param percent 内存缓存占应用最大可用内存的比例
         */
        public void setMemoryPercent(float percent) {
            // Example: with maxMemory at 268435456 bytes and percent 0.1, the budget is
            // round(26843545.6 / 1024) = 26214 KB.
            memorySize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
