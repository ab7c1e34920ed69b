/*
 * A vertical layout that puts a header container above a DragSortListView and turns a downward
 * drag at the list's top into a growing header. dispatchTouchEvent drives it: a press hides the
 * header and starts a one-second timer for the long-press state, a move at the top of the list
 * grows the header through applyHeaderHeight and updateRefreshView, and a release shows the header
 * if it was pulled past the header view's height. Each state change goes through changeState,
 * which sets the header height for the hide and show states and tells the listener. setHeader must
 * run before a pull is released, since the release reads the header view's height.
 */
package com.lanrevia.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mobeta.android.dslv.DragSortListView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Custom layout
 */

public class PullCreateContainerView extends LinearLayout {
    public static final int STATE_HIDE = 0;
    public static final int STATE_PULL = 1;
    /**
     * Entered once a pull passes the full header height; a cancel in this state keeps the header.
     */
    public static final int STATE_DRAG_DOWN = 2;
    public static final int STATE_SHOW = 3;
    public static final int STATE_LONG_PRESS = 4;
    /**
     * Each view's own header height, in pixels; init sets it to 1.
     */
    private int currentHeaderHeight = 60; // Header default //
    private int currentState; // store the state
    /**
     * Y of the last press; every pull height is measured from it.
     */
    private int mLastMotionY;
    private Timer timer;
    /**
     * Full header height: 60 scaled by screen density in init, so density 2 gives 120 pixels.
     */
    private int HEADER_VIEW_HEIGHT = 60;
    /**
     * False while a pull owns the gesture; true while events go on to the children.
     */
    private boolean isScrolling = true;
    private View mHeaderView; // Header be settle
    private LinearLayout mHeaderContainer; // Header layout
    private DragSortListView mListView; // ListView be settle
    private OnChangeStateListener mOnChangeStateListener;
    /**
     * Y of the last event seen; each dispatch compares it with the previous one to find direction.
     */
    private float eventY;
    /**
     * Seconds ticked since the press; a pull sets it to -1000 so the long press does not come.
     */
    private int time = 0;

    public PullCreateContainerView(Context context) {
        super(context);
        init(context);
    }

    public PullCreateContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullCreateContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public int getCurrentHeaderHeight() {
        return currentHeaderHeight;
    }

