/*
 * Draws a horizontally scrolling line chart of one chosen value out of the eight per body-data
 * entry, with one entry per column and seven columns across the chart width. setWeightData stores
 * the list and precomputes a per-value vertical minimum and scale. setShowItem picks which value
 * onDraw plots. Scroll state is an entry index for column zero (mMoveIndex) plus a sub-column
 * pixel offset (mMoveX). Drags arrive through the GestureDetector callbacks into moveChart, and
 * flings run a Scroller that onUpdate advances once per onDraw. Start and end markers come from an
 * app-wide BitmapCache or are decoded from resources; they are recycled on detach and reloaded on
 * attach.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.BodyData;
import com.valrara.thin.util.image.BitmapCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * 身体数据图谱view
 */
public class BodyDataChartView extends View implements GestureDetector.OnGestureListener {
    /**
     * Number of values in each BodyData.datas that get their own vertical scale; the index passed
     * to setShowItem must stay below it.
     */
    private static final int ITEM_NUM = 8;
    /**
     * Unscaled heights, multiplied by PathConfig.heightScale: the plot area above the baseline and
     * the date strip below it, which together give the measured height.
     */
    private static final int DATE_HEIGHT = 138;
    private static final int DATA_HEIGHT = 400;
    /**
     * Screen width minus 20 scaled units, split into COLUMN_NUMBER equal columns to get mXRange.
     */
    private static final int CHART_WIDTH = (int) (PathConfig.screenWidth - PathConfig.heightScale * 20);
    private final int GREEN = Color.parseColor("#47c8af");
    private final int DOT_LINE_GRAY_TOP = Color.parseColor("#eeeeee");
    private final int DOT_LINE_GRAY_BOTTOM = Color.parseColor("#cdcdcd");
    private final int DATE_TEXT_GRAY = Color.parseColor("#888888");
    private final int DATE_TEXT_GREEN = Color.parseColor("#44b7a1");
    private final int VALUE_TEXT = Color.parseColor("#555555");
    private final int YEAR_TEXT = Color.parseColor("#99888888");
    private final int YEAR_BG = Color.parseColor("#99eeeeee");
    private final float YEAR_BG_RADIAN = 4 * PathConfig.heightScale;

    /**
     * Entries in left-to-right column order; a value of 0 in datas means that entry has no reading
     * for that item.
     */
    private ArrayList<BodyData> mWeightList;
    /**
     * Pixel offset subtracted from every column x, so column i sits at mXRange * i - mMoveX;
     * moveChart keeps it within plus or minus one column width.
     */
    private float mMoveX;
    /**
     * Touch-down position, used on move and up to tell horizontal swipes from vertical ones.
     */
    private float mDownX, mDownY;
    /**
     * Index into mWeightList of the entry drawn in column 0; -1 until setWeightData supplies a
     * start index.
     */
    private int mMoveIndex = -1;
    protected Scroller mScroller = null;

    private Paint mDottedLinePaint, mCirclePaint;
    private Paint mXLinePaint;
    private Paint mDataLinePaint;
    private Paint mBitmapPaint;
    private Path mLinePath;
    private Paint mDayMonthTextPaint, mYearTextPaint;
    private Paint mValuePaint;
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Per-item value that maps to the bottom of the drawable band, filled by setLabelY.
     */
    private float[] mYMinValues = new float[ITEM_NUM];
    /**
     * Per-item value units per pixel, so a point's height above the band bottom is (value - min) /
     * scale.
     */
    private float[] mYScale = new float[ITEM_NUM];

    private GestureDetector mDetector;
    /**
     * Width of one column in pixels, set in init.
     */
    private int mXRange;
    /**
     * Chart图高度
     */
    private float mChartHeight;
    /**
     * 日期底部空间
     */
    private float mBottomSpace;
    /**
     * 曲元顶部空间
     */
    private float mTopSpace;
    /**
     * Chart显示Item索引
     */
    private int mItem;
    /**
     * Marker images drawn above entries flagged isStart or isEnd; either may be null if loading
     * failed.
     */
    private Bitmap mStartBitmap, mEndBitmap;
    /**
     * Source rectangle sized from the start bitmap and used when drawing both markers.
     */
    private Rect mSrcRect;
    private RectF mDstRect;
    private BitmapCache mImageCache;
    private RectF mYearBgRectf;
    public static final int COLUMN_NUMBER = 7; //每页显示列数
    protected ChartView.OnScrollListener mListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    public BodyDataChartView(Context context) {
        super(context);
        init();
    }

