package com.library.elasticmenu.menuactions;

/**
 *  interface which defines the method 'Invoke' which must be implemented by all action classes.
 *  The concrete action classes will implement the 'action' defined in 'invoke' method of the menu item Object
 */
public interface MenuItemAction {

    /**
     * Called on finger release over a selected item; the returned boolean is ignored by the menu
     * view.
     */
    public boolean invoke();
}
