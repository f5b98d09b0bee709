// Stand-in for SuspensionIndexBar (com.mcxtzhang.indexlib): a list item that can carry a sticky group title.
package com.mcxtzhang.indexlib.suspension;

public interface ISuspensionInterface {
    /** Whether this item takes part in the group titles. */
    boolean isShowSuspension();

    /** The group title shown above the first item of a group (and pinned at the top while it scrolls). */
    String getSuspensionTag();
}
