package com.telbeza.testzapp.menuactions;

import android.app.Activity;
import android.content.Context;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.telbeza.testzapp.fragments.MenuActionListener;

/**
 * Asks the fragment to add or edit voice notes.
 */
public class VoiceNotesAction implements MenuItemAction {
	
	private Context mContext;
	private MenuActionListener mFragmentCallback;
	
	public VoiceNotesAction(MenuActionListener fragmentCallback,Activity context)
	{
		this.mFragmentCallback = fragmentCallback;
		this.mContext = context;
	}
	
	/**
	 * Performs the callback function on the calling fragment. 
	 * The implemented method addOrEditVoiceNotes is called to add or edit voice notes.
	 */
	@Override
	public boolean invoke() {
		// Always passes true to the callback.
		mFragmentCallback.addOrEditVoiceNotes(true);
		return true;
	}

}
