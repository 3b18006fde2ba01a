package com.library.elasticmenu.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

/**
 * Class which stores the dimension of the layout. Used to calculate
 * the menu layout adjustment parameters
 * 
 *
 */
public class LayoutDimensions
{
	private Activity context;
	
	private RelativeLayout menuLayout;
    private int screenWidth = 0;
    private int screenHeight = 0;
    
    private int menuLayoutHeight;
    private int menuLayoutTopPosition;
    private int menuLayoutLeftPosition;
    
    
    /**
     * Screen size is read once here and stays fixed afterwards, even after a rotation.
     */
    public LayoutDimensions(Activity context, RelativeLayout menuLayout)
    {
    	this.context = context;
    	this.menuLayout = menuLayout;
    	
    	DisplayMetrics metrics = new DisplayMetrics();
    	this.context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	
    	screenWidth = metrics.widthPixels;
    	screenHeight = metrics.heightPixels;
    	
    }

    /**
     * This method returns the width of the screen 
     * @return
     */
	public int getScreenWidth() 
	{
		return screenWidth;
	}

	/**
	 * This method returns the Height of the screen 
	 * @return
	 */
	public int getScreenHeight() 
	{
		return screenHeight;
	}
	
	/**
	 * This method returns the Height of the Menu Layout
	 * @return
	 */
	public int getMenuLayoutHeight() 
	{
		menuLayoutHeight = menuLayout.getHeight();
		return menuLayoutHeight;
	}
	
	/**
	 * This method returns the Top Position of the Menu Layout
	 * @return
	 */
	public int getMenuLayoutTopPosition()
	{
		menuLayoutTopPosition = menuLayout.getTop();
		return menuLayoutTopPosition;
	}
	
	/**
	 * This method returns the Left Position of the Menu Layout
	 * @return
	 */
	public int getMenuLayoutLeftPosition()
	{
		menuLayoutLeftPosition = menuLayout.getLeft();
		return menuLayoutLeftPosition;
	}
}
