/*
 * A Preference row with positioned backgrounds, a right-hand arrow widget, hide support, title
 * coloring and an answer value stored per user id and key. Values are read and written through
 * PrefsHelper.getLogPrefs unless mUseNetData is set, in which case mValue alone holds the answer.
 * When an Intent is set, getView installs the shared sClickListener, which clears the unread flag,
 * lets the caller's listener consume the click and otherwise starts the Intent. A failing
 * condition check disables the row and clears its value.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrara.thin.R;
import com.valrara.thin.callback.PreferenceListener;
import com.valrara.thin.config.PathConfig;
import com.valrara.thin.config.PrefsHelper;
import com.valrara.thin.util.Logger;

public class MyPreference extends Preference implements IPositionablePreference{
	private static final String TAG = "TH.MyPreference";
	private TextView mTitleView;
	private int mTitleColor;
	private String mUserId;
	protected String mValue;
	protected boolean mUseNetData;
	private boolean mPassCheckState = true;
	protected int mPosition;
	private boolean mShowWidget;
	private ViewGroup mWidgetFrame;
	private boolean mUnread;
	private PreferenceListener mListener;
	
    private Preference.OnPreferenceClickListener mClickListener;
	private static final Preference.OnPreferenceClickListener sClickListener = (Preference preference) -> {
        // a click clears the unread state
        MyPreference mPreference = (MyPreference) preference;
        if (mPreference.isUnread()) {
            mPreference.setUnread(false, true);
        }
        // the user's listener runs first and may consume the click
        Preference.OnPreferenceClickListener l = preference.getOnPreferenceClickListener();
        if (l != null && l.onPreferenceClick(preference)) {
            return true;
        }

        Intent intent = preference.getIntent();
        if (intent != null) {
            // An Intent is associated with this Preference.
            // Start the specified Activity and return true.
            try {
                preference.getContext().startActivity(intent);
            } catch (Throwable e) {
                // A failed start is reported with a toast, and the click still counts as handled.
                Toast.makeText(preference.getContext(),
                        "No activity found to handle intent: " + intent,
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return false;
    };
	private boolean mHide;
	protected Object mTag;
	
	

	public MyPreference(Context context) {
		this(context, null);
	}


	public MyPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public MyPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(getLayoutRes());
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.PositionablePreference, defStyle, 0);
		// Attribute index 0 is the position, defaulting to 3, which setBackground draws as a
		// standalone row; index 1 turns the arrow widget on by default.
		mPosition = a.getInt(0, 3);
		mShowWidget = a.getBoolean(1, true);
		if (mShowWidget) {
			setWidgetLayoutResource(R.layout.preference_widget_right_arrow);
		}

		a.recycle();
	}


	protected int getLayoutRes() {
		return R.layout.preference_layout;
	}


	/**
	 * Positions 0, 1 and 2 pick the top, middle and bottom backgrounds; any other value picks the
	 * standalone one.
	 */
	public static void setBackground(View view, int position) {
		if(view == null) {
			return;
		}
		switch (position) {
		case 0:
			view.setBackgroundResource(R.drawable.bg_preference_top);
			break;
		case 1:
			view.setBackgroundResource(R.drawable.bg_preference_middle);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.bg_preference_bottom);
			break;
		default:
			view.setBackgroundResource(R.drawable.bg_preference_solo);
			break;
		}
	}


	@Override
	public OnPreferenceClickListener getOnPreferenceClickListener() {
		return mClickListener;
	}


	public boolean getPassCheckState() {
		return mPassCheckState;
	}


	public Object getTag() {
		return mTag;
	}


	public String getUserId() {
		return mUserId;
	}


	public String getValue() {
		// Re-read from preferences on each call, so the value tracks writes made elsewhere; an
		// absent key yields an empty string.
		if(!mUseNetData) {
			mValue = PrefsHelper.getLogPrefs(getContext(), getUserId()).getString(getKey(), "");
		}
		return mValue;
	}
	
	
	@Override
	public View getView(View convertView, ViewGroup parent) {
		// The listener is chosen again on each view request because an Intent may be set after
		// setOnPreferenceClickListener.
		if (getIntent() != null) {
            // We have an Intent. If we already have a listener, that'll be
            // treated as an override.
            super.setOnPreferenceClickListener(sClickListener);
        } else {
            super.setOnPreferenceClickListener(mClickListener);
        }
		// Cleared before binding, so a frame from an earlier view is not reused if binding fails.
		mWidgetFrame = null;
		try {
			return super.getView(convertView, parent);
		} catch (Throwable e) {
			Logger.logError(TAG, "Exception in Preference.getView()", e);
		}
		return null;
	}


	public boolean isHide() {
		return mHide;
	}


	public boolean isUnread() {
		return mUnread;
	}


	@Override
	protected void onBindView(View view) {
		if (view == null) {
			return;
		}
		if (mHide) {
			// A hidden row keeps a one-pixel height and is gone, and nothing else is bound.
			view.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
			view.setVisibility(View.GONE);
			return;
		}
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		view.setVisibility(View.VISIBLE);
		super.onBindView(view);
		mWidgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		bindWidgetFrame();
		if(!PathConfig.isVivo) {
			setBackground(view.findViewById(R.id.preference_background), mHide ? 4 : mPosition);
		}
		mTitleView = (TextView) view.findViewById(Resources
				.getSystem().getIdentifier("title", "id", "android"));
		if(mTitleView != null) {
			if(mTitleColor != 0) {
				mTitleView.setTextColor(mTitleColor);
			}
		}
	}


	public void setHide(boolean hide) {
		mHide = hide;
	}


	public void setHighlight(boolean highlight) {
		// The color is stored so onBindView reapplies it after a rebind; it is also applied at
		// once when a title view is already bound.
		mTitleColor = Color.parseColor(highlight ? "#ff5c5c" : "#27b8a1");
		if(mTitleView != null) {
			mTitleView.setTextColor(Color.parseColor(highlight ? "#ff5c5c" : "#27b8a1"));
		}
	}
	
	
	
	public void setListener(PreferenceListener listener) {
		mListener = listener;
	}
	
	
	@Override
	public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
		// if we have an Intent set for this Preference, then we wrap the listener
        // in our own listener so the click events for the Intent and listener
        // both get fired
        if (getIntent() != null) {
            // With an Intent the listener is only stored, and sClickListener, installed in
            // getView, calls it.
            mClickListener = onPreferenceClickListener;
        } else {
            mClickListener = onPreferenceClickListener;
            super.setOnPreferenceClickListener(onPreferenceClickListener);
        }
	}


	public void setPassCheckState(boolean state) {
		if (state != mPassCheckState) {
			mPassCheckState = state;
			if (mPassCheckState) {
				mTitleColor = Color.parseColor("#27b8a1");
				setEnabled(true);
			} else {
				mTitleColor = Color.parseColor("#a6a6a6");
				// A row that fails its check loses its answer, and the empty value is written back
				// to preferences unless the row uses an initial value.
				setEnabled(false);
				// 逻辑冲就清空已填入数据
				if (!TextUtils.isEmpty(getValue())) {
					mValue = "";
					if (!mUseNetData) {
						PrefsHelper.getLogPrefs(getContext(), getUserId()).edit()
								.putString(getKey(), mValue).commit();
					}
				}
			}
			// An empty summary lets a subclass such as MyLogPreference show its placeholder.
			setSummary("");
		}
	}


	@Override
	public void setPosition(int position) {
		mPosition = position;
	}


	public void setTag(Object tag) {
		mTag = tag;
	}

	public void setUnread(boolean unread) {
		setUnread(unread, false);
	}

	public void setUserData(String data) {
		mValue = data;
		if(!mUseNetData) {
			// commit writes synchronously, so the value is stored before the listener is told of
			// it.
			PrefsHelper.getLogPrefs(getContext(), getUserId()).edit()
				.putString(getKey(), mValue).commit();
		}
		if(mListener != null) {
			mListener.onPreferenceChanged(this, getKey(), mValue);
		}
	}


	public void setUserId(String id) {
		mUserId = id;
	}

	private void bindWidgetFrame() {
		bindWidgetFrame(false);
	}

	private void bindWidgetFrame(boolean skipVisibility) {
		if (mWidgetFrame != null) {
			if (!skipVisibility) {
				mWidgetFrame.setVisibility(mShowWidget ? View.VISIBLE : View.GONE);
			}
			if (mShowWidget){
				// Expects the widget layout's first child to be an ImageView.
				ImageView iv = (ImageView) mWidgetFrame.getChildAt(0);
				iv.setImageResource(R.drawable.ic_preference);
			}
		}
	}

	public void setUnread(boolean unread, boolean refreshFrame) {
		// An unchanged state returns early; a refresh rebinds the icon without touching the
		// frame's visibility.
		if (mUnread == unread) {
			return;
		}
		mUnread = unread;
		if (refreshFrame) {
			bindWidgetFrame(true);
		}
	}
}
