/*
 * Callbacks through which the menu view changes its host's background and bottom bar.
 */
package com.library.elasticmenu.menuactions;

public interface ElasticMenuActions {
    void setParentBackgroundDark();
    void setupBottomBarView();
    void setParentBackgroundLight();
    void restoreParentBackground();
}
