/*
 * Draws a horizontal bar split into metric levels, with a label per segment, the boundary values
 * between segments and a cursor bitmap topped by the measured value. setData picks string, color,
 * range and background resources by metric type and by the current user's gender, age or weight,
 * then turns the value into a level index and a fractional target position. onDraw paints from
 * that state and calls onUpdate, which eases the drawn position toward the target and asks for
 * another frame until they meet. For bone (type 7), setWeightPercent must run before setData,
 * which reads what it stores.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.valrara.thin.R;
import com.valrara.thin.ThinApp;
import com.valrara.thin.action.UserManager;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.model.UserInfo;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.image.BitmapCache;

/**
 * 体质指数文字条
 *
 */
public class MetricsView extends View {
    private Bitmap mBarBgBitmap;// 文字条背景
    private Bitmap mBarBitmap;// 游标
    private Paint mWhitePaint;
    private Paint mTipPaint;
    /**
     * Cursor position in segment units: the whole part is the segment index and the fraction is
     * the progress inside it, so 1.5 is halfway through the second segment; mPhaseRate is the
     * drawn value easing toward mTargetRate.
     */
    private float mTargetRate, mPhaseRate;// 当前所在位置
    private float mParam, mParamPercent;
    private String[] mMetricsStr;
    private String[] mMetricsColor;
    /**
     * Boundaries in ascending order; segment i runs from mMetricsRange[i] to mMetricsRange[i + 1].
     */
    private float[] mMetricsRange;
    private int mLevel;
    private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    private String mMetricsText;
    /**
     * When true, onDraw shows only mMetricsText centred on the bar, with no segment labels and no
     * cursor.
     */
    private boolean mSingle;
    /**
     * Total weight from setWeightPercent, used only to choose the bone range table.
     */
    private float mWeight;
    private int mType;
    private static final String TAG = "TH.metric";
    private BitmapCache mImageCache;

    public MetricsView(Context context) {
        super(context);
        init();
    }

