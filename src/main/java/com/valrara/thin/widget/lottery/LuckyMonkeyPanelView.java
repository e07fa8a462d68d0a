/*
 * Sixteen-cell lottery panel with two background images that alternate. While the view is
 * attached, a marquee thread swaps bg_1 and bg_2 every 350 ms. startGame runs a separate thread
 * that moves focus around itemViewArr. Its interval starts at 150 ms, falls by 10 ms per step
 * after the first lap down to 50, and rises back after tryToStop. The game ends when the interval
 * is 150 again and focus reaches the requested index, and the listener receives that index one
 * second later. Detaching clears all running flags, which ends both loops.
 */
package com.valrara.thin.widget.lottery;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrara.thin.R;
import com.valrara.thin.model.LotteryPrizeListBean;
import com.valrara.thin.util.CommonUtils;
import com.valrara.thin.util.ShapeDrawableFactory;

import java.util.List;

public class LuckyMonkeyPanelView extends FrameLayout{

	private PanelItemView itemView1;
	private PanelItemView itemView2;
	private PanelItemView itemView3;
	private PanelItemView itemView4;
	private PanelItemView itemView5;
	private PanelItemView itemView6;
	private PanelItemView itemView7;
	private PanelItemView itemView8;
	private PanelItemView itemView10;
	private PanelItemView itemView11;
	private PanelItemView itemView12;
	private PanelItemView itemView13;
	private PanelItemView itemView14;
	private PanelItemView itemView15;
	private PanelItemView itemView16;
	private PanelItemView itemView17;

	private ImageView bg_1;
	private ImageView bg_2;

	private static final int DEFAULT_SPEED = 150;
	private static final int MIN_SPEED = 50;
	/**
	 * Filled in ring order by setupView. Its length of 16 drives both lap detection and
	 * wrap-around.
	 */
	private ItemView[] itemViewArr = new ItemView[16];
	/**
	 * One color per ring position, read by index in setupView to build each cell's background.
	 */
	private String[] itemBgColors = {"#e03632", "#ff6e1c", "#66b066", "#f9664a","#319de5","#e9a825","#97d94a","#1dc4cd","#e03632", "#ff6e1c", "#66b066", "#f9664a","#319de5","#e9a825","#97d94a","#1dc4cd"};
	private int currentIndex = 0;  //当前item索引
	private int currentTotal = 0;  //滚动总次数
	private int stayIndex = 0;    //要停止的item的索引
	private boolean isMarqueeRunning = false;
	/**
	 * Volatile so that a running marquee thread sees when it has been replaced. Each thread keeps
	 * looping only while it is still the one stored here.
	 */
	private volatile Thread marqueeThread;
	private boolean isGameRunning = false;  //是否游戏进行中
	private boolean isTryToStop = false;    //是否尝试停止
	private int currentSpeed = DEFAULT_SPEED;

	private MarqueeListener listener;

	public LuckyMonkeyPanelView(Context context) {
		this(context, null);
	}


	public LuckyMonkeyPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LuckyMonkeyPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		inflate (context, R.layout.view_lucky_mokey_panel, this);