    public BodyDataChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Selects which datas slot is plotted and shown as labels; the scales for every slot are
     * already computed, so only a redraw is needed.
     */
    public void setShowItem(int item) {
        mItem = item;
        postInvalidate();
    }

    /**
     * Replaces the data and places entry startIndex in column 0, then recomputes scales; the
     * caller must pass a start index that fits the list, because onDraw reads the entry at
     * mMoveIndex.
     */
    public void setWeightData(ArrayList<BodyData> list, int startIndex) {
        mWeightList = list;
        // Shifts the chart right by half a column, the same offset moveChart uses as its left
        // limit, so the first point is not on the left edge.
        mMoveX = -mXRange / 2;
        mMoveIndex = startIndex;
        // Scales are left as they were for a null or empty list, and onDraw then draws only the
        // empty grid.
        if (mWeightList != null && list.size() > 0) {
            setLabelY();
        }
        postInvalidate();
    }

    /**
     * 计算每个数据项Y轴的最小值和比例（忽略为0的值）
     */
    private void setLabelY() {
        int size;
        float[] datas;
        // Runs once per item slot and reads datas[0] through datas[7] of every entry.
        for (int i = 0; i < 8; i++) {
            size = 0;
            for (BodyData data : mWeightList) {
                if (data.datas[i] == 0) {
                    size++;
                }
            }
            // Count of entries with a nonzero value for this slot; a slot that is zero everywhere
            // keeps its previous minimum and scale.
            size = mWeightList.size() - size;
            if (size > 0) {
                datas = new float[size];
                int index = 0;
                for (BodyData data : mWeightList) {
                    // The index check keeps writes inside the array sized by the earlier count.
                    if (data.datas[i] != 0 && index < size) {
                        datas[index] = data.datas[i];
                        index++;
                    }
                }
                Arrays.sort(datas);
                float minValue = datas[0];
                float maxValue = datas[datas.length - 1];
                float average = getAverage(datas);
                // Half-range chosen so the average sits in the middle of the band: for 60, 62 and
                // 67 the average is 63, the half-range is max(3, 4) = 4, and the minimum becomes
                // 59.
                float sub = Math.max(Math.abs(average - minValue), Math.abs(average - maxValue));
                // Floor so a slot whose values are all equal does not produce a zero scale and a
                // division by zero in onDraw.
                sub = Math.max(sub, 0.01f);
                mYMinValues[i] = average - sub;
                // The band runs from mBottomSpace above the baseline up to mTopSpace: with
                // heightScale 1 it is 400 - 50 - 135 = 215 px, so in the 59..67 example the scale
                // is 8/215 and 67 lands at y = 400 - 215 - 50 = 135.
                mYScale[i] = 2 * sub / (mChartHeight - mBottomSpace - mTopSpace);
            }
        }
    }

    /**
     * Mean of the array; callers pass only non-empty arrays, since a zero length would divide by
     * zero.
     */
    private static float getAverage(float[] iCount) {
        int count = iCount.length;
        float total = 0;
        for (float i : iCount) {
            total += i;
        }
        return total / count;
    }

    /**
     * Sizes, paints and markers are set up here, before setWeightData, because setLabelY relies on
     * mChartHeight, mTopSpace and mBottomSpace.
     */
    protected void init() {
        // Bottom space lifts the lowest point above the baseline; top space leaves room for value
        // text and the 132-unit marker drawn above a point.
        mBottomSpace = 50 * PathConfig.heightScale;
        mTopSpace = 135 * PathConfig.heightScale;
        mXRange = CHART_WIDTH / COLUMN_NUMBER;
        mChartHeight = DATA_HEIGHT * PathConfig.heightScale;
        mScroller = new Scroller(getContext());
        mDetector = new GestureDetector(getContext(), this);
        mDottedLinePaint = new Paint();
        // Dash of 12 on and 6 off, in width-scaled units, with a phase of 1.
        DashPathEffect pathEffect = new DashPathEffect(new float[]{12 * PathConfig.widthScale, 6 * PathConfig.widthScale}, 1);
        mDottedLinePaint.setPathEffect(pathEffect);
        mDottedLinePaint.setStyle(Paint.Style.STROKE);
        mDottedLinePaint.setStrokeWidth(1 * PathConfig.heightScale);

        mXLinePaint = new Paint();
        mXLinePaint.setStyle(Paint.Style.STROKE);
        mXLinePaint.setColor(DOT_LINE_GRAY_BOTTOM);
        mXLinePaint.setStrokeWidth(1 * PathConfig.heightScale);

        mDataLinePaint = new Paint();
        mDataLinePaint.setStyle(Paint.Style.STROKE);
        mDataLinePaint.setColor(GREEN);
        mDataLinePaint.setStrokeWidth(6 * PathConfig.heightScale);

        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.FILL);

