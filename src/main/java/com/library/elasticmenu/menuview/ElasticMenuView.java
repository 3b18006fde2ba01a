/*
 * Draws a bottom-right launcher and, while it is selected, a row of menu item bitmaps that the
 * user drags up with one finger. The item under the finger is highlighted and named in a text
 * view, and its action runs when the finger lifts. Layout works by resizing and moving a container
 * RelativeLayout, with margins before Honeycomb and setX/setY from Honeycomb on. Touch handling
 * sets flags and positions and invalidates, and onDraw reads those flags to choose between the
 * collapsed launcher and the expanded items. Background and bottom-bar changes go out through the
 * ElasticMenuActions listener, and choosing "More" on a phone keeps the menu open.
 */
package com.library.elasticmenu.menuview;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.elasticmenu.R;
import com.library.elasticmenu.menuactions.ElasticMenuActions;
import com.library.elasticmenu.menuitem.MenuItem;
import com.library.elasticmenu.util.BitmapOperations;
import com.library.elasticmenu.util.ElasticMenuLauncher;
import com.library.elasticmenu.util.LayoutDimensions;

import java.util.ArrayList;

/***********************************************************************************************************************
 * @class Name: ElasticMenuView
 * @description: This class implements the view for the slider menu, which draws the menu launcher or the menu items
 *               and displays the name of the selected menu item.
 **********************************************************************************************************************/

public class ElasticMenuView extends View {

    //all components availble on parent view are passed to view class to work on them

    private ArrayList<MenuItem> menuItemList; //list containing all the menuitem objects
    /**
     * Receives background and bottom-bar changes as the menu opens, darkens and closes.
     */
    private ElasticMenuActions mMenuActionListener;
    RelativeLayout menuLayout;
    TextView tvMenuItemName;
    private Activity context; //instance of parent class which will work for top view
    private int screenWidth =0;
    private int screenHeight = 0;
    DisplayMetrics displaymetrics;
    /**
     * Container position on screen, re-read at the start of each touch and added to item origins
     * in the hit test.
     */
    private int menuLayoutXOrigin = 0;
    private int menuLayoutYOrigin = 0;
    private int widthAvailableForMenuItem = 0;
    /**
     * Total width of the expanded item row: the first item's width plus 10 pixels, times the item
     * count.
     */
    private int requiredLayoutWidthInLandscapeMode = 0;
    /**
     * Height in pixels of the container while items are shown.
     */
    private int menuLayoutHeight = 300;
    /**
     * Raw screen coordinates of the latest touch, also read later by onDraw and the delayed More
     * runnable.
     */
    private int currentTouchXOrigin = 0;
    private int currentTouchYOrigin = 0;
    /**
     * Touch y saved when More is chosen and used to place the layout on the next draw; only values
     * above zero move it.
     */
    private int previousYOrigin;
    RelativeLayout menuLayoutContainer = null;
    private boolean isMoreOptionSelected = false;
    private int orientation = 0;
    /**
     * While false, onDraw draws nothing and asks for another pass; touch-down and configuration
     * changes reset it.
     */
    private boolean canvasClear = false;
    /**
     * Keeps setBackgroundDark from calling the listener again while the background is already
     * dark.
     */
    private boolean isBackgroundDark = false;
    private boolean isTablet;




    ElasticMenuLauncher elasticMenuLauncher = null;
    LayoutDimensions dimensions = null;
    BitmapOperations bitmapOperations;

    /**
     * All fields that setUpMenuLayout uses are assigned before it is called last. The container
     * must hold a child with id menuLayout, and the isTablet boolean resource decides whether More
     * may keep the menu open.
     */
    public ElasticMenuView(Activity context, RelativeLayout menuLayoutContainer, TextView tvMenuItemName,
                           ArrayList<MenuItem> menuItemList, ElasticMenuLauncher elasticMenuLauncher,
                           LayoutDimensions dimensions, ElasticMenuActions menuActionListener) {

        super(context);
        this.setFocusable(true);
        bitmapOperations = new BitmapOperations();
        this.menuItemList = menuItemList;
        this.context = context;
        this.elasticMenuLauncher = elasticMenuLauncher;
        this.dimensions = dimensions;
        this.menuLayoutContainer = menuLayoutContainer;
        this.tvMenuItemName = tvMenuItemName;
        mMenuActionListener = menuActionListener;
        menuLayout = menuLayoutContainer.findViewById(R.id.menuLayout);
        isTablet = context.getResources().getBoolean(R.bool.isTablet);


        setUpMenuLayout();
    }

