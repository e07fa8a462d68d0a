/*
 * Base for view holders: the constructor builds the root view through initView and tags it with
 * the holder; subclasses fill it from data in refreshView.
 */
package com.valrara.thin.widget;

import android.content.Context;
import android.view.View;

public abstract class BaseWidgetHolder<T> {
	
	protected Context mContext;
	protected View mRootView;
	
	public BaseWidgetHolder(Context context){
		mContext = context;
		// initView runs inside this superclass constructor, before any subclass field
		// initializers, so it can't rely on them.
		mRootView = initView();
		mRootView.setTag(this);
	}
	
	public abstract View initView();
	
	public abstract void refreshView(T data);
	
	public View getRootView(){
		return mRootView;
	}

}
