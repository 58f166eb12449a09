/*
 * Receives the tapped tab's index and the previously selected one.
 */
package com.evrovan.kan.widget;

public interface TabClickListener {

    void onTabClick(int tabIndex, int prevTab);
}
