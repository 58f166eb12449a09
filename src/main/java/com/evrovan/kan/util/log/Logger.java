/*
 * Writes info logs only for tags in a fixed whitelist, compared without regard to case.
 */
package com.evrovan.kan.util.log;

import android.util.Log;

import java.util.HashSet;

public class Logger {
    private static String logTag = "SogouVideo";
    private static final HashSet<String> allowedTags = new HashSet<String>();

    static {
        // Entries are stored lowercased and lookups lowercase the tag, so "WebLog", "weblog" and
        // "WEBLOG" all match. A null tag is never allowed.
        allowedTags.add("tag".toLowerCase());
        allowedTags.add(logTag.toLowerCase());
        allowedTags.add("WebLog".toLowerCase());
        allowedTags.add("PagerSlidingTabStrip".toLowerCase());
        allowedTags.add("NetChangeReceiver".toLowerCase());
    }

    public static final boolean isAllowedTag(String tag) {
        if (tag == null)
            return false;
        return allowedTags.contains(tag.toLowerCase());
    }

    private static final boolean isTagAllowed(String tag) {
        return isAllowedTag(tag);
    }

    /**
     * The logTag parameter hides the static field, so the caller's tag is the one that is both
     * checked and logged.
     */
    public static void logInfo(String logTag, String message) {
        if (isTagAllowed(logTag))
            Log.i(logTag, message);
    }
}
