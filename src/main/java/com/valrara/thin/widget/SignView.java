/*
 * Signature pad that records finger strokes into an offscreen ARGB bitmap sized to the view.
 * onTouchEvent builds the current stroke in mPath. On release the stroke is drawn into
 * mCacheCanvas, a motionless tap leaves a dot, and mSignState becomes true. onDraw paints the
 * cached bitmap, then any stroke still in progress. Rebuilding the bitmap on a size change, or
 * clearing it, wipes the strokes and resets the signed flag.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 签名画板
 *
 */
public class SignView extends View {
    // 画笔
    private Paint mPaint = null;
    // 绘制缓存图片的画笔
    private Paint mBmpPaint = new Paint();
    // 路径
    private Path mPath;
    // 画笔宽度
    private final int mPathWidth = 7;
    // 画笔质点坐标
    private float mPreX;
    private float mPreY;
    // 按下时的坐标
    private float mDownX;
    /**
     * The down point is kept to detect a tap: an up at exactly these coordinates draws a dot,
     * since a path with no movement strokes nothing.
     */
    private float mDownY;
    // 缓存图片和画板
    private Bitmap mCacheBitmap = null;
    private Canvas mCacheCanvas = null;
    // 单击时绘制圆点的画笔
    private Paint mCirclePaint;

    // 有无进行过签字
    private boolean mSignState = false;

    public SignView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SignView(Context context) {
        super(context);
        initPaint();
    }

    /**
     * 初始化BitMap
     */
    private void initBitmap(int width, int height) {
        mCacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCacheCanvas = new Canvas();
        mCacheCanvas.setBitmap(mCacheBitmap);
        // A new bitmap is blank, so the signed flag is reset with it.
        resetSignState();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // 路径
        mPath = new Path();
        // 画笔
        mPaint = new Paint(Paint.DITHER_FLAG);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(new CornerPathEffect(10));// 线条拐角为圆角
        mPaint.setStrokeWidth(mPathWidth);// 画笔宽度
        mPaint.setAntiAlias(true);// 抗锯齿
        mPaint.setFilterBitmap(true);// 图片效果美容
        mPaint.setDither(true);// 高质量

        // 单击时绘制圆点的画笔
        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(Color.BLACK);
    }

    /**
     * 返回画板的状态
     */
    public boolean getSignState() {
        return mSignState;
    }

    private void resetSignState() {
        mSignState = false;
    }

    /**
     * 清理画板
     */
    public void clearSignBitmap() {
        // Before the first measure mCacheCanvas is null; the resulting exception is caught and
        // printed, and the flag is still reset.
        try {
            // 清除所有图像
            mCacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 重置签字标记
        resetSignState();
    }

    /**
     * 回收缓存空间
     */
    public void recyleCacheBitmap() {
        if (mCacheBitmap != null && !mCacheBitmap.isRecycled()) {
            // Nulling the field lets onMeasure or onSizeChanged build a fresh bitmap on the next
            // layout pass.
            mCacheBitmap.recycle();
            mCacheBitmap = null;
        }
    }

    /**
     * 返回用户签字的bitmap
     */
    public Bitmap getSignBitmap() {
        // Returns the live cache bitmap itself, so later strokes, clears or recycling change what
        // the caller holds.
        return mCacheBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 先画缓存图片,再画当前路径
        canvas.drawBitmap(mCacheBitmap, 0, 0, mBmpPaint);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // 缓存图片与视图尺寸不一致时重建
        if (mCacheBitmap == null || mCacheBitmap.isRecycled() || mCacheBitmap.getHeight() != height
                || mCacheBitmap.getWidth() != width) {
            // Measure specs can differ from the final size; onSizeChanged repeats the check, and
            // any rebuild discards earlier strokes.
            initBitmap(width, height);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 缓存图片与视图尺寸不一致时重建
        if (mCacheBitmap == null || mCacheBitmap.isRecycled() || mCacheBitmap.getHeight() != h
                || mCacheBitmap.getWidth() != w) {
            initBitmap(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                mPreX = x;
                mDownX = x;
                mPreY = y;
                mDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // The control point is the previous sample, which equals the path's current point,
                // so each segment runs straight to the new sample; CornerPathEffect rounds the
                // joins.
                mPath.quadTo(mPreX, mPreY, x, y);
                mPreX = x;
                mPreY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Exact float equality: a tap is recognised only if the up lands on the very same
                // coordinates as the down.
                if (x == mDownX && y == mDownY) {
                    mCacheCanvas.drawCircle(x, y, mPathWidth, mCirclePaint);
                }

                mCacheCanvas.drawPath(mPath, mPaint);
                // Once the stroke is baked into the cache the path is emptied, so onDraw does not
                // paint it a second time.
                mPath.reset();
                // 完成签字
                mSignState = true; // 标记用户进行过签名
                break;
            default:
                break;
        }

        invalidate();
        // Consuming the down event is what delivers the later move and up events to this view.
        return true;
    }
}