		setupView();
	}


	public interface MarqueeListener{
		void onStop(int index);//index是索引
	}


	/**
	 * 获取当前间隔时间
	 */

	private long getInterruptTime(){
		// The first fifteen intervals stay at 150 ms. From the sixteenth call the interval falls
		// by 10 ms per step and reaches the 50 ms floor on the twenty-fifth call.
		currentTotal++;
		//如果是尝试停下，那么设置间隔时间逐渐增大
		if(isTryToStop){
			currentSpeed += 10;
			if(currentSpeed > DEFAULT_SPEED)
				currentSpeed = DEFAULT_SPEED;

		} else{
		//当第一轮走完，那么设置间隔时间逐渐减少
			if(currentTotal / itemViewArr.length > 0)
				currentSpeed -= 10;
			if(currentSpeed < MIN_SPEED)
				currentSpeed = MIN_SPEED;

		}

		return currentSpeed;

	}




 	private void setupView() {
		bg_1 = findViewById(R.id.bg_1);
		bg_2 = findViewById(R.id.bg_2);

		itemView1 = findViewById(R.id.item1);
		itemView2 = findViewById(R.id.item2);
		itemView3 = findViewById(R.id.item3);
		itemView4 = findViewById(R.id.item4);
		itemView5 = findViewById(R.id.item5);
		itemView6 = findViewById(R.id.item6);
		itemView7 = findViewById(R.id.item7);
		itemView8 = findViewById(R.id.item8);
		itemView10 = findViewById(R.id.item10);
		itemView11 = findViewById(R.id.item11);
		itemView12 = findViewById(R.id.item12);
		itemView13 = findViewById(R.id.item13);
		itemView14 = findViewById(R.id.item14);
		itemView15 = findViewById(R.id.item15);
		itemView16 = findViewById(R.id.item16);
		itemView17 = findViewById(R.id.item17);

		// 按环形顺序排列，6号放在首位，索引为 0 ~ 15
		itemViewArr[0] = itemView6;
		itemViewArr[1] = itemView1;
		itemViewArr[2] = itemView2;
		itemViewArr[3] = itemView3;
		itemViewArr[4] = itemView4;
		itemViewArr[5] = itemView5;
		itemViewArr[6] = itemView7;
		itemViewArr[7] = itemView10;
		itemViewArr[8] = itemView12;
		itemViewArr[9] = itemView17;
		itemViewArr[10] = itemView16;
		itemViewArr[11] = itemView15;
		itemViewArr[12] = itemView14;
		itemViewArr[13] = itemView13;
		itemViewArr[14] = itemView11;
		itemViewArr[15] = itemView8;


		//使用shapeDrawable
		for(int i=0;i<itemViewArr.length;i++){
			// Each slot gets a drawable from the factory with a 10dp value and the color at the
			// same index. The cast only works because every slot holds a PanelItemView.
			GradientDrawable drawable = ShapeDrawableFactory.createShape(0xffffffff, CommonUtils.dpToPx(10f, getResources()),0xffffffff,
					null, itemBgColors[i]);
			((PanelItemView)itemViewArr[i]).setBackground(drawable);
		}



	}

	private void startMarquee(){
		isMarqueeRunning = true;
		marqueeThread = new Thread(() -> {
			// The identity check ends an older thread once startMarquee has replaced
			// marqueeThread, for example after the view is detached and attached again.
			while(isMarqueeRunning && Thread.currentThread() == marqueeThread) {
				try {
					Thread.sleep(350);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Checked again after the sleep so that a replaced thread does not post one more
				// swap.
				if (Thread.currentThread() != marqueeThread)
					break;
				// 切换背景
				post(() ->{
					if(bg_1 != null && bg_2 != null){
						// Exactly one of the two backgrounds is visible after each swap. If
						// neither was visible, bg_1 is shown.
						if (bg_1.getVisibility() == View.VISIBLE){
							bg_1.setVisibility(View.GONE);
							bg_2.setVisibility(View.VISIBLE);
						} else {
							bg_1.setVisibility(View.VISIBLE);
							bg_2.setVisibility(View.GONE);
						}
					}
				});
			}
		});
		marqueeThread.start();

	}

	/**
	 * Clearing isMarqueeRunning ends the background swapping. The game flags end the focus loop
	 * and make pending steps return early.
	 */
	private void stopMarquee(){
		isMarqueeRunning = false;
		isGameRunning = false;
		isTryToStop = false;
	}

	public void addOnMarqueeListener(MarqueeListener listener){
		this.listener = listener;
	}

	public boolean isGameRunning(){
		return isGameRunning;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The marquee runs only while the view is attached, and each attach starts a new thread.
		startMarquee();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopMarquee();
		super.onDetachedFromWindow();
	}

	/**
	 * 图片资源
	 * @param datas
	 */
	public void setData(List<LotteryPrizeListBean.DataBean> datas) {
		if(datas == null) {
			return;
		}
		for (int i = 0; i < datas.size(); i++) {
			// Fills at most sixteen cells, in ring order. Unlike LotteryView, focus is not reset
			// here.
			if (i < 16) {
				itemViewArr[i].setImageUrl(datas.get(i).getPic());    //传入图片资源
			}
		}
	}

	/**
	 * 开始游戏
	 */
	public void startGame(){
		isGameRunning = true;
		isTryToStop = false;
		currentSpeed = DEFAULT_SPEED;

		// The thread only sleeps and posts. Focus changes run on the UI thread.
		new Thread(() -> {
			while (isGameRunning) {
				try {
					Thread.sleep(getInterruptTime());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				post(() -> {
					// A step posted before the game ended can still run, so it checks the flag
					// again.
					if (!isGameRunning)
						return;
					int lastIndex = currentIndex;
					currentIndex++;
					if(currentIndex >= itemViewArr.length)
						currentIndex = 0;
					itemViewArr[lastIndex].setFocus(false);
					itemViewArr[currentIndex].setFocus(true);
					//判断是否停止了
					if(isTryToStop && currentSpeed == DEFAULT_SPEED &&  stayIndex == currentIndex){
						// Stops only when a stop was requested, the interval is back at 150 ms,
						// and focus is on stayIndex. From 50 ms that takes at least ten more
						// steps.
						isGameRunning = false;
						// currentIndex is read when the callback runs one second later.
						if (listener != null)
							new Handler().postDelayed(() -> listener.onStop(currentIndex), 1000);
					}
				});
			}
		}).start();
	}

	/**
	 * Expects an index from 0 to 15 in ring order, where 0 is itemView6. The interval starts
	 * growing from the thread's next sleep.
	 */
	public void tryToStop(int index){
		stayIndex = index;
		isTryToStop = true;
	}

}
