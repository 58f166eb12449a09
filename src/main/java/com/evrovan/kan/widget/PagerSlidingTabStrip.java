/*
 * A horizontal LinearLayout whose children are the tabs, each added with width 0 and weight 1 so
 * that the tabs share the width evenly. The selection is kept only as an index: setTabSelected
 * repaints every child's background from it, and adding a tab reapplies the same index. The strip
 * is the click listener of its own tabs, so onClick maps the tapped view back to its index and
 * reports that index together with the one selected before.
 */
package com.evrovan.kan.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.kan.util.log.Logger;

/**
 * The tab strip at the foot of the home screen: one equal-width tab a child, text or icon. A tap
 * selects the tab and tells the listener which tab was tapped and which was selected before.
 */
public class PagerSlidingTabStrip extends LinearLayout implements View.OnClickListener {
    private static final int SELECTED_TAB_COLOR = 0xffbbdefb;
    /**
     * Read when a text tab is created, so set it before addTab; tabs already added keep the old
     * size. TextView.setTextSize(float) reads the value in sp.
     */
    private int textSize = 12;
    private int textColor = 0xff424242;
    private int selectedTab = 0;
    private TabClickListener tabClickListener;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public static void log(String msg) {
        Logger.logInfo("PagerSlidingTabStrip", msg);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setOnTabClickListener(TabClickListener listener) {
        tabClickListener = listener;
    }

    public void addTab(int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(textSize);
        tab.setTextColor(textColor);
        addTab(position, tab);
    }

    public void addIconTab(int position, int drawableId) {
        ImageView tab = new ImageView(getContext());
        tab.setImageResource(drawableId);
        tab.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addTab(position, tab);
    }

    private void addTab(int position, View tab) {
        tab.setOnClickListener(this);
        addView(tab, position, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Selection follows the index, not the view, so inserting a tab at or before the selected
        // position moves the highlight onto another tab.
        setTabSelected(selectedTab);
    }

    public void setTabSelected(int tabIndex) {
        selectedTab = tabIndex;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundColor(i == tabIndex ? SELECTED_TAB_COLOR : Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View tab) {
        // Captured before setTabSelected overwrites selectedTab; tapping the tab that is already
        // selected reports the same index twice.
        int prevTab = selectedTab;
        int tabIndex = indexOfChild(tab);
        setTabSelected(tabIndex);
        if (tabClickListener != null) {
            tabClickListener.onTabClick(tabIndex, prevTab);
        }
    }
}
