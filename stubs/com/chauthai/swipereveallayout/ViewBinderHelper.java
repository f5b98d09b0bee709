// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout.ViewBinderHelper): keeps each row's
// open/closed state by the id the adapter binds it with, so a recycled SwipeRevealLayout shows its own
// row's state; with setOpenOnlyOne(true) opening (or starting to drag) one row closes every other row.
package com.chauthai.swipereveallayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private final Set<String> openIds = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, SwipeRevealLayout> layoutById = Collections.synchronizedMap(new HashMap<String, SwipeRevealLayout>());
    private volatile boolean openOnlyOne = false;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void bind(final SwipeRevealLayout swipeLayout, final String id) {
        if (swipeLayout == null) return;
        // A recycled layout may still be registered under the id of the row it showed before.
        synchronized (layoutById) {
            List<String> stale = new ArrayList<>();
            for (Map.Entry<String, SwipeRevealLayout> e : layoutById.entrySet()) {
                if (e.getValue() == swipeLayout && !e.getKey().equals(id)) stale.add(e.getKey());
            }
            for (String key : stale) layoutById.remove(key);
            layoutById.put(id, swipeLayout);
        }
        swipeLayout.setDragStateChangeListener(null);
        if (openIds.contains(id)) {
            swipeLayout.open(false);
        } else {
            swipeLayout.close(false);
        }
        swipeLayout.setDragStateChangeListener(new SwipeRevealLayout.DragStateChangeListener() {
            @Override
            public void onDragStateChanged(SwipeRevealLayout view, boolean opened) {
                if (opened) {
                    openIds.add(id);
                    if (openOnlyOne) closeOthers(id);
                } else {
                    openIds.remove(id);
                }
            }

            @Override
            public void onDragStarted(SwipeRevealLayout view) {
                if (openOnlyOne) closeOthers(id);
            }
        });
    }

    private void closeOthers(String id) {
        List<SwipeRevealLayout> toClose = new ArrayList<>();
        synchronized (layoutById) {
            for (Map.Entry<String, SwipeRevealLayout> e : layoutById.entrySet()) {
                if (!e.getKey().equals(id) && e.getValue().isOpened()) toClose.add(e.getValue());
            }
        }
        synchronized (openIds) {
            openIds.clear();
            openIds.add(id);
        }
        for (SwipeRevealLayout layout : toClose) layout.close(true);
    }
}
