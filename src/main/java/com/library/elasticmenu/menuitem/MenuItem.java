/*
 * Holds one menu entry: a name, an action and two bitmaps decoded from resource ids, of which the
 * selected flag picks the one to draw. Its width and height come from the normal image at
 * construction. The menu view writes its origin when items are laid out, then reads it back for
 * drawing and hit testing. The action is stored through addAction and fetched by the view when a
 * touch is released over the item.
 */
package com.library.elasticmenu.menuitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.library.elasticmenu.menuactions.MenuItemAction;
import com.library.elasticmenu.util.BitmapOperations;

public class MenuItem{

    private int xOrigin =0;
    private int yOrigin = 0;
    private int imageHeight = 0;
    private int imageWidth = 0;

    private Bitmap normalImage;
    private Bitmap highlightedImage;
    BitmapOperations bitmapOperations;
    private boolean itemSelected = false;
    private String menuItemName;

    /**
     * Requested bounds, in pixels, passed to the sampled decode for both images.
     */
    private int maxWidthForImage = 70;
    private int maxHeightForImage = 70;

    private int normalImageResourceId;
    private int highlightedImageResourceId;
    private Point point;

    private MenuItemAction menuItemAction;



    public MenuItem(Context context, int imageNormal, int imageHighlighted, String menuItemName){

        bitmapOperations = new BitmapOperations();
        normalImage = bitmapOperations.decodeSampledBitmapFromResource(context.getResources(), imageNormal, maxWidthForImage, maxHeightForImage);
        highlightedImage = bitmapOperations.decodeSampledBitmapFromResource(context.getResources(), imageHighlighted, maxWidthForImage, maxHeightForImage);
        normalImageResourceId = imageNormal;
        highlightedImageResourceId = imageHighlighted;
        // Size comes from the normal image only, and the highlighted image is drawn at the same
        // origin.
        imageHeight = normalImage.getHeight();
        imageWidth = normalImage.getWidth();
        this.menuItemName = menuItemName;
    }

    public int getHighlightedImageResourId(){
        return highlightedImageResourceId;
    }

    public int getNormalImageResourceId(){
        return normalImageResourceId;
    }

    /**
     * Replacing an image does not update the stored size; call setImageWidth and setImageHeight
     * with the new bitmap as well.
     */
    public void setNormalImage(Bitmap image){
        this.normalImage = image;
    }

    public void setHighlightedImage(Bitmap image){
        this.highlightedImage = image;
    }

    public boolean isItemSelected() {
        return itemSelected;
    }

    public void setItemSelected(boolean itemSelected) {
        this.itemSelected = itemSelected;
    }


    public String getMenuItemName(){
        return menuItemName;
    }

    public Bitmap getMenuItemImage(){

        return itemSelected ? highlightedImage: normalImage;
    }

    public int getXOrigin(){
        return xOrigin;
    }

    public int getYOrigin(){
        return yOrigin;
    }

    public void setImageWidth(Bitmap image){
         imageWidth = image.getWidth();
    }

    public void setImageHeight(Bitmap image){
        imageHeight = image.getHeight();
    }

    public int getImageWidth(){
        return imageWidth;
    }

    public int getImageHeight(){
        return imageHeight;
    }

    public void setMenuItemOrigin(int x, int y){

        xOrigin = x;
        yOrigin = y;
    }

    /**
     * Keeps the point and copies its coordinates into the origin read by getXOrigin and
     * getYOrigin.
     */
    public void setMenuItemPosition(Point point){

        this.point = point;
        setMenuItemOrigin(point.x, this.point.y);
    }

    /**
     * Only one action is held; a later call replaces the earlier one.
     */
    public void addAction(MenuItemAction action){

        this.menuItemAction = action;
    }

    public MenuItemAction getMenuItemAction(){
        return menuItemAction;
    }

}
