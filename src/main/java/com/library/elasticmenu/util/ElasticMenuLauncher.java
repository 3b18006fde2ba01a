package com.library.elasticmenu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

/**
 * This class contains the details of the launcher image 
 * 
 *
 */
public class ElasticMenuLauncher 
{	
	private Bitmap launcherImage;
	private int xOrigin = 0;
	private int yOrigin = 0;
	private int launcherMaxWidth = 70;  
	private int launcherMaxHeight = 70; 
	
	private int launcherImageHeight = 0;
	private int launcherImageWidth = 0;
	
	private Point launcherPosition = null;
	private boolean launcherSelected = false;
	
	BitmapOperations bitmapOperations = null;
	
	/**
	 * Throws if the resource cannot be decoded, since the bitmap's size is read straight away.
	 */
	public ElasticMenuLauncher(Context context, int launcherDrawableId)
	{
		bitmapOperations = new BitmapOperations();
		// The bitmap is sampled down to roughly the 70 by 70 launcher limit.
		launcherImage = bitmapOperations.decodeSampledBitmapFromResource(context.getResources(), 
						launcherDrawableId, launcherMaxWidth, launcherMaxHeight);
		// Initialize the launcher height and width
		launcherImageHeight = launcherImage.getHeight();
		launcherImageWidth = launcherImage.getWidth();
	}
	
	public Bitmap getLauncherImage() 
	{
		return launcherImage;
	}
		
	public int getXOrigin() 
	{
		return xOrigin;
	}

	public int getYOrigin() 
	{
		return yOrigin;
	}
	
	public int getHeight()
	{
		return launcherImageHeight;
	}
	
	/**
	 * Changes only the stored size, never the bitmap itself.
	 */
	public void setHeight(int height)
	{
		launcherImageHeight = height;
	}
	
	public int getWidth()
	{
		return launcherImageWidth;
	}
	
	public void setWidth(int width)
	{
		launcherImageWidth = width;
	}

	/**
	 * @return the launcherPosition
	 */
	public Point getLauncherPosition()
	{
		return launcherPosition;
	}

	/**
	 * @param launcherPosition the launcherPosition to set
	 */
	public void setLauncherPosition(Point launcherPosition) 
	{
		this.launcherPosition = launcherPosition;
		// Keeps the origin in step with the position; a later setOrigin call can make them differ.
		setOrigin(this.launcherPosition.x, this.launcherPosition.y);
	}
	
	/**
	 * This method sets the x and y origin position of the 
	 * launcher image 
	 * @param xOrigin
	 * @param yOrigin
	 */
	public void setOrigin(int xOrigin, int yOrigin)
	{
		this.xOrigin = xOrigin;
		this.yOrigin = yOrigin;
	}
	
	/**
	 * This method checks if the launcher image was selected by the user
	 * during any touch event
	 * @return
	 */
	public boolean isLauncherSelected()
	{
		return launcherSelected;
	}
	
	/**
	 * This method stores if the user had selected the launcher
	 * during user touch action
	 * @param launcherSelected
	 */
	public void setLauncherSelected(boolean launcherSelected)
	{
		this.launcherSelected = launcherSelected;
	}
}
