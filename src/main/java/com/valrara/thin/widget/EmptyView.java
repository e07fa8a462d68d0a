/*
 * Switches a placeholder between a loading spinner and a text-plus-image message for empty and
 * error results. The constructor inflates the child views once. Each setter stores the new state,
 * and internalSetState then shows or hides the spinner, text and image to match. The setters share
 * one rule: a NO_DATA request does not replace a network or server error, except through
 * setState(State, String) with different text. Exceptions thrown while updating views are
 * swallowed.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrara.thin.R;

public final class EmptyView extends LinearLayout {
	/**
	 * Filled with State.values() by the first instance constructed.
	 */
	public static State[] stateValues;
	private int mEmptyImageRes;
	private View mLoadingView;
	private TextView mTextView;
	private ImageView mEmptyView;
	private String mEmptyString;

	public EmptyView(Context context) {
		this(context, null);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (stateValues == null) {
			stateValues = State.values();
		}
		LayoutInflater.from(context).inflate(R.layout.empty_view, this, true);
		this.mLoadingView = findViewById(R.id.empty_view_progress);
		this.mTextView = (TextView) findViewById(R.id.empty_view_text);
		this.mEmptyView = (ImageView) findViewById(R.id.empty_view_image);
	}

	/**
	 * Both error states show the same fixed text.
	 */
	private void internalSetState() {
		switch (this.mState) {
		case LOADING:
			this.mLoadingView.setVisibility(View.VISIBLE);
			this.mTextView.setVisibility(View.GONE);
			this.mEmptyView.setVisibility(View.GONE);
			break;
		case NO_DATA:
			this.mLoadingView.setVisibility(View.GONE);
			this.mTextView.setVisibility(View.VISIBLE);
			this.mEmptyView.setVisibility(View.VISIBLE);
			this.mTextView.setText(mEmptyString);
			break;
		case SERVER_ERROR:
			this.mLoadingView.setVisibility(View.GONE);
			this.mTextView.setVisibility(View.VISIBLE);
			this.mEmptyView.setVisibility(View.VISIBLE);
			this.mTextView.setText(" 连接失败 ");
			break;
		case NETWORK_ERROR:
			this.mLoadingView.setVisibility(View.GONE);
			this.mTextView.setVisibility(View.VISIBLE);
			this.mEmptyView.setVisibility(View.VISIBLE);
			this.mTextView.setText(" 连接失败 ");
			break;
		}
	}

	/**
	 * Starts as LOADING, but the constructor never calls internalSetState, so the first
	 * visibilities come from the inflated layout.
	 */
	private State mState = State.LOADING;

	public final State getState() {
		return this.mState;
	}

	public final void setState(State s, String emptyString) {
		// With unchanged text, a repeated state or NO_DATA over an error is ignored, while new
		// text bypasses both checks. From NETWORK_ERROR, setState(NO_DATA, same text) keeps the
		// error, but setState(NO_DATA, other text) shows the empty message.
		if (TextUtils.equals(this.mEmptyString, emptyString)) {
			if (s == this.mState) {
				return;
			}
			if (s == State.NO_DATA && (this.mState == State.NETWORK_ERROR || this.mState == State.SERVER_ERROR)) {
				return;
			}
		}
		this.mEmptyString = emptyString;
		this.mState = s;
		try {
			internalSetState();
		} catch (Exception e) {
		}
	}

	/**
	 * The image is always applied; only a state change updates the other views. NO_DATA never replaces an error state here.
	 */
	public final void setState(State s, int emptyImageRes) {
		this.mEmptyImageRes = emptyImageRes;
		this.mEmptyView.setImageResource(emptyImageRes);
		if (s != this.mState) {
			if ((s == State.NO_DATA) && (this.mState == State.NETWORK_ERROR || this.mState == State.SERVER_ERROR)) {
				return;
			}
			this.mState = s;
			try {
				internalSetState();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * The message is stored only on a state change, so calling with the current state keeps the
	 * old text.
	 */
	public final void setStateLoading(State loading, String message) {
		if (loading != mState) {
			if ((loading == State.NO_DATA) && (this.mState == State.NETWORK_ERROR || this.mState == State.SERVER_ERROR)) {
				return;
			}
			this.mState = loading;
			this.mEmptyString = message;
			try {
				internalSetState();
			} catch (Exception e) {
			}
		}
	}

	public static enum State {
		LOADING, NO_DATA, SERVER_ERROR, NETWORK_ERROR
	}

	public void setTextColor(int color) {
		this.mTextView.setTextColor(color);
	}
}
