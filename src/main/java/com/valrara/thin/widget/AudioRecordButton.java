/*
 * Records a voice clip while the button is held down. A long press starts the shared
 * VoiceRecorder; when the recorder reports it is ready, the handler opens a status dialog and
 * starts a thread that adds 0.1 to mTime every 100 ms and requests volume refreshes. Dragging
 * outside the button's bounds switches between the recording and want-to-cancel states, which
 * change the dialog's icon and hint. On release, a clip shorter than 1.5 s or one in the cancel
 * state is dropped; otherwise it is released and passed with its length and file path to the
 * finish listener, and reset then clears the flags that keep the tick thread running.
 */
package com.valrara.thin.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.thin.R;
import com.valrara.thin.action.VoiceRecorder;

/**
 * 录音组件
 */
public class AudioRecordButton extends Button {

	private final static int STATE_NORMAL = 1;// 默认状态
	private final static int STATE_RECORDING = 2;// 录音状态
	private final static int STATE_WANT_TO_CANCEL = 3;// 取消状态

	private final static int MSG_AUDIO_PREPARED = 0x110;// 录音预备
	private final static int MSG_VOICE_CHANGED = 0x111;// 音频变化
	private final static int MSG_DIALOG_DISMISS = 0x112;// 释放对话框
	private final static int MSG_DIALOG_CANCEL = 0x113;// 取消录音

	private final static int DISTANCE_Y_CANCEL = 50; // 取消距离常量

	private int mCurrentState = STATE_NORMAL; // 当前状态
	private volatile boolean mRecording = false; // 是否正在录音
	private volatile float mTime; // 录制时间
	private boolean mReady; // 是否触发onLongClick

	private VoiceRecorder mAudioManager;
	private AudioFinishRecorderListener mAudioFinishListener;

	public AudioRecordButton(Context context) {
		this(context, null);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mAudioManager = VoiceRecorder.getInstance();
		// mHandler is already assigned here, because field initializers run right after super()
		// and before the rest of this constructor body.
		mAudioManager.setListener(new VoiceRecorder.RecorderListener() {

			@Override
			public void wellPrepared() {
				mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
			}
		});

		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// mReady records that the press lasted long enough to start recording, and
				// ACTION_UP without it only resets. Returning false leaves the long press
				// unconsumed.
				mReady = true;
				mAudioManager.startRecording();

				return false;
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_AUDIO_PREPARED:
				showRecordingDialog();
				mTime = 0;
				mRecording = true;

				new Thread(mGetVoiceLevelRunnable).start();
				break;
			case MSG_VOICE_CHANGED:
				updateVoiceLevel(mAudioManager.getVolume(7));
				break;
			case MSG_DIALOG_DISMISS:
				dismissDialog();
				break;
			case MSG_DIALOG_CANCEL:
				setBackgroundResource(R.drawable.btn_speak_normal);
				mAudioManager.cancel();
				dismissDialog();
				reset();
				break;
			}

