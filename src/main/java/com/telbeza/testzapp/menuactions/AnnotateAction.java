package com.telbeza.testzapp.menuactions;

import android.app.Activity;
import android.content.Context;

import com.library.elasticmenu.menuactions.MenuItemAction;

/**
 *	Action class to handle menu item call - Annotate
 * 
 *
 */
    public class AnnotateAction implements MenuItemAction
    {
    	private Context mContext;
    	
    	public AnnotateAction(Activity act)
    	{
    		this.mContext = act;
    	}
    	
		/* 
		 * This method handles the call when Annotate is selected from the menu
		 * 
		 * (non-Javadoc)
		 * @see com.library.elasticmenu.menuactions.MenuItemAction#invoke()
		 */
		@Override
		public boolean invoke() 
		{
			// Reports the selection as handled even though no work is done.
			return true;
		}
    	
    }
