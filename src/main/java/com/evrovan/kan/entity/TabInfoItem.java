/*
 * Describes one home tab: tabType decides how link is used, and name and iconResource are what the
 * strip can show.
 */
package com.evrovan.kan.entity;

/**
 * One tab of the home tab strip. Type 1 loads link in the web view; type 2 starts the activity
 * whose class name is link.
 */
public class TabInfoItem {
    private String link;
    private int tabType;
    private String name;
    /**
     * A drawable resource id of the kind PagerSlidingTabStrip.addIconTab takes; it is zero until
     * set.
     */
    private int iconResource;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getTabType() {
        return tabType;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }
}