    public MetricsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Decodes the background and, at a scale other than 1, swaps in a scaled copy and recycles the
     * original only if a new bitmap came back. The scaled copy goes into the cache under the key
     * setData looks up. An OutOfMemoryError is swallowed, leaving the field as it was or unscaled.
     */
    private void initBarBg(int resId) {
        try {
	        mBarBgBitmap = BitmapFactory.decodeResource(getResources(), resId);
	        // At scale 1 nothing is cached, so each setData call decodes the background again.
	        if (PathConfig.widthScale != 1) {
	            Bitmap bmp = Bitmap.createScaledBitmap(//
	                    mBarBgBitmap, //
	                    (int) (mBarBgBitmap.getWidth() * PathConfig.widthScale), //
	                    (int) (mBarBgBitmap.getHeight() * PathConfig.widthScale), true);
	            if (bmp != mBarBgBitmap)
	                mBarBgBitmap.recycle();
	            mBarBgBitmap = bmp;
	            
	            if (mImageCache != null) {
	            	mImageCache.put("resource_bar_" + resId, mBarBgBitmap, getResources());
	            }
	        }
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Moves mPhaseRate a tenth of the remaining gap per frame and snaps it to the target once the
     * gap is 0.01 or less. From 0 toward 2 the steps go 0.2, 0.38, 0.542. A redraw is posted only
     * while the two differ, so the animation stops by itself.
     */
    private void onUpdate() {
        boolean toPost = false;
        if (mTargetRate != mPhaseRate) {
            toPost = true;
            if (Math.abs(mTargetRate - mPhaseRate) > 0.01) {
                mPhaseRate += (mTargetRate - mPhaseRate) / 10;
            } else {
                mPhaseRate = mTargetRate;
            }
        }
        if (toPost)
            postInvalidateDelayed(50);
    }
    
    public int getLevel(){
    	return mLevel;
    }
    /**
     * Both return null until setData has loaded the arrays; mLevel must be a valid index into
     * them.
     */
    public String getLevelColor(){
        return mMetricsColor == null ? null : mMetricsColor[mLevel];
    }
    public String getLevelString(){
        return mMetricsStr == null ? null : mMetricsStr[mLevel];
    }

    /**
     * Public, and rerun by onAttachedToWindow to rebuild a recycled cursor and both paints. The
     * cursor is scaled like the background. The draw filter turns on anti-aliasing and bitmap
     * filtering for onDraw.
     */
    public void init() {
        Resources r = getResources();
        mTipPaint = new Paint();
        mTipPaint.setColor(r.getColor(R.color.MetricsView_color));
        mTipPaint.setTextSize(22 * PathConfig.widthScale);
        mTipPaint.setTextAlign(Paint.Align.CENTER);
        
        mImageCache = ThinApp.instance.getCache();

        try {
	        mBarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bar);
	        if (PathConfig.widthScale != 1) {
	            Bitmap bmp = Bitmap.createScaledBitmap(//
	                    mBarBitmap, //
	                    (int) (mBarBitmap.getWidth() * PathConfig.widthScale), //
	                    (int) (mBarBitmap.getHeight() * PathConfig.widthScale), true);
	            if (bmp != mBarBitmap)
	                mBarBitmap.recycle();
	            mBarBitmap = bmp;
	        }
        } catch (OutOfMemoryError e) {
        }
        
        mWhitePaint = new Paint();
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Only the cursor is recycled; the background may be held by the shared cache.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(mBarBitmap != null)
            mBarBitmap.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mBarBitmap != null && mBarBitmap.isRecycled())
            init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.setDrawFilter(mPaintFlagsDrawFilter);
    	// With no background nothing is drawn, as after reset. onUpdate still runs so a pending
    	// animation keeps advancing.
    	if(mBarBgBitmap == null || mBarBgBitmap.isRecycled()) {
    		onUpdate();
    		return;
    	}
        // The bar is centred on the screen width, not the view width, with its bottom 36
        // height-scale units above the view's bottom.
        canvas.drawBitmap(mBarBgBitmap, (PathConfig.screenWidth - mBarBgBitmap.getWidth()) / 2, getHeight() - PathConfig.heightScale * 36 - mBarBgBitmap.getHeight(), null);
        int size = mMetricsStr == null ? 0 : mMetricsStr.length;
        mWhitePaint.setColor(getResources().getColor(R.color.white));
        mWhitePaint.setTextSize(22 * PathConfig.widthScale);
        mWhitePaint.setTextAlign(Paint.Align.CENTER);
        if (mSingle && mMetricsText != null) {
            canvas.drawText(mMetricsText, PathConfig.screenWidth / 2, //
                    getHeight() - PathConfig.heightScale * 28 - mBarBgBitmap.getHeight() / 2, mWhitePaint);
        } else {
            // Labels sit mid-segment: with 3 segments and w = 100 the offsets from centre are
            // -100, 0 and +100. From i = 1 on, mMetricsRange[i] is printed below the segment's
            // left edge.
            for (int i = 0; i < size; i++) {
                // Integer division: a 500-pixel bar with 3 segments gives w = 166.
                int w = mBarBgBitmap.getWidth() / size;
                String str = mMetricsStr[i];
                canvas.drawText(str, PathConfig.screenWidth / 2 + (i - (size - 1) / 2f) * w, //
                        getHeight() - PathConfig.heightScale * 28 - mBarBgBitmap.getHeight() / 2, mWhitePaint);
                if (i != 0)
                    canvas.drawText(String.valueOf(mMetricsRange[i]), PathConfig.screenWidth / 2 + (i - (size - 1) / 2f) * w - w / 2, //
                            getHeight() - PathConfig.heightScale * 5, mTipPaint);
            }
        }
        
        // A position of exactly 0 hides the cursor, hence setData's 0.01 below the first boundary.
        // The offset is the integer segment width times mPhaseRate: 1.5 on a 500-pixel, 3-segment
        // bar is 249 pixels from the bar's left.
        if(mPhaseRate != 0 && mBarBitmap != null && !mBarBitmap.isRecycled() && !mSingle){
            canvas.drawBitmap(mBarBitmap, (PathConfig.screenWidth - mBarBgBitmap.getWidth()) / 2 + //
                    mBarBgBitmap.getWidth() / size * mPhaseRate, //
                    getHeight() - PathConfig.heightScale * 36 - mBarBgBitmap.getHeight() / 2 - mBarBitmap.getHeight() / 2, null);
            canvas.drawText(String.valueOf(mParam), //
                    (PathConfig.screenWidth - mBarBgBitmap.getWidth()) / 2 + mBarBgBitmap.getWidth() / size * mPhaseRate, //
                    getHeight() - PathConfig.heightScale * 50 - mBarBgBitmap.getHeight() / 2 - mBarBitmap.getHeight() / 2, mTipPaint);
        }
        onUpdate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredHeight = (int) (PathConfig.heightScale * 130);
        setMeasuredDimension(PathConfig.screenWidth, measuredHeight);
    }
    
