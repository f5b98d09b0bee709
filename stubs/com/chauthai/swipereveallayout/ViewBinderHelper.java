// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout.ViewBinderHelper): keeps each row's
// open/closed state by the id the adapter binds it with, so a recycled SwipeRevealLayout shows its own
// row's state; with setOpenOnlyOne(true) opening (or starting to drag) one row closes every other row.
package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {
    private static final String BUNDLE_OPEN_IDS = "ViewBinderHelper_open_ids";

    private final Set<String> openIds = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, SwipeRevealLayout> layoutById = Collections.synchronizedMap(new HashMap<String, SwipeRevealLayout>());
    private final Set<String> lockedIds = Collections.synchronizedSet(new HashSet<String>());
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
        swipeLayout.setLockDrag(lockedIds.contains(id));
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

    public void openLayout(String id) {
        SwipeRevealLayout layout = layoutById.get(id);
        if (layout != null) layout.open(true);
        else {
            if (openOnlyOne) openIds.clear();
            openIds.add(id);
        }
    }

    public void closeLayout(String id) {
        SwipeRevealLayout layout = layoutById.get(id);
        if (layout != null) layout.close(true);
        else openIds.remove(id);
    }

    public void lockSwipe(String... ids) {
        setLock(true, ids);
    }

    public void unlockSwipe(String... ids) {
        setLock(false, ids);
    }

    private void setLock(boolean lock, String... ids) {
        for (String id : ids) {
            if (lock) lockedIds.add(id);
            else lockedIds.remove(id);
            SwipeRevealLayout layout = layoutById.get(id);
            if (layout != null) layout.setLockDrag(lock);
        }
    }

    public void saveStates(Bundle outState) {
        if (outState == null) return;
        outState.putStringArrayList(BUNDLE_OPEN_IDS, new ArrayList<>(openIds));
    }

    public void restoreStates(Bundle inState) {
        if (inState == null) return;
        ArrayList<String> ids = inState.getStringArrayList(BUNDLE_OPEN_IDS);
        if (ids != null) {
            openIds.clear();
            openIds.addAll(ids);
        }
    }
}
