package com.telbeza.testzapp.menuactions;

import android.app.Activity;
import android.content.Context;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.testzapp.fragments.MenuActionListener;

/**
 * The direction is fixed at construction, so each direction of resizing needs its own instance.
 */
public class FontResizeAction implements MenuItemAction {
	
	private Context mContext;
	private MenuActionListener mFragmentCallback;
	private boolean mIncrease;
	
	public FontResizeAction(MenuActionListener fragmentCallback,Activity context,boolean increase)
	{
		this.mFragmentCallback = fragmentCallback;
		this.mContext = context;
		this.mIncrease = increase;
	}
	
	/**
	 * Performs the callback function on the calling fragment. 
	 * The implemented method resizeFont is called with the stored direction.
	 */
	@Override
	public boolean invoke() {
		// The stored direction is passed unchanged to the callback.
		mFragmentCallback.resizeFont(mIncrease);
		return true;
	}
}