    /**
     * onDraw paints nothing until setData supplies a background again; the bitmap is not recycled
     * since the cache may hold it.
     */
    public void reset() {
        mPhaseRate = 0f;
        mTargetRate = mPhaseRate;
        mBarBgBitmap = null;
    }
    
    /**
     * With anim true, onDraw eases the cursor from where it is; with false, it jumps to the new
     * position.
     */
    public void setData(float param, int type, boolean anim) {
        this.mType = type;
        UserInfo info;
        if (ThinApp.visitorMode) {
        	info = UserManager.getCurrentUser();
        } else {
        	info = UserManager.getActiveUser();
        }
        int gender = info.gender;
        int dataResId=0, strResId=0, colResId=0, bgResId=0;
        mMetricsText = null;
        mSingle = false;
        // A type outside 0 to 8 leaves bgResId at 0, so the previous arrays and background stay.
        switch (mType) {
        case 0: // BMI
            strResId = R.array.bmi_str;
            colResId = R.array.bmi_color;
            dataResId = R.array.bmi_data;
            bgResId = R.drawable.bar_5_bg;
            break;
        case 2: // fat
            int age = info.age;
            // Age splits at 39 and 59, so 45 picks the _40 table; gender 1 is male, any other
            // value female.
            if(age < 39){
                dataResId = gender == 1 ? R.array.fat_data_male_18 : R.array.fat_data_female_18;
            }else if(age < 59){
                dataResId = gender == 1 ? R.array.fat_data_male_40 : R.array.fat_data_female_40;
            }else{
                dataResId = gender == 1 ? R.array.fat_data_male_60 : R.array.fat_data_female_60;
            }
            strResId = R.array.fat_str;
            colResId = R.array.fat_color;
            bgResId = R.drawable.bar_3_2_bg;
            break;
        case 3: // muscle
            dataResId = gender == 1 ? 
                    R.array.muscle_data_male : R.array.muscle_data_female;
            strResId = R.array.muscle_str;
            colResId = R.array.muscle_color;
            bgResId = R.drawable.bar_2_bg;
            break;
        case 5: // water
            dataResId = gender == 1 ? 
                    R.array.water_data_male : R.array.water_data_female;
            strResId = R.array.water_str;
            colResId = R.array.water_color;
            bgResId = R.drawable.bar_3_1_bg;
            break;
        case 6: // visceral fat
            dataResId = R.array.visceralfat_data;
            strResId = R.array.visceralfat_str;
            colResId = R.array.visceralfat_color;
            bgResId = R.drawable.bar_4_bg;
            break;
        case 4: // protein
            dataResId = R.array.protein_data;
            strResId = R.array.protein_str;
            colResId = R.array.protein_color;
            bgResId = R.drawable.bar_3_1_bg;
            break;
        case 7: // bone
            
            // A 70 kg man gets the _75 table, a 50 kg woman the _60 table.
            if(gender == 1){
                if(mWeight < 60){
                    dataResId = R.array.bone_data_male_60;
                } else if(mWeight < 75){
                    dataResId = R.array.bone_data_male_75;
                } else {
                    dataResId = R.array.bone_data_male_200;
                }
            } else {
                if(mWeight < 45){
                    dataResId = R.array.bone_data_female_45;
                } else if(mWeight < 60){
                    dataResId = R.array.bone_data_female_60;
                } else {
                    dataResId = R.array.bone_data_female_200;
                }
            }
            mSingle = true;
            mMetricsText = "你大骨量：" + param + "公斤，占体重：" + mParamPercent + "%";
            strResId = R.array.bone_str;
            colResId = R.array.bone_color;
            bgResId = R.drawable.bar_1_bg;
            break;
        case 1: // BMR
            strResId = R.array.bmr_str;
            int ageBMR = info.age;
            if(ageBMR < 39){
                dataResId = gender == 1 ? R.array.bmr_data_male_18 : R.array.bmr_data_female_18;
            }else if(ageBMR < 59){
                dataResId = gender == 1 ? R.array.bmr_data_male_40 : R.array.bmr_data_female_40;
            }else{
                dataResId = gender == 1 ? R.array.bmr_data_male_60 : R.array.bmr_data_female_60;
            }
            colResId = R.array.bmr_color;
            bgResId = R.drawable.bar_3_1_bg;
            break;
        // No range table here, so mMetricsRange becomes null and the level comes from the age test
        // below.
        case 8: // body age
            mSingle = true;
            mMetricsText = "你的身体年龄：" + param;
            strResId = R.array.bodyage_str;
            colResId = R.array.bodyage_color;
            bgResId = R.drawable.bar_1_bg;
            break;
        }
        
        if(bgResId != 0){
        	// A cache hit supplies the background; otherwise initBarBg decodes it for this
        	// metric.
        	mBarBgBitmap = null;
        	if (mImageCache != null) {
        		BitmapDrawable d = mImageCache.get("resource_bar_" + bgResId);
    			if (d != null) {
    				mBarBgBitmap = d.getBitmap();
    			}
    		}
        	if (mBarBgBitmap == null || mBarBgBitmap.isRecycled()) {
        		initBarBg(bgResId);
        	}
	        if(strResId != 0){
	            mMetricsStr = getResources().getStringArray(strResId);
	            mMetricsColor = getResources().getStringArray(colResId);
	        }else{
	            mMetricsStr = null;
                mMetricsColor = null;
	        }
	        
	        if(dataResId != 0){
	            String[] data = getResources().getStringArray(dataResId);
	            mMetricsRange = new float[data.length];
	            int index = 0;
	            for(String d : data){
	                // Float.parseFloat throws NumberFormatException on a non-numeric entry, out of
	                // setData.
	                mMetricsRange[index] = Float.parseFloat(d);
	                index++;
	            }
	        }else{
	            mMetricsRange = null;
	        }
        }
        mParam = param;
        if (mMetricsRange != null) {
            // Above the last boundary the cursor goes to the right end and the level to the last
            // segment. Below the first it goes to 0.01, just inside the left end.
            if (mParam > mMetricsRange[mMetricsRange.length - 1]) {
                mLevel = mMetricsRange.length - 2;
                mTargetRate = mMetricsRange.length - 1;
            } else if (mParam < mMetricsRange[0]) {
                mLevel = 0;
                mTargetRate = 0.01f;
            } else {
            	mLevel = 0;//容錯
                // Searches down for the highest lower boundary not above the value and
                // interpolates within that segment. Boundaries 10, 20, 30 with param 25 give level
                // 1 and target 1 + 5 / 10 = 1.5.
                for (int i = mMetricsRange.length - 2; i >= 0; i--) {
                    if (mParam >= mMetricsRange[i]) {
                    	mLevel = i;
                        mTargetRate = mLevel + //
                                (mParam - mMetricsRange[i]) / //
                                (mMetricsRange[i + 1] - mMetricsRange[i]);
                        break;
                    }
                }
            }
            if (!anim)
                mPhaseRate = mTargetRate;
        }else if(type == 8){
            // A 2-year band around the real age: for age 30, 33 gives level 2, 27 gives 0, and 28
            // to 32 give 1.
            if(mParam > info.age + 2){
            	mLevel = 2;
            }else if(mParam < info.age - 2){
            	mLevel = 0;
            }else{
            	mLevel = 1;
            }
        }
        postInvalidate();
    }

    /**
     * Stores the total and weight*100/allWeight after CommonUtils.roundOneDecimal; 3 of 60 gives
     * 5. A total of 0 is ignored, keeping the previous values.
     */
    public void setWeightPercent(float weight, float allWeight) {
        if (allWeight != 0) {
            mWeight = allWeight;
            mParamPercent = CommonUtils.roundOneDecimal(weight * 100 / allWeight);
        }
    }
}