			super.handleMessage(msg);
		};

	};

	private Runnable mGetVoiceLevelRunnable = new Runnable() {

		@Override
		public void run() {
			// mRecording and mTime are volatile, so this thread sees the reset made on the UI
			// thread, and the UI thread sees the time counted here.
			while (mRecording) {
				try {
					Thread.sleep(100);
					mTime += 0.1f;
					mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// changeState only stores the new state here, because mRecording is still false and
			// recording() is skipped.
			changeState(STATE_RECORDING);
			setBackgroundResource(R.drawable.btn_speak_pressed);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRecording) {
				if (wantToCancle(x, y)) {
					changeState(STATE_WANT_TO_CANCEL);
				} else {
					changeState(STATE_RECORDING);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			setBackgroundResource(R.drawable.btn_speak_normal);
			if (!mReady) {
				reset();
				return super.onTouchEvent(event);
			}
			// 录音时间过短
			if (!mRecording || mTime < 1.5f) {
				// Example: a release 1.2 s after preparation leaves mTime at about 1.2, below 1.5,
				// so the hint shows and the dialog closes 1000 ms later. A release before
				// preparation fails the mRecording check and takes the same path.
				tooShort();
				mAudioManager.cancel();
				mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 1000);
			}
			// 录音状态为录音状态
			else if (mCurrentState == STATE_RECORDING) {
				dismissDialog();
				mAudioManager.release();

				// The recorder is released before the file path is read, and mTime is reported as
				// the clip length in seconds.
				if (mAudioFinishListener != null) {
					mAudioFinishListener.onFinish(mTime, mAudioManager.getFilePath());
				}
			}
			// 录音状态为取消状态
			else if (mCurrentState == STATE_WANT_TO_CANCEL) {
				dismissDialog();
				mAudioManager.cancel();
			}
			// Clearing mRecording here also ends the polling loop after its current sleep.
			reset();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture cancels the recorder, closes the dialog and resets, after a 1000
			// ms delay, through MSG_DIALOG_CANCEL.
			mHandler.sendEmptyMessageDelayed(MSG_DIALOG_CANCEL, 1000);
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 更改状态
	 */
	private void changeState(int state) {
		// Only a real change of state updates the dialog, so repeated MOVE events in the same
		// state do nothing.
		if (mCurrentState != state) {
			mCurrentState = state;
			switch (state) {
			case STATE_NORMAL:
				break;
			case STATE_RECORDING:
				if (mRecording) {
					recording();
				}
				break;
			case STATE_WANT_TO_CANCEL:
				wantToCancel();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 更新对话框
	 */
	public void updateVoiceLevel(int level) {
		if (dialog != null && dialog.isShowing()) {
			// In the cancel state the cancel icon stays and is not replaced by the volume image.
			if (mCurrentState != STATE_WANT_TO_CANCEL) {
				// A level outside 0 to 3 keeps this default image.
				int resId = R.drawable.audio_record_0;
				switch (level) {
				case 0:
					resId = R.drawable.audio_record_0;
					break;
				case 1:
					resId = R.drawable.audio_record_1;
					break;
				case 2:
					resId = R.drawable.audio_record_2;
					break;
				case 3:
					resId = R.drawable.audio_record_3;
					break;
				default:
					break;
				}
				mIcon.setImageResource(resId);
			}
		}
	}

	/**
	 * 重置数据
	 */
	private void reset() {
		mRecording = false;
		mTime = 0;
		mReady = false;
		changeState(STATE_NORMAL);
	}

	/**
	 * 判断按钮是否在范围内
	 */
	private boolean wantToCancle(int x, int y) {
		if (x < 0 || x > getWidth()) {
			return true;
		}
		// Vertically there is 50 pixels of slack and horizontally none: for a button 120 pixels
		// high, y = -40 stays in recording, while y = -60 or y = 171 counts as cancel.
		if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
			return true;
		}
		return false;
	}

	/**
	 * 录音时间过短
	 */
	public void tooShort() {
		if (dialog != null && dialog.isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			mLabel.setVisibility(View.VISIBLE);
			mLabel.setText("录音时间过短");
		}

	}

	private Dialog dialog;
	private ImageView mIcon;
	private TextView mLabel;

	/**
	 * 显示录音dialog
	 */
	public void showRecordingDialog() {
		// The dialog and its views are built lazily, and again after each dismissDialog, because
		// that method sets dialog to null.
		if (dialog == null) {
			dialog = new Dialog(getContext(), R.style.ThemeRequestDialog);
			// 通过layoutInflater来引入布局
			View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_recorder_layout, null);
			dialog.setContentView(view);
			mIcon = (ImageView) view.findViewById(R.id.id_recorder_dialog_icon);
			mLabel = (TextView) view.findViewById(R.id.id_recorder_dialog_label);
		}
		dialog.show();
	}

	/**
	 * 正在录音
	 */
	public void recording() {
		if (dialog != null && dialog.isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			mLabel.setVisibility(View.VISIBLE);
			mIcon.setImageResource(R.drawable.audio_record_0);
			mLabel.setText("手指上滑取消发送");
			mLabel.setBackgroundColor(getResources().getColor(R.color.transparent));
		}
	}

	/**
	 * 准备取消状态
	 */
	public void wantToCancel() {
		if (dialog != null && dialog.isShowing()) {
			mIcon.setVisibility(View.VISIBLE);
			mLabel.setVisibility(View.VISIBLE);
			mIcon.setImageResource(R.drawable.audio_record_cancel);
			mLabel.setText("松开手指取消发送");
			mLabel.setBackgroundColor(getResources().getColor(R.color.speak_red));
		}
	}

	/**
	 * 释放对话框
	 */
	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// With the reference cleared, the tooShort, recording and wantToCancel updates are
			// skipped until the next showRecordingDialog.
			dialog = null;
		}
	}

	/**
	 * 录音完成回调接口
	 */
	public interface AudioFinishRecorderListener {
		void onFinish(float seconds, String filePath);
	}

	public void setAudioFinishListener(AudioFinishRecorderListener audioFinishListener) {
		this.mAudioFinishListener = audioFinishListener;
	}

}
