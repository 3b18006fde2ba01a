package com.telbeza.testzapp.menuactions;

import android.app.Activity;
import android.content.Context;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.testzapp.fragments.MenuActionListener;

/**
 * Hands the back press to the fragment callback, which must not be null.
 */
public class BackAction implements MenuItemAction {
	
	private Context mContext;
	private MenuActionListener mFragmentCallback;

	public BackAction(MenuActionListener fragmentCallback,Activity context)
	{
		this.mFragmentCallback = fragmentCallback;
		this.mContext = context;
		
	}
	
	/**
	 * Performs the callback function on the calling fragment. 
	 * The implemented method performBackOperation is called to perform any specific Ui actions.
	 */
	@Override
	public boolean invoke() {
		mFragmentCallback.performBackOperation();
		// Always reports the selection as handled.
		return true;
	}

}
