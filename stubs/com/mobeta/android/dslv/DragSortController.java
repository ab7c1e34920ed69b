/*
 * Stand-in for DragSortController of the drag-sort-listview library (see DragSortListView): the
 * touch listener of a DragSortListView that starts a drag from a row's handle and removes a row
 * flung sideways. Only the members this app calls.
 */
package com.mobeta.android.dslv;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Unlike the library's DragSortController, which also extends SimpleFloatViewManager and so
 * supplies the list with the floating image of a dragged row, this stub only reads gestures
 * through a GestureDetector and hands drags and removals to the list.
 */
public class DragSortController extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /** A row flung sideways is removed; in any other mode a tap on the click-remove view is. */
    public static final int FLING_REMOVE = 1;
    /** The drag init mode where a drag starts with a long press on the handle. */
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView list;
    private final GestureDetector detector;
    private int dragHandleId;
    private int clickRemoveId;
    private boolean removeEnabled;
    private boolean sortEnabled;
    private int dragInitMode;
    private int removeMode;
    private boolean flinging;

    public DragSortController(DragSortListView list) {
        this.list = list;
        detector = new GestureDetector(list.getContext(), this);
    }

    public void setDragHandleId(int dragHandleId) {
        this.dragHandleId = dragHandleId;
    }

    public void setClickRemoveId(int clickRemoveId) {
        this.clickRemoveId = clickRemoveId;
    }

    public void setRemoveEnabled(boolean removeEnabled) {
        this.removeEnabled = removeEnabled;
    }

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    /** ON_LONG_PRESS: a drag starts with a long press on the handle; any other: as soon as the handle is touched. */
    public void setDragInitMode(int dragInitMode) {
        this.dragInitMode = dragInitMode;
    }

    public void setRemoveMode(int removeMode) {
        this.removeMode = removeMode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            flinging = false;
        }
        detector.onTouchEvent(ev);
        // While a row is moved sideways the list does not see the touch, so it clicks nothing.
        return flinging;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (dragInitMode != ON_LONG_PRESS) {
            startDrag(e);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (dragInitMode == ON_LONG_PRESS) {
            startDrag(e);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!flinging && removeEnabled && removeMode == FLING_REMOVE
                && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
            flinging = true;
            MotionEvent cancel = MotionEvent.obtain(e2);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            list.onTouchEvent(cancel);
            cancel.recycle();
        }
        return flinging;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (flinging) {
            list.removeItem(list.pointToPosition((int) e1.getX(), (int) e1.getY()), velocityX > 0);
        }
        return flinging;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (removeEnabled && removeMode != FLING_REMOVE && touches(e, clickRemoveId)) {
            list.removeItem(list.pointToPosition((int) e.getX(), (int) e.getY()), false);
        }
        return false;
    }

    private void startDrag(MotionEvent e) {
        if (sortEnabled && touches(e, dragHandleId)) {
            list.startDrag(list.pointToPosition((int) e.getX(), (int) e.getY()), e.getY());
        }
    }

    /** Whether the touch is on the view of this id in the row under it. */
    private boolean touches(MotionEvent e, int id) {
        int position = list.pointToPosition((int) e.getX(), (int) e.getY());
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        View target = (position == DragSortListView.INVALID_POSITION || row == null) ? null : row.findViewById(id);
        if (target == null) {
            return false;
        }
        Rect rect = new Rect();
        target.getHitRect(rect);
        list.offsetDescendantRectToMyCoords((View) target.getParent(), rect);
        return rect.contains((int) e.getX(), (int) e.getY());
    }
}
