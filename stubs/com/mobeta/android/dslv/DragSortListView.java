/*
 * Stand-in for DragSortListView of the drag-sort-listview library, whose published RemoveListener
 * has no direction: a ListView whose rows can be lifted and dropped elsewhere (DropListener.drop)
 * or flung away (RemoveListener.remove, with the side). Its DragSortController decides when a drag
 * or a removal starts. Only the members this app calls.
 */
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        public void drop(int from, int to);
    }

    public interface RemoveListener {
        public void remove(int which, boolean isRight);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private DragSortController floatViewManager;
    private boolean dragEnabled;
    private View floatView;
    private int dragFrom;
    private float dragStartY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    /** The controller that lifts rows; without one no row is dragged. */
    public void setFloatViewManager(DragSortController manager) {
        // The library takes any FloatViewManager here; this stub accepts only a
        // DragSortController.
        this.floatViewManager = manager;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    /**
     * Lifts the row at position: it follows the finger from y until the touch ends, and is dropped
     * on the row under the finger.
     */
    boolean startDrag(int position, float y) {
        if (!dragEnabled || floatViewManager == null || dropListener == null) {
            return false;
        }
        floatView = getChildAt(position - getFirstVisiblePosition());
        dragFrom = position;
        dragStartY = y;
        return floatView != null;
    }

    void removeItem(int which, boolean isRight) {
        if (removeListener != null) {
            removeListener.remove(which, isRight);
        }
    }

    /** Moves the checked state of the row at from to to, shifting the rows between. */
    public void moveCheckState(int from, int to) {
        boolean checked = isItemChecked(from);
        int step = (from < to) ? 1 : -1;
        for (int i = from; i != to; i += step) {
            setItemChecked(i, isItemChecked(i + step));
        }
        setItemChecked(to, checked);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (floatView == null) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        // The library draws a floating image of the row, shifts the other rows to open a gap and
        // scrolls near the edges; this stub only moves the row itself and leaves the rest in place
        // until the drop.
        floatView.setTranslationY(ev.getY() - dragStartY);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            floatView.setTranslationY(0);
            floatView = null;
            int to = dragFrom;
            for (int i = 0; i < getChildCount(); i++) {
                if (ev.getY() >= getChildAt(i).getTop()) {
                    to = getFirstVisiblePosition() + i;
                }
            }
            // The list's own press handling of this touch ends without a click.
            ev.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(ev);
            if (action == MotionEvent.ACTION_UP) {
                dropListener.drop(dragFrom, to);
            }
        }
        return true;
    }
}