    /**
     * Reads the new orientation and screen size, rebuilds the collapsed layout and resets the draw
     * flag, so the next onDraw starts over with the host background restored.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig){

         super.onConfigurationChanged(newConfig);

        orientation = context.getResources().getConfiguration().orientation;
        DisplayMetrics dimension = context.getResources().getDisplayMetrics();

        screenWidth = dimension.widthPixels;
        screenHeight = dimension.heightPixels;
        Log.d("width",""+screenWidth);
        Log.d("height",""+screenHeight);

        setUpMenuLayout();
        setMenuLayoutToOriginalPosition();

        canvasClear = false;
        mMenuActionListener.restoreParentBackground();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        super.onWindowFocusChanged(hasFocus);
        Log.d("onWindowFocusChanged","onWindowFocusChanged");

    }


    /**
     * Sizes the container to the screen width minus the launcher width and to the launcher height,
     * pinned bottom right, then lays out the items.
     */
    private void setUpMenuLayout(){


        orientation = context.getResources().getConfiguration().orientation;
        DisplayMetrics dimension = context.getResources().getDisplayMetrics();

        screenWidth = dimension.widthPixels;
        screenHeight = dimension.heightPixels;

        int width = screenWidth -elasticMenuLauncher.getWidth();
        int height = elasticMenuLauncher.getHeight();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0,0,0,0);
        menuLayoutContainer.setLayoutParams(layoutParams);