        mDayMonthTextPaint = new Paint();
        mDayMonthTextPaint.setTextSize(26 * PathConfig.widthScale);
        mDayMonthTextPaint.setColor(DATE_TEXT_GRAY);
        mDayMonthTextPaint.setAntiAlias(true);
        mDayMonthTextPaint.setTextAlign(Paint.Align.LEFT);

        mValuePaint = new Paint();
        mValuePaint.setTextSize(30 * PathConfig.widthScale);
        mValuePaint.setColor(VALUE_TEXT);
        mValuePaint.setAntiAlias(true);
        mValuePaint.setTextAlign(Paint.Align.CENTER);

        mYearTextPaint = new Paint();
        mYearTextPaint.setTextSize(24 * PathConfig.widthScale);
        // The year paint's color is set before each draw in onDraw, and that replaces this alpha.
        mYearTextPaint.setAlpha(153);
        mYearTextPaint.setAntiAlias(true);
        mYearTextPaint.setTextAlign(Paint.Align.LEFT);
        mYearTextPaint.setStyle(Paint.Style.FILL);
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        mLinePath = new Path();
        // Markers are only loaded when the app cache exists; without it both bitmaps stay null and
        // onDraw skips them.
        mImageCache = ThinApp.instance.getCache();
        try {
            if (mImageCache != null) {
                // A cached drawable under a fixed key is reused; otherwise the resource is decoded
                // and scaled through loadBitmap.
                BitmapDrawable drawable = mImageCache.get("chart_2131230918");
                if (drawable != null)
                    mStartBitmap = drawable.getBitmap();
                else
                    mStartBitmap = loadBitmap(R.drawable.bodydata_chartview_project_start);
                drawable = mImageCache.get("chart_2131230917");
                if (drawable != null)
                    mEndBitmap = drawable.getBitmap();
                else
                    mEndBitmap = loadBitmap(R.drawable.bodydata_chartview_project_end);
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the method returns at once, so the remaining setup below this
            // point does not run.
            return;
        }
        mSrcRect = new Rect();
        mDstRect = new RectF();
        // With no start bitmap the source rectangle stays empty.
        if (mStartBitmap != null)
            mSrcRect.set(0, 0, mStartBitmap.getWidth(), mStartBitmap.getHeight());
        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);
        mYearBgRectf = new RectF();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            if (mImageCache != null) {
                if (mStartBitmap == null || mStartBitmap.isRecycled()) {
                    BitmapDrawable drawable = mImageCache.get("chart_2131230918");
                    if (drawable != null)
                        mStartBitmap = drawable.getBitmap();
                    else
                        mStartBitmap = loadBitmap(R.drawable.bodydata_chartview_project_start);
                }
                if (mEndBitmap == null || mEndBitmap.isRecycled()) {
                    BitmapDrawable drawable = mImageCache.get("chart_2131230917");
                    if (drawable != null)
                        mEndBitmap = drawable.getBitmap();
                    else
                        mEndBitmap = loadBitmap(R.drawable.bodydata_chartview_project_end);
                }
            }
        } catch (OutOfMemoryError e) {
            return;
        }
        mSrcRect = new Rect();
        mDstRect = new RectF();
        if (mStartBitmap != null)
            mSrcRect.set(0, 0, mStartBitmap.getWidth(), mStartBitmap.getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mStartBitmap != null)
            mStartBitmap.recycle();
        if (mEndBitmap != null)
            mEndBitmap.recycle();
    }

    /**
     * Decodes a resource and, when widthScale is not 1, scales both width and height by
     * widthScale, so the image keeps its aspect ratio.
     */
    private Bitmap loadBitmap(int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
        if (PathConfig.widthScale != 1) {
            Bitmap tmp = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * PathConfig.widthScale), (int) (bitmap.getHeight() * PathConfig.widthScale), true);
            // createScaledBitmap may return the same object when the size is unchanged, so the
            // source is recycled only when a new bitmap was made.
            if (tmp != bitmap) bitmap.recycle();
            bitmap = tmp;
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the baseline, the data line, then per-column date labels, dotted guides, points
        // and value text, and finally the fixed year badge at the left. Drawing order decides what
        // overlaps what.
        canvas.drawColor(Color.WHITE);
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        // Solid baseline at mChartHeight across the full view width, separating the plot from the
        // date strip.
        mLinePath.reset();
        mLinePath.moveTo(0, mChartHeight);
        mLinePath.lineTo(getWidth(), mChartHeight);
        canvas.drawPath(mLinePath, mXLinePaint);
        if (mWeightList != null && mWeightList.size() > 0) {
            int size = mWeightList.size();
            int indexO = -10; //上一个存在值的索引
            int indexT = -10; //下一个存在值的索引
            float tp[];
            float dp[];
            //上一个有效值索引 >= 0 有效
            for (int i = mMoveIndex - 1; i >= 0; i--) {
                if (i < size && mWeightList.get(i).datas[mItem] != 0) {
                    indexO = i;
                    break;
                }
            }
            //下一个有效值索引 >= 0 有效
            for (int i = mMoveIndex; i < size; i++) {
                // The i > 0 test means entry 0 is never taken as the right end of this bridging
                // segment.
                if (i > 0 && mWeightList.get(i).datas[mItem] != 0) {
                    indexT = i;
                    break;
                }
            }
            //绘制前后值连线
            if (indexO != -10 && indexT != -10) {
                tp = new float[2];
                dp = new float[2];
                // Column offset from mMoveIndex times column width, minus the scroll offset; for
                // indexO two before mMoveIndex the x is -2 * mXRange - mMoveX.
                tp[0] = (indexO - mMoveIndex) * mXRange - mMoveX;
                tp[1] = mChartHeight - (mWeightList.get(indexO).datas[mItem] - mYMinValues[mItem]) / mYScale[mItem] - mBottomSpace;
                dp[0] = (indexT - mMoveIndex) * mXRange - mMoveX;
                dp[1] = mChartHeight - (mWeightList.get(indexT).datas[mItem] - mYMinValues[mItem]) / mYScale[mItem] - mBottomSpace;
                mLinePath.reset();
                mLinePath.moveTo(tp[0], tp[1]);
                mLinePath.lineTo(dp[0], dp[1]);
                canvas.drawPath(mLinePath, mDataLinePaint);
            }

            int index;
            BodyData data;
            //绘制数据连线
            for (int i = 0; i < COLUMN_NUMBER + 1; i++) {
                index = mMoveIndex + i;
                float xpos = mXRange * i - mMoveX;
                if (index < size && index > -1 && mWeightList.get(index).datas[mItem] != 0) {
                    tp = new float[2];
                    dp = new float[2];
                    tp[0] = xpos;
                    tp[1] = mChartHeight - (mWeightList.get(index).datas[mItem] - mYMinValues[mItem]) / mYScale[mItem] - mBottomSpace;
                    indexO = 0;
                    // Searches forward for the next nonzero value; indexO is reused here as a step
                    // count, and 0 means there is none.
                    for (int j = 1; j < size - index; j++) {
                        if (mWeightList.get(index + j).datas[mItem] != 0) {
                            indexO = j;
                            break;
                        }
                    }
                    if (indexO != 0) {
                        if (index < size - 1) {
                            dp[0] = xpos + mXRange * indexO;
                            dp[1] = mChartHeight - (mWeightList.get(index + indexO).datas[mItem] - mYMinValues[mItem]) / mYScale[mItem] - mBottomSpace;
                            mLinePath.reset();
                            mLinePath.moveTo(tp[0], tp[1]);
                            mLinePath.lineTo(dp[0], dp[1]);
                            canvas.drawPath(mLinePath, mDataLinePaint);
                            // 下一轮从下一个有值的点开始
                            i += indexO - 1;
                        }
                    } else {
                        // No valued entry remains to the right, so no more segments can be drawn.
                        break;
                    }
                }
            }
            String display;
            float startLeft = PathConfig.heightScale * 14;
            // Starts at column -1 so the entry partly scrolled off the left is still labelled and
            // gridded.
            for (int i = -1; i < COLUMN_NUMBER + 1; i++) {
                index = mMoveIndex + i;
                float xpos = mXRange * i - mMoveX;
                if (index < size && index > -1) {
                    data = mWeightList.get(index);
                    if (data.isStart || data.isEnd) {
                        mDayMonthTextPaint.setColor(DATE_TEXT_GREEN);
                        mDayMonthTextPaint.setFakeBoldText(true);
                    } else {
                        mDayMonthTextPaint.setColor(DATE_TEXT_GRAY);
                        mDayMonthTextPaint.setFakeBoldText(false);
                    }
                    // Day shown with two digits, for example 7 as 07.
                    display = data.day < 10 ? "0" + String.valueOf(data.day) : String.valueOf(data.day);
                    canvas.drawText(display, xpos - startLeft, mChartHeight + 36 * PathConfig.heightScale, mDayMonthTextPaint);
                    // When mMoveX is below -25 scaled units, column 0 is far enough right to carry
                    // the first month label; otherwise the first one goes on column 1. After that,
                    // a month label is placed wherever month or year differs from the previous
                    // entry.
                    if (mMoveX < -25 * PathConfig.heightScale) {
                        if (i == 0 || (i > 0 && index > 0 && (data.month != mWeightList.get(index - 1).month || data.year != mWeightList.get(index - 1).year))) {
                            if (data.isStart || data.isEnd) {
                                mDayMonthTextPaint.setColor(DATE_TEXT_GREEN);
                            } else {
                                mDayMonthTextPaint.setColor(DATE_TEXT_GRAY);
                            }
                            canvas.drawText(data.month + "月", xpos - startLeft, mChartHeight + 72 * PathConfig.heightScale, mDayMonthTextPaint);
                        }
                    } else {
                        if (i == 1 || (i > 1 && index > 0 && (data.month != mWeightList.get(index - 1).month || data.year != mWeightList.get(index - 1).year))) {
                            if (data.isStart || data.isEnd) {
                                mDayMonthTextPaint.setColor(DATE_TEXT_GREEN);
                            } else {
                                mDayMonthTextPaint.setColor(DATE_TEXT_GRAY);
                            }
                            canvas.drawText(data.month + "月", xpos - startLeft, mChartHeight + 72 * PathConfig.heightScale, mDayMonthTextPaint);
                        }
                    }
                    // An inline year badge is drawn where the year changes, but only to the right
                    // of 93 scaled units, so it does not overlap the fixed badge drawn at the
                    // left.
                    if (index > 0 && data.year != mWeightList.get(index - 1).year && xpos - startLeft > 93 * PathConfig.heightScale) {
                        mYearTextPaint.setColor(YEAR_BG);
                        mYearBgRectf.set(-2 * PathConfig.heightScale + xpos - startLeft, mChartHeight + 89 * PathConfig.heightScale,
                                80 * PathConfig.heightScale + xpos - startLeft, mChartHeight + 122 * PathConfig.heightScale);
                        canvas.drawRoundRect(mYearBgRectf, YEAR_BG_RADIAN, YEAR_BG_RADIAN, mYearTextPaint);
                        mYearTextPaint.setColor(YEAR_TEXT);
                        display = String.valueOf(data.year) + "年";
                        canvas.drawText(display, xpos - startLeft + PathConfig.heightScale, mChartHeight + 115 * PathConfig.heightScale, mYearTextPaint);
                    }
                }

                // Draws the vertical guide for this column, plus the point, marker and value when
                // the entry has a value for the chosen item.
                if (index < size && index > -1) {
                    data = mWeightList.get(index);
                    if (data != null && data.datas[mItem] != 0) {
                        float ypos = mChartHeight - (data.datas[mItem] - mYMinValues[mItem]) / mYScale[mItem] - mBottomSpace;
                        // Start and end entries get a green lower guide and a marker image; other
                        // entries get a gray lower guide. The upper part is light gray in both
                        // cases.
                        if (data.isStart || data.isEnd) {
                            mDottedLinePaint.setColor(DOT_LINE_GRAY_TOP);
                            mLinePath.reset();
                            mLinePath.moveTo(xpos, 0);
                            mLinePath.lineTo(xpos, ypos);
                            canvas.drawPath(mLinePath, mDottedLinePaint);
                            mDottedLinePaint.setColor(GREEN);
                            mLinePath.reset();
                            mLinePath.moveTo(xpos, ypos);
                            mLinePath.lineTo(xpos, mChartHeight);
                            canvas.drawPath(mLinePath, mDottedLinePaint);
                            float drawTop, drawWidth, drawHeight;
                            // Marker box is 60 by 76 scaled units, centered on the point and
                            // starting 132 units above it.
                            drawTop = ypos - 132 * PathConfig.heightScale;
                            drawWidth = 60 * PathConfig.heightScale * 0.5f;
                            drawHeight = 76 * PathConfig.heightScale;
                            if (data.isStart && mStartBitmap != null) {
                                mDstRect.set(xpos - drawWidth, drawTop, xpos + drawWidth, drawTop + drawHeight);
                                canvas.drawBitmap(mStartBitmap, mSrcRect, mDstRect, mBitmapPaint);
                            }
                            if (data.isEnd && mEndBitmap != null) {
                                mDstRect.set(xpos - drawWidth, drawTop, xpos + drawWidth, drawTop + drawHeight);
                                canvas.drawBitmap(mEndBitmap, mSrcRect, mDstRect, mBitmapPaint);
                            }
                        } else {
                            mDottedLinePaint.setColor(DOT_LINE_GRAY_TOP);
                            mLinePath.reset();
                            mLinePath.moveTo(xpos, 0);
                            mLinePath.lineTo(xpos, ypos);
                            canvas.drawPath(mLinePath, mDottedLinePaint);
                            mDottedLinePaint.setColor(DOT_LINE_GRAY_BOTTOM);
                            mLinePath.reset();
                            mLinePath.moveTo(xpos, ypos);
                            mLinePath.lineTo(xpos, mChartHeight);
                            canvas.drawPath(mLinePath, mDottedLinePaint);
                        }
                        // Three filled circles of radius 12, 10 and 8 give a green dot inside a
                        // white ring inside a green rim.
                        mCirclePaint.setColor(GREEN);
                        canvas.drawCircle(xpos, ypos, 12 * PathConfig.heightScale, mCirclePaint);
                        mCirclePaint.setColor(Color.WHITE);
                        canvas.drawCircle(xpos, ypos, 10 * PathConfig.heightScale, mCirclePaint);
                        mCirclePaint.setColor(GREEN);
                        canvas.drawCircle(xpos, ypos, 8 * PathConfig.heightScale, mCirclePaint);
                        // Items 2 and 6 are shown as whole numbers by truncation, so 65.9 shows as
                        // 65; the others show one decimal.
                        if (mItem == 2 || mItem == 6) {
                            int value = (int) data.datas[mItem];
                            display = String.valueOf(value);
                        } else {
                            display = String.format(Locale.CHINA, "%.1f", data.datas[mItem]);
                        }
                        canvas.drawText(display, xpos, ypos - 20 * PathConfig.heightScale, mValuePaint);
                    } else {
                        // Entry without a value: a full-height light guide, with the marker still
                        // drawn if it is a start or end.
                        mDottedLinePaint.setColor(DOT_LINE_GRAY_TOP);
                        mLinePath.reset();
                        mLinePath.moveTo(xpos, 0);
                        mLinePath.lineTo(xpos, mChartHeight);
                        canvas.drawPath(mLinePath, mDottedLinePaint);

                        if (data != null && (data.isStart || data.isEnd)) {
                            float drawTop, drawWidth, drawHeight;
                            // With no point to anchor to, the marker top sits at baseline + 50 -
                            // 132, that is 82 scaled units above the baseline.
                            drawTop = mChartHeight + 50 * PathConfig.heightScale - 132 * PathConfig.heightScale;
                            drawWidth = 60 * PathConfig.heightScale * 0.5f;
                            drawHeight = 76 * PathConfig.heightScale;
                            if (data.isStart && mStartBitmap != null) {
                                mDstRect.set(xpos - drawWidth, drawTop, xpos + drawWidth, drawTop + drawHeight);
                                canvas.drawBitmap(mStartBitmap, mSrcRect, mDstRect, mBitmapPaint);
                            }
                            if (data.isEnd && mEndBitmap != null) {
                                mDstRect.set(xpos - drawWidth, drawTop, xpos + drawWidth, drawTop + drawHeight);
                                canvas.drawBitmap(mEndBitmap, mSrcRect, mDstRect, mBitmapPaint);
                            }
                        }
                    }
                } else {
                    // Column beyond either end of the list: guide line only.
                    mDottedLinePaint.setColor(DOT_LINE_GRAY_TOP);
                    mLinePath.reset();
                    mLinePath.moveTo(xpos, 0);
                    mLinePath.lineTo(xpos, mChartHeight);
                    canvas.drawPath(mLinePath, mDottedLinePaint);
                }
            }

            //绘制左侧年份
            float yearX = 9 * PathConfig.heightScale;
            // Fixed year badge for the leftmost visible entry, drawn last so it sits over the
            // scrolled labels.
            if (mMoveIndex >= 0 && mMoveIndex < size) {
                int dataYear;
                // Once column 0 has scrolled more than mXRange minus 107 units to the left, past
                // the badge, the year of the next entry is shown instead.
                if (mMoveX > mXRange - 107 * PathConfig.heightScale) {
                    if (mMoveIndex + 1 < size)
                        dataYear = mWeightList.get(mMoveIndex + 1).year;
                    else
                        dataYear = mWeightList.get(mMoveIndex).year;
                } else {
                    dataYear = mWeightList.get(mMoveIndex).year;
                }
                mYearTextPaint.setColor(YEAR_BG);
                mYearBgRectf.set(yearX, mChartHeight + 89 * PathConfig.heightScale,
                        91 * PathConfig.heightScale, mChartHeight + 122 * PathConfig.heightScale);
                canvas.drawRoundRect(mYearBgRectf, YEAR_BG_RADIAN, YEAR_BG_RADIAN, mYearTextPaint);
                mYearTextPaint.setColor(YEAR_TEXT);
                display = String.valueOf(dataYear) + "年";
                canvas.drawText(display, 12 * PathConfig.heightScale, mChartHeight + 115 * PathConfig.heightScale, mYearTextPaint);
            }
        } else {
            // With no data, only the light dotted guides are drawn at the current scroll offset.
            for (int i = -1; i < COLUMN_NUMBER + 1; i++) {
                float xpos = mXRange * i - mMoveX;
                mDottedLinePaint.setColor(DOT_LINE_GRAY_TOP);
                mLinePath.reset();
                mLinePath.moveTo(xpos, 0);
                mLinePath.lineTo(xpos, mChartHeight);
                canvas.drawPath(mLinePath, mDottedLinePaint);
            }
        }
        // Called last so each finished frame advances a running fling, which in turn posts the
        // next frame.
        onUpdate();
    }

    /**
     * Turns the Scroller's absolute position into a per-frame delta for moveChart. The moveChart
     * invalidate calls onDraw again, which keeps the animation going until the Scroller finishes.
     */
    private void onUpdate() {
        if (mScroller != null) {
            if (mScroller.computeScrollOffset()) {
                float fx;
                // A zero mLastFinalX, set by onFling, marks the first frame: the delta is measured
                // from the start x, which fling sets to 0.
                if (mLastFinalX == 0) {
                    mLastFinalX = (mScroller.getCurrX() - mScroller.getStartX());
                    fx = mLastFinalX;
                } else {
                    fx = mScroller.getCurrX() - mLastFinalX;
                    mLastFinalX = mScroller.getCurrX();
                }
                // Negated so that a rightward fling, with positive velocity, moves content the
                // same way as a rightward drag, which reaches moveChart as a negative distance.
                moveChart(-fx / PathConfig.widthScale, 0);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs: full screen width, and the scaled plot plus date-strip
        // height.
        int width = PathConfig.screenWidth;
        int height = (int) (PathConfig.heightScale * (DATA_HEIGHT + DATE_HEIGHT));
        setMeasuredDimension(width, height);
    }

    /**
     * Scroller x seen on the previous frame, or 0 at the start of a fling.
     */
    private float mLastFinalX;

    /**
     * Despite its name, velocityX is a pixel distance: positive moves content left (later
     * entries), negative moves it right. Nothing moves, and nothing is redrawn, unless the list
     * has at least COLUMN_NUMBER + 1 entries.
     */
    private void moveChart(float velocityX, long delay) {
        if (mWeightList != null && mWeightList.size() >= COLUMN_NUMBER + 1) {
            if (velocityX > 0) {
                float maxMove = mXRange / 2;
                // Right limit: with 20 entries the last window starts at index 12 with mMoveX at
                // half a column, putting the last entry at 6.5 columns. Hitting it also stops any
                // fling.
                if ((mMoveX + velocityX >= maxMove && mMoveIndex == mWeightList.size() - COLUMN_NUMBER - 1) || mMoveIndex > mWeightList.size() - COLUMN_NUMBER - 1) {
                    mMoveX = maxMove;
                    mMoveIndex = mWeightList.size() - COLUMN_NUMBER - 1;
                    if (mScroller != null)
                        mScroller.forceFinished(true);
                } else {
                    mMoveX += velocityX;
                }
            } else {
                float minMove = -mXRange / 2;
                // Left limit: index 0 with mMoveX at minus half a column. onTouchEvent checks for
                // this exact state to ask for more data.
                if ((mMoveX + velocityX <= minMove && mMoveIndex == 0) || mMoveIndex < 0) {
                    mMoveX = minMove;
                    mMoveIndex = 0;
                    if (mScroller != null)
                        mScroller.forceFinished(true);
                } else {
                    mMoveX += velocityX;
                }
            }
            // Moves whole columns from the offset into the index: with mXRange 100, an offset of
            // 80 plus 50 becomes 30 and mMoveIndex goes up by one.
            while (Math.abs(mMoveX) > mXRange) {
                if (mMoveX > mXRange) {
                    mMoveX = mMoveX - mXRange;
                    mMoveIndex++;
                } else if (mMoveX < -mXRange) {
                    mMoveX = mMoveX + mXRange;
                    mMoveIndex--;
                }
            }
            // Callers in this class pass 0, so the redraw is posted at once.
            if (delay != 0)
                postInvalidateDelayed(delay);
            else
                postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Any new touch stops a running fling, so the finger takes over at the current position.
        if (mScroller != null && !mScroller.isFinished())
            mScroller.forceFinished(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Horizontal and vertical displacement from the down point. When vertical movement
                // dominates and exceeds 10 px, the parent may intercept the gesture; otherwise it
                // is asked not to.
                int dy = (int) Math.abs(event.getX() - mDownX);
                int dx = (int) Math.abs(event.getY() - mDownY);
                if (dy < dx && dx > 10)
                    getParent().requestDisallowInterceptTouchEvent(false);
                else
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                int dx2 = (int) Math.abs(event.getX() - mDownX);
                int dy2 = (int) Math.abs(event.getY() - mDownY);
                // A mostly horizontal rightward swipe, with at most 200 px of vertical travel,
                // released while pinned at the left limit asks the listener for older data.
                if (dx2 > dy2 && dy2 <= 200) {
                    if (event.getX() > mDownX && mMoveIndex == 0 && mMoveX == -mXRange / 2 && mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                }
                break;
        }
        // The detector's result is returned; because onDown returns true, the view keeps receiving
        // the later events of the gesture.
        return mDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        moveChart(distanceX, 0);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mScroller != null) {
            Log.d("ChartDebug", "onFling:" + velocityX);
            // Fling from x 0, bounded to ten columns each way; the positions are read as deltas in
            // onUpdate.
            mScroller.fling(0, 0, (int) velocityX, 0, -mXRange * 10, mXRange * 10, 0, 0);
            // Resets the delta baseline so onUpdate treats the next frame as the first of this
            // fling.
            mLastFinalX = 0;
        }
        return true;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Called from onTouchEvent when the user keeps dragging right at the start of the list.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnScrollListener {
        void dataChanged(int year);

        void scrollStop(int year);
    }

    public void setScrollListener(ChartView.OnScrollListener listener) {
        mListener = listener;
    }
}
