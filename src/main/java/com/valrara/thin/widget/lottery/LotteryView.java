/*
 * Eight-cell lottery marquee. startGame starts a background thread that sleeps for the current
 * interval and then posts a step to the UI thread, which moves focus to the next cell in itemViews
 * order. The interval starts at 200 ms, drops by 10 ms per step after the first lap down to 80,
 * and climbs back by 10 ms once tryToStop is called. The game ends when the interval is back at
 * 200 and focus reaches the requested index; the listener gets that index one second later. The
 * thread and the posted steps read and write the same fields.
 */
package com.valrara.thin.widget.lottery;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrara.thin.R;
import com.valrara.thin.model.LotteryPrizeListBean;

import java.util.List;

public class LotteryView extends FrameLayout {

	private LotteryItemView item1;
	private LotteryItemView item2;
	private LotteryItemView item3;
	private LotteryItemView item4;
	private LotteryItemView item5;
	private LotteryItemView item6;
	private LotteryItemView item7;
	private LotteryItemView item8;
	private ImageView btnGo;

	private static final int DEFAULT_SPEED = 200;
	private static final int MIN_SPEED = 80;
	private ItemView[] itemViews;
	private String[] itemBgColors = {"#e03632", "#ff6e1c", "#66b066", "#f9664a","#e9a825","#97d94a","#1dc4cd","#e03632"};
	private int currentIndex = 0;  //当前item索引
	private int currentTotal = 0;  //滚动总次数
	private int stayIndex = 0;    //要停止的item的索引
	private boolean isGameRunning = false;  //是否游戏进行中
	private boolean isTryToStop = false;    //是否尝试停止
	private int currentSpeed = DEFAULT_SPEED;

	public LotteryView(Context context) {
		this(context, null);
	}

	public LotteryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LotteryView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		inflate (context, R.layout.view_lottery, this);

		setupView();
	}

	//获取当前间隔时间
	private long getInterruptTime(){
		// currentTotal is not reset by startGame, so in later games the speed-up starts from the
		// first step.
		currentTotal++;
		//如果是尝试停下，那么设置间隔时间逐渐增大
		if(isTryToStop){
			currentSpeed += 10;
			if(currentSpeed > DEFAULT_SPEED)
				currentSpeed = DEFAULT_SPEED;

		} else{
			//当第一轮走完，那么设置间隔时间逐渐减少
			if(currentTotal / itemViews.length > 0) {
                // Integer division keeps the first seven intervals at 200 ms. From the eighth call
                // the interval drops 190, 180 and so on, and reaches the 80 ms floor on the
                // nineteenth call.
                currentSpeed -= 10;
            }
			if(currentSpeed < MIN_SPEED)
				currentSpeed = MIN_SPEED;

		}

		return currentSpeed;

	}

	private void setupView() {
		item1 = findViewById(R.id.item1);
		item2 = findViewById(R.id.item2);
		item3 = findViewById(R.id.item3);
		item4 = findViewById(R.id.item4);
		item5 = findViewById(R.id.item5);
		item6 = findViewById(R.id.item6);
		item7 = findViewById(R.id.item7);
		item8 = findViewById(R.id.item8);
		btnGo = findViewById(R.id.itemGo);

		// This order is the order focus moves in, and setData fills images by the same index.
		itemViews = new ItemView[]{
				item1, item2, item3, item4, item5, item6, item7, item8
		};
	}
	/**
	 * Clearing isGameRunning ends the thread's loop and makes any step already posted return
	 * early.
	 */
	private void stopMarquee(){
		isGameRunning = false;
		isTryToStop = false;
	}


	public interface MarqueeListener{
		void onStop(int index);//index是索引
	}

	private MarqueeListener marqueeListener;

	public void addOnMarqueeListener(MarqueeListener l){
		marqueeListener = l;
	}

	public ImageView getBtnGo(){
		return btnGo;
	}

	public boolean isGameRunning(){
		return isGameRunning;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the worker loop after its current sleep. A step posted after this does not move the focus.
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
			// Only the first eight entries are used. Each filled cell also loses focus so that no
			// stale highlight remains.
			if (i < 8) {
				itemViews[i].setImageUrl(datas.get(i).getPic());    //传入图片资源
				itemViews[i].setFocus(false);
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

		// The thread only sleeps and posts. All view changes run on the UI thread through post.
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
					if(currentIndex >= itemViews.length)
						currentIndex = 0;
					itemViews[lastIndex].setFocus(false);
					itemViews[currentIndex].setFocus(true);
					//判断是否停止了
					if(isTryToStop && currentSpeed == DEFAULT_SPEED &&  stayIndex == currentIndex){
						// All three conditions are needed. For example, if tryToStop is called at
						// 80 ms, twelve more steps are needed to get back to 200 ms, and then
						// focus keeps moving until it lands on stayIndex.
						isGameRunning = false;
						// currentIndex is read when the delayed callback runs one second later,
						// not when the stop is detected.
						if (marqueeListener != null)
							new Handler().postDelayed(() -> marqueeListener.onStop(currentIndex), 1000);
					}
				});
			}
		}).start();
	}

	/**
	 * Expects an index from 0 to 7, a position in itemViews. The interval starts growing from the
	 * thread's next sleep.
	 */
	public void tryToStop(int index){
		stayIndex = index;
		isTryToStop = true;
	}

}