        setUpMenuItemsPosition();

    }

    private void setUpMenuItemsPosition(){

        // Each slot is the first item's width plus 10 pixels, so the division below is exact: with
        // 4 items and a first image 60 pixels wide, the row needs 320 pixels and each slot is 80.
        requiredLayoutWidthInLandscapeMode = (menuItemList.get(0).getImageWidth()+10) * menuItemList.size();

        if(menuItemList.size()>0){

            widthAvailableForMenuItem = (requiredLayoutWidthInLandscapeMode) /menuItemList.size();
            setPositionOfMenuItemsForLandscapeMode();
        }

        // Laying out always clears the launcher selection; callers that keep the menu open set it
        // again afterwards.
        elasticMenuLauncher.setLauncherSelected(false);
    }

    /*****************************************************************************************************************
     * @MethodName: setPositionOfMenuItemsForLandscapeMode
     * @param: none
     * @return: void
     * @description: All the menu items are placed in the menu layout depending on the distribution of the available
     *               width among the items in horizontal manner.
     *****************************************************************/

    private void setPositionOfMenuItemsForLandscapeMode(){

        // Items go left to right from x 5, one slot apart; with 80-pixel slots the x values are 5,
        // 85, 165 and 245.
        menuItemList.get(0).setMenuItemPosition(new Point(5,5));
        int xPos = 5;
        for(int i=1; i<menuItemList.size(); i++){

            xPos = getXPositionForNextMenuItem(xPos,menuItemList.get(i).getImageWidth());
            // The item named More sits 10 pixels lower than the rest, at y 15.
            if(menuItemList.get(i).getMenuItemName().equalsIgnoreCase("More")){
                menuItemList.get(i).setMenuItemPosition(new Point(xPos,15));
            } else {

                menuItemList.get(i).setMenuItemPosition(new Point(xPos,5));
            }
        }
    }

    /**
     * Steps one slot to the right, but returns x 0 once the previous x is within one item width of
     * the right screen edge. On a 300-pixel screen with 60-pixel items, a previous x of 245 wraps
     * to 0.
     */
    private int getXPositionForNextMenuItem(int previousX, int widthOfItem){

        if(previousX >= screenWidth - widthOfItem){

            return 0;
        }
        return previousX + widthAvailableForMenuItem;
    }


    /*****************************************************************************************************************
     * @Method Name: onDraw
     * @param: Canvas canvas
     * @return : void
     * @description: onTopbarSelected, the whole layout is made clean by using color white which is set in onDraw method.
     *               Then all the menu items are drawn on the canvas as per their co-ordinates.
     ******************************************************************/

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        DisplayMetrics dimension = context.getResources().getDisplayMetrics();

        screenWidth = dimension.widthPixels;
        screenHeight = dimension.heightPixels;

        // The first pass after canvasClear is reset draws nothing and only schedules a redraw; the
        // pass after that draws.
        if(!canvasClear){
            invalidate();
            canvasClear = true; //canvas is cleared
        }

        else {

            if(elasticMenuLauncher.isLauncherSelected()){

                // Expanded state: the canvas is filled white, the container is moved to its open
                // position, and each item is drawn at its origin with its normal or highlighted
                // image.
                canvas.drawColor(Color.WHITE);

                Paint paintBox = new Paint();
                paintBox.setColor(Color.WHITE);
                canvas.drawCircle(elasticMenuLauncher.getWidth()+2, 10, elasticMenuLauncher.getHeight(), paintBox);

                setUpMenuLayoutDimensionsToDrawMenus();
                menuLayout.setBackgroundResource(R.drawable.menuitem_layout_border);

                for (MenuItem menuItem : menuItemList) {

                    canvas.drawBitmap(menuItem.getMenuItemImage(), menuItem.getXOrigin(), menuItem.getYOrigin(), null);
                }

                // A More choice is consumed here once, darkening the background if it is not dark
                // yet.
                if(isMoreOptionSelected){

                    isMoreOptionSelected = false;
                    if(!isBackgroundDark){
                        setBackgroundDark();
                    }

                }

            } else {

                // Collapsed state: the container returns to launcher size and only the launcher
                // bitmap is drawn.
                Paint paintRect = new Paint();
                paintRect.setColor(context.getResources().getColor(android.R.color.transparent));
                canvas.drawRect(new Rect(0,0,canvas.getWidth()-10,canvas.getHeight()-10),paintRect);

                setUpMenuLayoutDimensions();
                canvas.drawBitmap(elasticMenuLauncher.getLauncherImage(), elasticMenuLauncher.getXOrigin(), elasticMenuLauncher.getYOrigin(), null);

            }

        }
    }

    /**
     * Resizes the container to the launcher's strip: screen width minus launcher width by launcher
     * height, bottom right. Before Honeycomb the left margin carries the x position; from
     * Honeycomb setX places it 5 pixels further left.
     */
    private void setUpMenuLayoutDimensions(){

        int width = screenWidth -elasticMenuLauncher.getWidth();
        int height = elasticMenuLauncher.getHeight();


        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth -elasticMenuLauncher.getWidth(), elasticMenuLauncher.getHeight());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.leftMargin = screenWidth - elasticMenuLauncher.getWidth();
            menuLayoutContainer.setLayoutParams(layoutParams);

            menuLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        else {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            menuLayoutContainer.setX(screenWidth - elasticMenuLauncher.getWidth() -5);
            menuLayoutContainer.setLayoutParams(layoutParams);
            menuLayout.setBackgroundResource(R.drawable.subtle_dots_repeated);
            menuLayout.setBackgroundColor(Color.TRANSPARENT);

        }

    }

    /**
     * Places the expanded container. Without More it follows the current touch before Honeycomb;
     * from Honeycomb it keeps its y and sets x so the row ends 5 pixels from the right in portrait
     * or flush in landscape, and any other orientation leaves x at 0.
     */
    private void setUpMenuLayoutDimensionsToDrawMenus(){

        int x = 0;
        int y = 0;

        if(!isMoreOptionSelected){

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){

                // The layout top sits one container height plus a tenth of the screen above the
                // finger; with a 1000-pixel screen, a 300-pixel container and a touch at 800, the
                // top margin is 400.
                y = (int)(currentTouchYOrigin - menuLayoutContainer.getHeight() - screenHeight*0.1);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(requiredLayoutWidthInLandscapeMode, menuLayoutHeight);
                layoutParams.topMargin = y;
                x = screenWidth - requiredLayoutWidthInLandscapeMode -5;
                layoutParams.leftMargin = x;
                menuLayoutContainer.setLayoutParams(layoutParams);

            } else {


                // Reuses the container's current params, so the y set while dragging is kept and
                // only size, margins and x change.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menuLayoutContainer.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.height = menuLayoutHeight;
                layoutParams.setMargins(5,0,5,0);

                if(orientation == Configuration.ORIENTATION_PORTRAIT){

                    layoutParams.width = screenWidth;
                    // Both terms are in pixels, as setX takes them.
                    x = screenWidth - requiredLayoutWidthInLandscapeMode - 5;

                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE){

                    x = screenWidth - requiredLayoutWidthInLandscapeMode;
                }

                menuLayoutContainer.setLayoutParams(layoutParams);
                menuLayoutContainer.setX(x);

            }


        } else if(isMoreOptionSelected){

            // With More chosen, the layout goes one container height above the saved touch y, so a
            // saved y of 700 with a 300-pixel container gives 400; a saved y of zero or less
            // leaves it where it is.
            if(previousYOrigin>0){

                y = previousYOrigin - menuLayoutContainer.getHeight();

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(requiredLayoutWidthInLandscapeMode, menuLayoutHeight);
                layoutParams.topMargin = y;
                menuLayoutContainer.setLayoutParams(layoutParams);

            } else {


                // Unlike the path without More, fresh params are built here and the computed y is
                // applied with setY.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(requiredLayoutWidthInLandscapeMode, menuLayoutHeight);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.height = menuLayoutHeight;
                layoutParams.setMargins(5,0,5,0);

                if(orientation == Configuration.ORIENTATION_PORTRAIT){

                    layoutParams.width = screenWidth;
                    x = screenWidth - requiredLayoutWidthInLandscapeMode - 5;

                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE){

                    x = screenWidth - requiredLayoutWidthInLandscapeMode;
                }

                menuLayoutContainer.setLayoutParams(layoutParams);
                menuLayoutContainer.setX(x);
                menuLayoutContainer.setY(y);
            }
          }
        }
    }

    /****************************************************************************************************************
     * @MethodName : onTouchEvent
     * @param      : MotionEvent event
     * @return     : boolean
     *
     * @description: on performing some sort of touch on the view, various actions are taken care of in this method.
     *               touching the launcher opens the menu, dragging moves the menu layout and highlights the touched
     *               menu item, and releasing invokes the action of the selected menu item.
     ******************************************************************************************************************/

    @Override
    public boolean onTouchEvent(MotionEvent event){

        // The container origin is read first so the hit test below uses where the layout is now:
        // margins before Honeycomb, view x and y from Honeycomb.
        int action = event.getAction();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){

            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) menuLayoutContainer.getLayoutParams();
            menuLayoutXOrigin = rlp.leftMargin;
            menuLayoutYOrigin = rlp.topMargin;

        } else {

            menuLayoutXOrigin = (int)menuLayoutContainer.getX();
            menuLayoutYOrigin = (int)menuLayoutContainer.getY();

        }

        // Raw coordinates are screen-based, which matches screenWidth, screenHeight and the
        // container offsets.
        currentTouchXOrigin = (int)event.getRawX();
        currentTouchYOrigin = (int)event.getRawY();

        switch(action){

            case MotionEvent.ACTION_DOWN:
                // A touch-down in the bottom tenth of the screen, at or right of the launcher,
                // lightens the background. Any touch-down still selects the launcher and resets
                // the draw flag, then goes on to the drag handling below.
                if(currentTouchXOrigin >= elasticMenuLauncher.getXOrigin() && currentTouchYOrigin > (screenHeight - screenHeight*0.1)){

                    mMenuActionListener.setParentBackgroundLight();
                }

                elasticMenuLauncher.setLauncherSelected(true);
                menuLayout.setBackgroundResource(R.drawable.menuitem_layout_border);
                canvasClear = false;
                break;

            case MotionEvent.ACTION_UP:

                // Release runs the action of the item under the finger, if any, then ends the
                // gesture: More keeps the menu open on a phone, and any other case closes it.
                MenuItem menuItem = checkSelectedMenuItem(currentTouchXOrigin,currentTouchYOrigin);
                if(menuItem!=null && elasticMenuLauncher.isLauncherSelected()){

                    menuItem.getMenuItemAction().invoke(); //action is performed on touch event
                }

                isBackgroundDark = false;
                setMenuLauncherSelectionFalse(currentTouchYOrigin);

                return true;

            case MotionEvent.ACTION_OUTSIDE:

                // A touch outside the view closes the menu without running an action.
                mMenuActionListener.setupBottomBarView();
                elasticMenuLauncher.setLauncherSelected(false);
                return true;

            // A move, like a touch-down, goes on to the drag handling below; other actions are
            // consumed here.
            case MotionEvent.ACTION_MOVE:
                break;

            default:
                return true;
        }

        if(elasticMenuLauncher.isLauncherSelected()){

            // The layout follows the finger only between the screen bottom and a limit of the
            // container height plus 15% of the screen. With a 1000-pixel screen and a 300-pixel
            // container, touches between 450 and 1000 drag it and others return false.
            int baseReferenceY = screenHeight;
            int limitY = (int)(menuLayoutContainer.getHeight() + screenHeight*0.15);

            // The background darkens once the finger leaves the bottom tenth of the screen.
            if(!isBackgroundDark && !(currentTouchYOrigin >= (screenHeight - screenHeight*0.1))){
                setBackgroundDark();
            }

            if((currentTouchYOrigin<baseReferenceY) && (currentTouchYOrigin>limitY)){

                setMenuLayoutYOrigin(currentTouchYOrigin); //menu layout is dragged up

                MenuItem menuItem = checkSelectedMenuItem(currentTouchXOrigin, currentTouchYOrigin);
                // Any pending More expansion is cancelled on each accepted move, so the wait
                // starts over.
                removeCallbacks(moreOptionExpansion);
                if(menuItem!=null && elasticMenuLauncher.isLauncherSelected() && menuItem.getMenuItemName().equalsIgnoreCase("More")){

                    // The items are laid out again once the finger has rested on "More" for one
                    // second; the UI thread is not held while it waits.
                    postDelayed(moreOptionExpansion, 1000);
                }

            } else {

                return false;
            }
        }
        return true;
    }

    /**
     * Runs on the UI thread after the delay: lays out the items again, then applies the release
     * logic with the last touch y, which keeps the menu open while More is the shown name.
     */
    private final Runnable moreOptionExpansion = new Runnable() {
        @Override
        public void run() {
            setUpMenuItemsPosition();
            setMenuLauncherSelectionFalse(currentTouchYOrigin);
        }
    };

    /**
     * Tells the host to darken and records it, so the drag handling does not ask again.
     */
    private void setBackgroundDark(){

        mMenuActionListener.setParentBackgroundDark();
        isBackgroundDark = true;
    }

    /*****************************************************************************************************************
     * @Method Name: checkSelectedMenuItem
     * @param: int x, int y (touch co-ordinates)
     * @return: MenuItem (the selected menu item, or null if none is selected)
     * @description: Selected menu item is highlighted and its name is set in the text view.
     ******************************************************************/

    private MenuItem checkSelectedMenuItem(int x, int y){

        // Matching happens only while the background is dark; otherwise null is returned with no
        // highlight change.
        MenuItem menuItem = null;
        MenuItem selectedMenuItem = null;

        if(isBackgroundDark){
            for(int i=0;i<menuItemList.size();i++){

                menuItem = menuItemList.get(i);

                // A touch within 5 pixels of the screen bottom ends the gesture instead of
                // matching.
                if(y > screenHeight-5){ //touching beyond bottom border

                    setMenuLauncherSelectionFalse(y);

                }else if((x > (menuLayoutXOrigin + menuItem.getXOrigin())) && (x < (menuLayoutXOrigin + menuItem.getXOrigin() + widthAvailableForMenuItem - (widthAvailableForMenuItem/2 - menuItem.getImageWidth()/2))) ){

                    // Only x is tested: an item matches from just past its left edge, measured
                    // from the container origin, to that edge plus a slot minus the gap between
                    // slot centre and image centre. With 80-pixel slots, 60-pixel images,
                    // container x 400 and item x 85, x from 486 to 554 matches.
                    menuItem.setItemSelected(true);
                    tvMenuItemName.setVisibility(View.VISIBLE);
                    tvMenuItemName.setText(menuItem.getMenuItemName());

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)tvMenuItemName.getLayoutParams();
                        tvMenuItemName.setTextSize(13);
                        // The name is placed at the item x plus half a slot minus half the label
                        // width, which centres it on the slot.
                        layoutParams.leftMargin = menuItem.getXOrigin() + (widthAvailableForMenuItem/2 - tvMenuItemName.getWidth()/2);
                        tvMenuItemName.setLayoutParams(layoutParams);

                    } else {
                        tvMenuItemName.setTextSize(13);
                        tvMenuItemName.setX(menuItem.getXOrigin() + (widthAvailableForMenuItem/2 - tvMenuItemName.getWidth()/2));
                    }

                    selectedMenuItem = menuItem;

                }else{

                    // Every other item is cleared, so only the item under the finger stays
                    // highlighted; the name stays shown once an item has matched.
                    menuItem.setItemSelected(false);
                    if(selectedMenuItem == null) tvMenuItemName.setVisibility(View.GONE);
                }
            }
        }

        return selectedMenuItem;
    }

    /**
     * Ends a gesture. If the last shown name is More, the touch is more than 20 pixels from the
     * right edge and the device is not a tablet, the launcher stays selected and the touch y is
     * kept for the next layout. Otherwise the menu collapses, the host restores its background and
     * bottom bar, and the layout returns to rest. The label text keeps the last matched name even
     * while hidden.
     */
    private void setMenuLauncherSelectionFalse(int touchYOrigin){

        if(tvMenuItemName.getText().toString().equalsIgnoreCase("More") && currentTouchXOrigin <(screenWidth - 20) && !isTablet){

            elasticMenuLauncher.setLauncherSelected(true); //draw more menu items
            isMoreOptionSelected = true;
            previousYOrigin = touchYOrigin;
            tvMenuItemName.setVisibility(View.GONE);


        } else {

            elasticMenuLauncher.setLauncherSelected(false); //draw bottom menu launcher
            mMenuActionListener.setupBottomBarView();
            isBackgroundDark = false;
            mMenuActionListener.restoreParentBackground();
            tvMenuItemName.setVisibility(View.GONE);
            setMenuLayoutToOriginalPosition();

        }

    }

    /**
     * Resets the container to the collapsed size, places it at the resting position from
     * LayoutDimensions, and redraws with the launcher at 0,0.
     */
    private void setMenuLayoutToOriginalPosition(){

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth -elasticMenuLauncher.getWidth(), elasticMenuLauncher.getHeight());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.setMargins(0,0,0,0);
        menuLayoutContainer.setLayoutParams(layoutParams);

        int x = screenWidth - elasticMenuLauncher.getWidth();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){



            // The same params object is changed and set again so the new margins take effect.
            layoutParams.leftMargin = x;
            layoutParams.topMargin = dimensions.getMenuLayoutTopPosition();
            menuLayoutContainer.setLayoutParams(layoutParams);

        } else {

            menuLayoutContainer.setX(dimensions.getMenuLayoutLeftPosition());
            menuLayoutContainer.setY(dimensions.getMenuLayoutTopPosition());
            menuLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        elasticMenuLauncher.setLauncherPosition(new Point(0,0));
        invalidate();

    }

    /**
     * Puts the layout top one container height plus a tenth of the screen above originY. Before
     * Honeycomb the new params also reset the size and the right-aligned x.
     */
    private void setMenuLayoutYOrigin(int originY){

        int y;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){

            y = (int)(originY - menuLayoutContainer.getHeight() - screenHeight*0.1);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(requiredLayoutWidthInLandscapeMode, menuLayoutHeight);
            layoutParams.topMargin = y;
            int x = screenWidth - requiredLayoutWidthInLandscapeMode -5;
            layoutParams.leftMargin = x;
            menuLayoutContainer.setLayoutParams(layoutParams);

        } else {

            y = (int)(originY - menuLayoutContainer.getHeight() - screenHeight*0.1);
            menuLayoutContainer.setY(y);
        }

        invalidate();

    }


    /**
     * Divides by the density scale, densityDpi over 160, and truncates; at 320 dpi, 100 pixels
     * give 50 dp.
     */
    public int convertPixelsToDp(int px){

        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return (int) dp;
    }

}
