/*
 * Shows a numeric keypad dialog for entering an amount of a named food and turns it into a figure
 * that is passed back to the caller. Digit, clear and delete taps edit a shared digit buffer, and
 * each edit runs calculate(). calculate() clamps the amount below 1000 and sets the figure to the
 * amount times the weight argument, divided by 100. The confirm button dismisses the dialog and
 * hands the figure, the typed digits and the name to the listener. onCreate must set the content
 * view before the window size and view lookups are applied.
 */
package com.valrara.thin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ToastUtil;

public class ChooseFoodDialog extends Dialog  implements View.OnClickListener{
	protected Context mContext;
	protected OnClickListener mOnClickListener;
	private TextView mFoodWeight,mFoodCal,mFoodCalWarring;
	/**
	 * Latest computed figure, the typed amount times mWeight over 100; it stays 0 until the first
	 * edit runs calculate().
	 */
	private float mWeightValue;
	/**
	 * Digits typed so far; on confirm they go to the listener as its third argument.
	 */
	private StringBuilder mValueStr;
	private String mName;
	/**
	 * Multiplier given by the caller and shown in weight_tag; 0 is accepted and bypasses the
	 * minimum check on confirm.
	 */
	private int mWeight;
	public interface OnClickListener {
		public void onClick(DialogInterface dialog,float calory,String grim,String name);
	}

	public ChooseFoodDialog(Context context,String name,int weight, OnClickListener listener) {
		super(context, R.style.Theme_Dialog_Food);
		mContext = context;
		mName = name;
		mWeight = weight;
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		mOnClickListener = listener;
		mValueStr = new StringBuilder();
	}

	/**
	 * Message 123, posted by calculate() with a one-second delay when it clamps an entry, hides
	 * the over-limit warning again.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 123){
				mFoodCalWarring.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * 初始化布局参数
	 */
	private void initLayoutParams() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics();
		lp.width = d.widthPixels;
		// Integer division runs first: a 1920-pixel-high screen gives 1920/7 = 274, then 274*5 =
		// 1370 pixels.
		lp.height = d.heightPixels/7 * 5;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 初始化控件所显示的值
	 */	
	private void initValues() {
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		findViewById(R.id.food_).setOnClickListener(this);
		findViewById(R.id.food_0).setOnClickListener(this);
		findViewById(R.id.food_1).setOnClickListener(this);
		findViewById(R.id.food_2).setOnClickListener(this);
		findViewById(R.id.food_3).setOnClickListener(this);
		findViewById(R.id.food_4).setOnClickListener(this);
		findViewById(R.id.food_5).setOnClickListener(this);
		findViewById(R.id.food_6).setOnClickListener(this);
		findViewById(R.id.food_7).setOnClickListener(this);
		findViewById(R.id.food_8).setOnClickListener(this);
		findViewById(R.id.food_9).setOnClickListener(this);
		findViewById(R.id.food_del).setOnClickListener(this);
		TextView textView = (TextView) findViewById(R.id.food_name);
		textView.setText(mName);
		mFoodWeight = (TextView)findViewById(R.id.food_weight);
		mFoodCal = (TextView)findViewById(R.id.food_cal);
		textView = (TextView) findViewById(R.id.weight_tag);
		textView.setText(String.valueOf(mWeight));
		mFoodCalWarring = (TextView)findViewById(R.id.food_cal_warring);
	}

	/**
	 * 按键响应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left: {
			dismiss();
			break;
		}
		case R.id.btn_right: {
			try {
				// mWeightValue/mWeight*100 works back to the typed amount, so entries below 1 get
				// a toast instead. With mWeight 0 the left side is 0/0, which is NaN and fails the
				// comparison, so the explicit mWeight == 0 test is what lets confirm through.
				if(mWeightValue/mWeight*100 >= 1 || mWeight == 0){
					dismiss();
					if (mOnClickListener != null) {
						mOnClickListener.onClick(this, mWeightValue,mValueStr.toString(), mName);
					}
				}else{
					ToastUtil.show(mContext, "请输入大于1的数值");
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.food_del:{
			// On an empty buffer len is -1 and nothing is deleted, but calculate() still runs and
			// refreshes the display.
			int len=mValueStr.length()-1;
			if(len>=0){
				mValueStr.deleteCharAt(len);
			}
			calculate();
			break;
		}
		case R.id.food_:{
			// Clears every typed digit at once, then recomputes.
			mValueStr.delete(0, mValueStr.length());
			calculate();
			break;
		}
		case R.id.food_0: {
			mValueStr.append("0");
			calculate();
			break;
		}
		case R.id.food_1: {
			mValueStr.append("1");
			calculate();
			break;
		}
		case R.id.food_2: {
			mValueStr.append("2");
			calculate();
			break;
		}
		case R.id.food_3: {
			mValueStr.append("3");
			calculate();
			break;
		}
		case R.id.food_4: {
			mValueStr.append("4");
			calculate();
			break;
		}
		case R.id.food_5: {
			mValueStr.append("5");
			calculate();
			break;
		}
		case R.id.food_6: {
			mValueStr.append("6");
			calculate();
			break;
		}
		case R.id.food_7: {
			mValueStr.append("7");
			calculate();
			break;
		}
		case R.id.food_8: {
			mValueStr.append("8");
			calculate();
			break;
		}
		case R.id.food_9: {
			mValueStr.append("9");
			calculate();
			break;
		}
		// Other ids leave the buffer unchanged and only recompute.
		default:
			calculate();
			break;
		}
	}

	private void calculate() {
		try {
			// The typed digits are read as a float through CommonUtils, with 0 passed as the
			// default argument.
			float value = CommonUtils.parseFloatOrDefault(mValueStr.toString(), 0);
			// Written as !(value < 1000) so a NaN value takes the clamp branch, as do 1000 and
			// above.
			if(!(value < 1000)){
				mFoodWeight.setText(String.valueOf(999));
				// This is float arithmetic, matching the normal path. For mWeight 55: 55*999/100
				// gives 549.45.
				mWeightValue =  (mWeight * 999)/100f;
				// The buffer is rewritten to 999 so that further digits are appended to the
				// clamped amount, not to the over-long entry.
				mValueStr.delete(0, mValueStr.length());
				mValueStr.append("9");
				mValueStr.append("9");
				mValueStr.append("9");
				// Adding 0.5 before the int cast rounds non-negative values to the nearest whole
				// number: 549.45 becomes 549.
				mFoodCal.setText(String.valueOf((int)(mWeightValue+0.5)));
				mFoodCalWarring.setVisibility(View.VISIBLE);
				if(mHandler != null){
					mHandler.sendEmptyMessageDelayed(123, 1000);
				}
				return;
			}
			mFoodWeight.setText(String.valueOf((int)value));
			// Example: amount 250 with mWeight 55 gives 137.5, which is shown as 138 after the
			// rounding below.
			mWeightValue =  (value * mWeight)/100;
			mFoodCal.setText(String.valueOf((int)(mWeightValue+0.5)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view comes first because initValues() looks its views up by id.
		setContentView(getLayoutResource());
		initLayoutParams();
		initValues();
	}

	protected int getLayoutResource() {
		return R.layout.dialog_food_layout;
	}

}