    private void init(Context context) {
        currentState = STATE_HIDE;
        final float density = context.getResources().getDisplayMetrics().density;
        HEADER_VIEW_HEIGHT = (int) (HEADER_VIEW_HEIGHT * density);
        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setOrientation(VERTICAL);
        mHeaderContainer = new LinearLayout(context);
        addView(mHeaderContainer);
        // Starts collapsed; the change from 60 to 1 makes setHeaderHeight apply the 1×1 params.
        setHeaderHeight(1);
        // Default list, replaced by any later setListView call.
        final DragSortListView list = new DragSortListView(context, null);
        setListView(list);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On the first event lastY is still 0.
        float lastY = eventY;
        eventY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Utils.Log("START ACTION DOWN");
                // Every press resets the header and restarts the timer. It ticks at once and then
                // every second, so the second tick (about one second in) enters STATE_LONG_PRESS
                // unless a pull has set time negative. Each tick runs on the UI thread.
                changeState(STATE_HIDE);
                if (timer != null) {
                    timer.cancel();
                    time = 0;
                }
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (currentState != STATE_LONG_PRESS && time > 0) {
                                    changeState(STATE_LONG_PRESS);
                                }
                                time++;
                            }
                        });
                    }
                }, 0, 1000);
                mLastMotionY = (int) event.getY();
                isScrolling = true;
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_MOVE:
                int PADDING_VAL = 4;
                // The list counts as at its top only when the first row is shown and its top sits
                // exactly 4 dp down, or it has no rows.
                int topGap = Math.round(Utils.dipToPixels(GlobalVar.getApplicationContext(), PADDING_VAL));
                if (mListView.getFirstVisiblePosition() == 0
                        && (mListView.getChildCount() == 0 || mListView.getChildAt(0).getTop() == topGap)) {
                    // A move of more than 5 pixels down since the last event, or a pull already
                    // under way, keeps growing the header.
                    if (eventY - lastY > 5 || currentState == STATE_PULL || currentState == STATE_DRAG_DOWN) {
                        if (currentState != STATE_LONG_PRESS) {
                            time = -1000;
                            isScrolling = false;
                            applyHeaderHeight(event);
                            Utils.Log("ACTION_MOVE : DOWN");
                            // Consumed so the list does not scroll while the header grows.
                            return true;
                        }
                    } else {
                        isScrolling = true;
                        Utils.Log("ACTION_MOVE : UP");
                        return super.dispatchTouchEvent(event);
                    }
                } else {
                    if (isScrolling) {
                        if (lastY - eventY > 10) {
                            Utils.Log("ACTION_MOVE : 22");
                            return super.dispatchTouchEvent(event);
                        }
                        Utils.Log("ACTION_MOVE : 33");
                        return super.dispatchTouchEvent(event);
                    }
                    Utils.Log("ACTION_MOVE : 44");
                    return super.dispatchTouchEvent(event);
                }

            case MotionEvent.ACTION_UP:
                if (timer != null) timer.cancel();
                // Releasing a pull taller than the header view shows the header; a shorter pull
                // shuts it again.
                if (!isScrolling && currentHeaderHeight > mHeaderView.getHeight()) {
                    show();
                    changeState(STATE_HIDE);
                    Utils.Log("ACTION_UP and show search");
                } else if (!isScrolling) {
                    changeState(STATE_HIDE);
                }
                return super.dispatchTouchEvent(event);

            case MotionEvent.ACTION_CANCEL: {
                if (timer != null) timer.cancel();
                // A cancel mid-drag leaves the header as it is.
                if (currentState == STATE_DRAG_DOWN) {
                    // do nothing
                    Utils.Log("ACTION_CANCEL & STATE_DRAG_DOWN");
                } else {
                    Utils.Log("ACTION_CANCEL : changeState HIDE");
                    changeState(STATE_HIDE);
                }
                // While a pull owns the gesture, the cancel is consumed rather than passed on.
                return isScrolling ? super.dispatchTouchEvent(event) : true;
            }
            default: {
                return super.dispatchTouchEvent(event);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks posting to a view that has left the window.
        if (timer != null) timer.cancel();
    }

    /**
     * Each sample is measured from the press point, and each call replaces the height, so the
     * current position, applied last, wins.
     */
    private void applyHeaderHeight(MotionEvent ev) {
        // Batched samples are replayed oldest first before the current position.
        final int historySize = ev.getHistorySize();
        if (historySize > 0) {
            for (int h = 0; h < historySize; h++) {
                int historicalY = (int) ev.getHistoricalY(h);
                updateRefreshView(historicalY - mLastMotionY);
            }
            updateRefreshView((int) ev.getY() - mLastMotionY);
        } else {
            int historicalY = (int) ev.getY();
            updateRefreshView(historicalY - mLastMotionY);
        }
    }

    /**
     * The band is chosen by the height before the update. With a 120 pixel header: below 30 the
     * header follows the finger, from 30 to 119 it follows and enters STATE_PULL, and from 120 on
     * it resists, so a 240 pixel pull gives 120 + 120*120/240 = 180. A finger at or above the
     * press point changes nothing.
     */
    private void updateRefreshView(int height) {
        if (height > 0) {
            if (HEADER_VIEW_HEIGHT / 4 <= currentHeaderHeight && currentHeaderHeight < HEADER_VIEW_HEIGHT) {
                setHeaderHeight(height);
                changeState(STATE_PULL);
            } else if (currentHeaderHeight >= HEADER_VIEW_HEIGHT) {
                setHeaderHeight(
                        height > HEADER_VIEW_HEIGHT ? (int) (HEADER_VIEW_HEIGHT + (height - HEADER_VIEW_HEIGHT)
                                * HEADER_VIEW_HEIGHT * 1.0f / height) : height);
                changeState(STATE_DRAG_DOWN);
            } else {
                setHeaderHeight(height);
            }
        }
    }

    /**
     * Nothing is relaid when the height is unchanged; height 1 uses a 1×1 box instead of full
     * width.
     */
    private void setHeaderHeight(int height) {
        if (currentHeaderHeight != height) {
            if (height == 1) {
                // For calculate change
                mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
            } else {
                mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        height));
            }
            currentHeaderHeight = height;
        }
    }

    /**
     * Only hide and show change the height; other states are just recorded. The listener hears
     * every call, even a repeat of the same state.
     */
    private void changeState(int state) {
        switch (state) {
            case STATE_HIDE: {
                setHeaderHeight(1);
                break;
            }
            case STATE_SHOW: {
                setHeaderHeight(HEADER_VIEW_HEIGHT);
                break;
            }
        }

        currentState = state;
        notifyStateChanged();
    }

    /**
     * Set the ListView
     */
    public void setListView(DragSortListView list) {
        if (null != mListView) {
            removeView(mListView);
        }
        mListView = list;
        // The new list is detached from any former parent before being added; any exception is
        // only printed.
        try {
            if (mListView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mListView.getParent();
                parent.removeView(mListView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Added after the header container, so the list sits below it.
        addView(mListView);
    }

    /**
     * Returns the ListView.
     *
     * @return The ListView currently used for mListView.
     */
    public DragSortListView getListView() {
        return mListView;
    }

    /**
     * Set the header
     */
    public void setHeader(View header) {
        if (null != mHeaderView) {
            mHeaderContainer.removeView(mHeaderView);
        }

        // A null header is rejected only after the old one has been removed.
        if (null == header) {
            throw new RuntimeException("Please supply a non-null header container.");
        }
        // Index 0 puts the header first in its container.
        mHeaderContainer.addView(header, 0);
        mHeaderView = header;
    }

    /**
     * Show the header
     */
    public void show() {
        changeState(STATE_SHOW);
    }

    /**
     * Set the state hide
     */
    public void setStateHide() {
        changeState(STATE_HIDE);
    }

    private void notifyStateChanged() {
        if (null != mOnChangeStateListener) {
            // Passes this view and the new state.
            mOnChangeStateListener.onChangeState(this, currentState);
        }
    }

    public void setOnChangeStateListener(OnChangeStateListener listener) {
        mOnChangeStateListener = listener;
    }

    public static interface OnChangeStateListener {

        public void onChangeState(PullCreateContainerView container, int state);
    }
}
