/*
 * Stand-in for SwipeListView of the SwipeListView library, which no registry serves: a ListView
 * whose rows' front view (id "front") follows a swipe to the right and opens when released past
 * half its width, revealing the row behind it. Only the members this app calls.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {

    public static final int SWIPE_MODE_NONE = 0;
    public static final int SWIPE_MODE_RIGHT = 2;

    /** The opened row stays open, its front view moved aside. */
    public static final int SWIPE_ACTION_REVEAL = 0;

    private int swipeMode = SWIPE_MODE_RIGHT;
    // Kept for a left swipe, which no mode here allows.
    private int swipeActionLeft = SWIPE_ACTION_REVEAL;
    private float offsetLeft;
    private int swipeActionRight = SWIPE_ACTION_REVEAL;
    /** How much of an opened front view stays in sight. */
    private float offsetRight;
    private long animationTime;
    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();

    private final int frontId;
    private final int touchSlop;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private View downFront;
    private boolean swiping;
    private int openedPosition = INVALID_POSITION;
    private View openedFront;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontId = getResources().getIdentifier("front", "id", context.getPackageName());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public void setSwipeActionRight(int swipeActionRight) {
        this.swipeActionRight = swipeActionRight;
    }

    /**
     * Stored but read nowhere in this stub, whereas the library uses the left offset for left
     * swipes.
     */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setOffsetRight(float offsetRight) {
        this.offsetRight = offsetRight;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    /** With true, a long press on a row opens it to the right. */
    public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
        setOnItemLongClickListener(!openOnLongPress ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                View front = view.findViewById(frontId);
                if (front == null || swipeMode == SWIPE_MODE_NONE || openedFront != null) {
                    return false;
                }
                listener.onStartOpen(position, swipeActionRight, true);
                slide(position, front, true);
                return true;
            }
        });
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                listener.onListChanged();
            }
        });
    }

    /** Slides the opened row's front view back. */
    public void closeOpenedItems() {
        if (openedFront == null) {
            return;
        }
        final int position = openedPosition;
        View front = openedFront;
        openedFront = null;
        openedPosition = INVALID_POSITION;
        listener.onStartClose(position, true);
        front.animate().translationX(0).setDuration(animationTime).withEndAction(new Runnable() {
            @Override
            public void run() {
                listener.onClosed(position, true);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                downPosition = pointToPosition((int) downX, (int) downY);
                // Rows the adapter disables, and rows without a front view, don't swipe or click.
                View row = (downPosition == INVALID_POSITION || !getAdapter().isEnabled(downPosition)) ? null
                        : getChildAt(downPosition - getFirstVisiblePosition());
                downFront = (row == null) ? null : row.findViewById(frontId);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only SWIPE_MODE_RIGHT lets a row swipe here, and only to the right; in the
                // library, SWIPE_MODE_BOTH also allows right swipes.
                if (!swiping && downFront != null && openedFront == null && swipeMode == SWIPE_MODE_RIGHT
                        && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    // The list stops its own press and scroll handling of this touch.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    listener.onStartOpen(downPosition, swipeActionRight, true);
                }
                if (swiping) {
                    downFront.setTranslationX(Math.max(0, dx));
                    listener.onMove(downPosition, Math.max(0, dx));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    // Here only distance past half the width opens a row; the library also opens
                    // one on a fast enough fling.
                    boolean open = dx > downFront.getWidth() / 2 && swipeActionRight == SWIPE_ACTION_REVEAL;
                    listener.onTouchEnd(downPosition, open);
                    slide(downPosition, downFront, open);
                    return true;
                }
                if (downFront != null && Math.abs(dx) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
                    if (downPosition == openedPosition) {
                        listener.onClickBackView(downPosition);
                    } else {
                        listener.onClickFrontView(downPosition);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    slide(downPosition, downFront, false);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Slides a front view open, then tells the listener, or back closed. */
    private void slide(final int position, final View front, final boolean open) {
        front.animate().translationX(open ? front.getWidth() - offsetRight : 0).setDuration(animationTime)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (open) {
                            openedPosition = position;
                            openedFront = front;
                            listener.onOpened(position, true);
                        }
                    }
                });
    }
}
