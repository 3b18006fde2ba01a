package com.telbeza.testzapp.menuactions;

import android.app.Activity;
import android.content.Context;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.testzapp.fragments.MenuActionListener;

/**
 * Asks the fragment to open its search-in-topic view.
 */
public class SearchInTopicAction implements MenuItemAction {
	
	private Context mContext;
	private MenuActionListener mFragmentCallback;
	
	public SearchInTopicAction(MenuActionListener fragmentCallback,Activity context)
	{
		this.mFragmentCallback = fragmentCallback;
		this.mContext = context;
	}
	
	/**
	 * Performs the callback function on the calling fragment. 
	 * The implemented method openSearchInTopicView is called to open the search view.
	 */
	@Override
	public boolean invoke() {
		mFragmentCallback.openSearchInTopicView();
		// Always reports the selection as handled.
		return true;
	}

}
