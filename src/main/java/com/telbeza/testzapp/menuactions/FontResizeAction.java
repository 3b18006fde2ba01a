package com.telbeza.testzapp.menuactions;

import android.app.Activity;
import android.content.Context;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.testzapp.fragments.MenuActionListener;

/**
 * The flag is fixed at construction, so each direction of resizing needs its own instance.
 */
public class FontResizeAction implements MenuItemAction {
	
	private Context mContext;
	private MenuActionListener mFragmentCallback;
	private boolean mFlag;
	
	public FontResizeAction(MenuActionListener act,Activity context,boolean flag)
	{
		this.mFragmentCallback = act;
		this.mContext = context;
		this.mFlag = flag;
	}
	
	/**
	 * Performs the callback function on the calling fragment. 
	 * The implemented method resizeFont is called with the stored flag.
	 */
	@Override
	public boolean invoke() {
		// The stored flag is passed unchanged to the callback.
		mFragmentCallback.resizeFont(mFlag);
		return true;
	}
}
