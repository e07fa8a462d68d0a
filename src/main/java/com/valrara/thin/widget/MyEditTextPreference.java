/*
 * A preference row holding an editable text field whose trimmed text is kept in mValue and passed
 * to setUserData 500 ms after the last edit. When the key equals
 * LogPreferenceActivity.customerPhone, the displayed text goes through a masking transformation:
 * characters at indices 3 to 6 show as '*', and a single newly typed character stays readable for
 * about a second. setEditType and setLength only take effect if called before onCreateView builds
 * the field. Text changes reach the row through its TextWatcher callbacks, which restart one
 * delayed Handler message.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.GetChars;
import android.text.InputFilter;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.text.style.UpdateLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valrara.thin.R;
import com.valrara.thin.activity.LogPreferenceActivity;

import java.lang.ref.WeakReference;

public class MyEditTextPreference extends MyPreference implements PreferenceManager.OnActivityDestroyListener,TextWatcher{

    private final static int DELAY_MILLIS = 1000;

    private final static String TAG = "TH.MyEditTextPreference";

    private EditText mEditText;

    private String mTipText;

    private boolean mIsRequired;

    /**
     * -1 means no input type was requested, so the layout's own input type is kept.
     */
    private int mEditType = -1;
    /**
     * 0 means no length limit; otherwise it is the maximum character count.
     */
    private int mLength;

    private final static char DOT = '*';

    // Saves the current value once typing has paused
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Runs only for the last scheduled message, because each edit removes pending messages
            // before posting a new one.
            setUserData(mValue);
        }
    };

    public MyEditTextPreference(Context context,String key,String userId,boolean isRequired){
        this(context,key,userId,null,null,isRequired);
        mPosition = 1;
    }

    /**
     * The value is seeded only when preValue is non-empty, and then mUseNetData is set as well.
     */
    public MyEditTextPreference(Context context,String key,String userId,String preValue,String tipText,boolean isRequired){
        this(context,null);
        mPosition = 1;
        setUserId(userId);
        setKey(key);
        if(!TextUtils.isEmpty(preValue)){
            mUseNetData = true;
            mValue = preValue;
        }
        // Reloads mValue from getValue() after the key and user are set, so it may replace the
        // seeded preValue.
        setSummary();

        mTipText = tipText;
        mIsRequired = isRequired;
    }

    public MyEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutRes(){
        return R.layout.preference_edit_layout;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        mEditText = (EditText) view.findViewById(R.id.preference_edit);
        if(mEditType != -1){
            mEditText.setInputType(mEditType);
        }
        // Reads the stored value before the field is filled, so a recreated view shows what was
        // last saved.
        mValue = getValue();
        // A fixed notice shows when the pass check fails; otherwise the tip text shows, or a
        // default prompt when there is no tip.
        mEditText.setHint(!getPassCheckState() ? "该问题未满足答题条件，无法填写" : TextUtils.isEmpty(mTipText) ? "点击输入" : mTipText);
        mEditText.setTextColor(Color.parseColor("#444444"));
        mEditText.setHintTextColor(Color.parseColor("#a6a6a6"));
        mEditText.setText(mValue);
        mEditText.setSingleLine(false);
        // The phone key gets no LengthFilter here; its length is enforced in onTextChanged
        // instead.
        if(TextUtils.equals(getKey(), LogPreferenceActivity.customerPhone)){
            // With (3, 7), "13812345678" displays as "138****5678".
            mEditText.setTransformationMethod(new PhonePasswordTransformationMethod(3, 7));
        }else if(mLength != 0){
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLength)});
        }
        // Added after setText above, so filling the initial value does not schedule a save.
        mEditText.addTextChangedListener(this);

        View tv_required = view.findViewById(R.id.tv_required);
        if(tv_required != null){
            // Shows the required marker only for required rows; layouts without that view are left
            // alone.
            tv_required.setVisibility(mIsRequired ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    public void setEditType(int type){
        mEditType = type;
    }

    public void setLength(int len){
        mLength = len;
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        // Trimmed, so leading or trailing spaces are never saved.
        mValue = arg0.toString().trim();
        if(TextUtils.equals(getKey(), LogPreferenceActivity.customerPhone)){
            // For the phone key with mLength 11, typing a 12th digit truncates the text back to 11
            // characters.
            if(!TextUtils.isEmpty(mValue) && mLength != 0 && mValue.length() > mLength){
                if(mEditText != null){
                    // This setText fires onTextChanged again with text of length mLength, and that
                    // second call schedules the save.
                    mEditText.setText(mValue.substring(0,mLength));
                    try{
                        Editable etable = mEditText.getText();
                        // Moves the cursor to the end of the truncated text so typing continues
                        // after it.
                        Selection.setSelection(etable, etable.length());
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }else if(mHandler != null){
                // Debounce: if a change comes at 0 ms and another at 300 ms, the first message is
                // removed and only one save runs, at 800 ms.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1,500l);
            }
        }else if(mHandler != null){
            mHandler.removeMessages(1);
            mHandler.sendEmptyMessageDelayed(1,500l);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    /**
     * Refreshes mValue from storage without touching the visible field.
     */
    public void setSummary(){
        mValue = getValue();
    }

    @Override
    public void setSummary(CharSequence summary) {
        // Does not call super; the only visible effect is restoring the hint when the summary is
        // empty and the field exists.
        if(mEditText != null && TextUtils.isEmpty(summary)){
            mEditText.setHint(!getPassCheckState() ? "该问题未满足答题条件，无法填写" : TextUtils.isEmpty(mTipText) ? "点击输入" : mTipText);
        }
    }

    @Override
    public void onActivityDestroy() {

    }

    /**
     * Masks the characters in [mStartPosition, mEndPosition) for display only; the stored text
     * keeps the real characters.
     */
    private static class PhonePasswordTransformationMethod implements TransformationMethod, TextWatcher {

        private int mStartPosition = 3;//起始位置
        private int mEndPosition = 7;//结束位置

        PhonePasswordTransformationMethod(int startPosition, int endPosition) {
            mStartPosition = startPosition;
            mEndPosition = endPosition;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Only Spannable text can carry the view reference and reveal spans; other text is
            // just wrapped for masking.
            if (source instanceof Spannable) {
                Spannable sp = (Spannable) source;

                // Clears old view references so the text holds a single reference to the current
                // view.
                ViewReference[] links = sp.getSpans(0, sp.length(), ViewReference.class);
                for (int i = 0; i < links.length; i++) {
                    sp.removeSpan(links[i]);
                }

                removeVisibleSpans(sp);

                // A zero-length span at 0 with POINT_POINT flags, used by onTextChanged to check
                // that the text is still attached to a live view.
                sp.setSpan(new ViewReference(view), 0, 0, Spannable.SPAN_POINT_POINT);
            }

            return new PasswordCharSequence(source);
        }

        public void onFocusChanged(View view, CharSequence sourceText,
                                   boolean focused, int direction,
                                   Rect previouslyFocusedRect) {
            // Losing focus drops any reveal at once instead of waiting for the one-second timer.
            if (!focused && sourceText instanceof Spannable) {
                Spannable sp = (Spannable) sourceText;
                removeVisibleSpans(sp);
            }
        }

        private void removeVisibleSpans(Spannable sp) {
            Visible[] old = sp.getSpans(0, sp.length(), Visible.class);
            for (int i = 0; i < old.length; i++) {
                sp.removeSpan(old[i]);
            }
        }

        /**
         * A live view of the source: length matches it, and each read masks positions in the
         * hidden range unless a reveal span covers them.
         */
        private class PasswordCharSequence
                implements CharSequence, GetChars {
            private CharSequence mSource;

            PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public char charAt(int index) {
                if (mSource instanceof Spanned) {
                    Spanned sp = (Spanned) mSource;

                    int st = sp.getSpanStart(new NoCopySpan.Concrete());
                    int en = sp.getSpanEnd(new NoCopySpan.Concrete());

                    if (index >= st && index < en) {
                        return mSource.charAt(index); // Show the char
                    }

                    // Skips a reveal span when its transformer is not itself attached as a span to
                    // the text.
                    Visible[] visible = sp.getSpans(0, sp.length(),
                            Visible.class);
                    for (int i = 0; i < visible.length; i++) {
                        int vst = sp.getSpanStart(visible[i].mTransformer);

                        if (vst < 0)
                            continue;

                        int vStart = sp.getSpanStart(visible[i]);
                        int ven = sp.getSpanEnd(visible[i]);

                        if (index >= vStart && index < ven) {
                            return mSource.charAt(index);
                        }
                    }
                }

                // Position-based masking: the same indices are hidden whatever characters they
                // hold.
                if (index >= mStartPosition && index < mEndPosition) {
                    return DOT;
                } else {
                    return mSource.charAt(index);
                }
            }

            public int length() {
                return mSource.length();
            }

            /**
             * Returns a String of masked characters, so the result holds '*' rather than the real
             * digits.
             */
            public CharSequence subSequence(int start, int end) {
                char[] buf = new char[end - start];
                getChars(start, end, buf, 0);
                return new String(buf);
            }

            /**
             * Copies the real characters first, then overwrites the masked positions in dest.
             */
            public void getChars(int start, int end, char[] dest, int off) {
                TextUtils.getChars(mSource, start, end, dest, off);

                int stBuffer = -1;
                int enBuffer = -1;
                int[] vstBuffer = null;
                int[] venBuffer = null;
                if (mSource instanceof Spanned) {
                    Spanned sp = (Spanned) mSource;

                    stBuffer = sp.getSpanStart(new NoCopySpan.Concrete());
                    enBuffer = sp.getSpanEnd(new NoCopySpan.Concrete());

                    Visible[] visible = sp.getSpans(0, sp.length(),
                            Visible.class);
                    int vislen = visible.length;
                    // The reveal ranges are collected into arrays once, so the loop below does not
                    // query spans for every character.
                    if (visible != null && visible.length != 0) {
                        vstBuffer = new int[vislen];
                        venBuffer = new int[vislen];
                        for (int i = 0; i < visible.length; i++) {
                            int vst = sp.getSpanStart(visible[i].mTransformer);

                            if (vst < 0)
                                continue;

                            vstBuffer[i] = sp.getSpanStart(visible[i]);
                            venBuffer[i] = sp.getSpanEnd(visible[i]);
                        }
                    }
                }

                for (int i = start; i < end; i++) {
                    boolean remove = false;
                    if (i < stBuffer || i >= enBuffer) {
                        remove = false;
                        int vlen = vstBuffer == null ? 0 : vstBuffer.length;
                        for (int j = 0; j < vlen; j++) {
                            if (i >= vstBuffer[j] && i < venBuffer[j]) {
                                remove = true;
                                break;
                            }
                        }
                        if (!remove) {//不在临时可见范围内的字符
                            int index = i;
                            if (index >= mStartPosition && index < mEndPosition) {//处于需隐藏的位置则显示为星号
                                // Writes relative to the copy: with start 2 and off 0, source
                                // index 3 goes to dest[1].
                                dest[(i - start + off)] = DOT;
                            }
                        }
                    }
                }
            }

            /**
             * Gives the masked text, the same characters charAt returns.
             */
            public String toString() {
                return subSequence(0, length()).toString();
            }
        }


        /**
         * A span marking a freshly typed character as readable; it removes itself one second after
         * creation.
         */
        private static class Visible extends Handler implements UpdateLayout, Runnable {
            private Spannable mText;
            private PhonePasswordTransformationMethod mTransformer;

            Visible(Spannable sp, PhonePasswordTransformationMethod ptm) {
                mText = sp;
                mTransformer = ptm;
                // Posted on the Looper of the thread that creates the span, which is where text
                // changes are delivered.
                postAtTime(this, SystemClock.uptimeMillis() + 1000L);
            }

            public void run() {
                // Removing the span reveals nothing further; the character is masked again on the
                // next read.
                mText.removeSpan(this);//去掉临时可见
            }
        }

        /**
         * Holds the view weakly, and as a NoCopySpan it is not carried into copies of the text.
         */
        private class ViewReference
                extends WeakReference<View>
                implements NoCopySpan {
            ViewReference(View v) {
                super(v);
            }
        }

        //edittext的接口
        public void onTextChanged(CharSequence sourceText, int start,
                                  int before, int after) {
            if (sourceText instanceof Spannable) {
                Spannable sp = (Spannable) sourceText;

                // Note: This assumes that the PasswordTransformationMethod
                // is attached to an EditText, and it gets placed in a
                // ViewReference on this EditText.

                int len = sourceText.length();
                // Without a view reference, getTransformation has not tagged this text, so nothing
                // is revealed.
                ViewReference[] vr = sp.getSpans(0, len, ViewReference.class);

                if (vr.length == 0) {
                    return;
                }

                // Note: is supposed to only attach to one view

                View v = null;
                // Stops at the first reference whose view has not been collected.
                for (int i = 0; i < vr.length && v == null; i++) {
                    v = vr[i].get();
                }

                if (v == null) {
                    return;
                }

                if (after > 0) {//如果字符间增加
                    // Clears earlier reveals first, so at most one character is readable at a
                    // time.
                    removeVisibleSpans(sp);//保证只是当前输入的字符时可见的
                    // Pastes or multi-character inserts get no reveal, so all inserted characters
                    // stay masked at once.
                    if (after == 1) // for only one character
                    {
                        sp.setSpan(new Visible(sp, this),
                                start, start + after, //字符可见位置的起始位置和结束位置(即当前字符输入的位置)
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        public void beforeTextChanged(CharSequence sourceText, int start,
                                      int count, int after) {
        }

        public void afterTextChanged(Editable sourceText) {
        }
    }
}
