/*
 * Hosts a collapsible header above one scrolling child (grid, list or swipe list) and lets the
 * user pull the header open by dragging down while that child is at its top. For each move,
 * dispatchTouchEvent decides whether the child gets the event or the header grows. When the header
 * grows, the pull distance goes through applyHeaderHeight and updateRefreshView to
 * setHeaderHeight. On release the header either snaps fully open or collapses to 1 px through
 * changeState, which reports each state to the optional listener. The static
 * PhraseActivity.isSwipping flag blocks pulling while it is set and is cleared on each ACTION_UP,
 * and setHeader must have been called before a gesture ends because ACTION_UP reads the header
 * view's height.
 */
package com.lanrevia.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.lanrevia.tie_cn_en_lite.PhraseActivity;

public class PullSearch extends LinearLayout {

    /**
     * Each view's own header height, which getCurrentHeaderHeight reads. A value of 1 marks the
     * hidden header.
     */
    private int currentHeaderHeight = 60;

    /**
     * States passed to the listener; changeState resizes the header only for STATE_SHOW and
     * STATE_HIDE, while STATE_PULL and STATE_DRAG_DOWN are only recorded during a drag.
     */
    public static final int STATE_HIDE = 0;
    public static final int STATE_PULL = 1;
    public static final int STATE_DRAG_DOWN = 2;
    public static final int STATE_SHOW = 3;
    /**
     * Last state given to changeState; STATE_PULL or STATE_DRAG_DOWN keeps a pull going even when
     * a move goes up or barely moves.
     */
    private int currentState;

    /**
     * Values for the two-argument constructor, which creates a grid or list child itself; a swipe
     * list is attached with setSwipeListView instead.
     */
    public static final int CHILD_TYPE_GRID = 0;
    public static final int CHILD_TYPE_LIST = 1;
    public static final int CHILD_TYPE_SWIPE = 2;

    private OnChangeStateListener mOnChangeStateListener;

    private LinearLayout mHeaderContainer;
    /**
     * View given to setHeader and placed inside mHeaderContainer; ACTION_UP compares the container
     * height with this view's measured height.
     */
    private View mHeaderView;
    private GridView mGridView;
    private ListView mListView;
    private SwipeListView swipeListView;

    /**
     * Full header height: 52 here, multiplied by screen density once in init so it is in pixels
     * afterwards, e.g. 104 at density 2.0.
     */
    private int HEADER_VIEW_HEIGHT = 52;
    /**
     * Y of the last ACTION_DOWN; each pull distance is measured from here, not from the previous
     * event.
     */
    private int mLastMotionY;

    /**
     * True while the child should get the gesture; a pull sets it false, which keeps the child
     * from getting moves and the release, and lets ACTION_UP open the header.
     */
    private boolean isScrolling = true;
    private float eventY;

    /**
     * Builds the container and also creates its scrolling child from cType.
     */
    public PullSearch(Context context, int cType) {
        super(context);

        init(context, cType);
    }

    public PullSearch(Context context) {
        super(context);

        init(context);
    }

    /**
     * Used for layout inflation; the scrolling child is attached later through one of the setters.
     */
    public PullSearch(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public PullSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public int getCurrentHeaderHeight() {
        return currentHeaderHeight;
    }

    /**
     * Runs once per instance, so the density multiplication is applied once. The header container
     * is added first, so any child added later lies below it.
     */
    private void init(Context context) {
        currentState = STATE_HIDE;
        float densityFactor = context.getResources().getDisplayMetrics().density;
        HEADER_VIEW_HEIGHT = (int) (HEADER_VIEW_HEIGHT * densityFactor);

        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);

        setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new LinearLayout(context);
        addView(mHeaderContainer);
        // Starts collapsed; setHeaderHeight turns 1 into 1x1 layout params.
        setHeaderHeight(1);
    }

    /**
     * Same setup as init(Context), then adds a new grid or list below the header.
     */
    private void init(Context context, int cType) {
        currentState = STATE_HIDE;
        float densityFactor = context.getResources().getDisplayMetrics().density;
        HEADER_VIEW_HEIGHT = (int) (HEADER_VIEW_HEIGHT * densityFactor);

        setVerticalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);

        setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new LinearLayout(context);
        addView(mHeaderContainer);
        setHeaderHeight(1);

        // A cType other than CHILD_TYPE_GRID or CHILD_TYPE_LIST leaves the container with only its
        // header.
        switch (cType) {
            case CHILD_TYPE_GRID:
                GridView grid = new GridView(context);
                setGridView(grid);
                break;

            case CHILD_TYPE_LIST:
                ListView list = new ListView(context);
                setListView(list);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Holds the Y of the previous event, so eventY - lastY is how far the finger moved since
        // the last event.
        float lastY = this.eventY;
        boolean dispatch = true;
        this.eventY = event.getY();
        switch (event.getAction()) {
            // The down event always reaches the child so it can start a press or scroll; its Y
            // becomes the pull origin.
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = (int) event.getY();
                isScrolling = true;

                dispatch = super.dispatchTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:

                // 4 dp in pixels; the grid and swipe-list checks treat a first child whose top is
                // at exactly this offset as scrolled to the top, while the list check uses 0.
                int PADDING_VAL = 4;
                int dimenPadding = Math.round(Utils.dipToPixels(GlobalVar
                        .getApplicationContext(), PADDING_VAL));

                /* check for gridView scroll */

                if (mGridView != null && mGridView.getFirstVisiblePosition() == 0
                        && (mGridView.getChildCount() == 0 || mGridView.getChildAt(0)
                        .getTop() == dimenPadding) &&  !PhraseActivity.isSwipping) {

                    // A downward step of more than 5 px, e.g. lastY 200 to eventY 207, starts a
                    // pull, and a pull already under way continues in any direction; the event is
                    // then consumed here and not passed to the grid.
                    if ((eventY - lastY) > 5/* finger moves down */ || currentState == STATE_PULL
                            || currentState == STATE_DRAG_DOWN/* state pull *//* state dragdown */) {
                        isScrolling = false;

                        applyHeaderHeight(event);

                        // stop grid view
                        break;
                    }

                    // At the top but moving up, or by 5 px or less, with no pull under way: the
                    // grid scrolls normally.
                    isScrolling = true;

                    dispatch = super.dispatchTouchEvent(event);
                    break;
                }

                /* check for listView scroll */

                if (mListView != null
                        && mListView.getFirstVisiblePosition() == 0
                        && (mListView.getChildCount() == 0 || mListView.getChildAt(0)
                        .getTop() == 0) &&  !PhraseActivity.isSwipping) {

                    if ((eventY - lastY) > 5/* finger moves down */
                            || currentState == STATE_PULL
                            || currentState == STATE_DRAG_DOWN/* state pull */ /* state dragdown */) {
                        isScrolling = false;

                        applyHeaderHeight(event);

                        // stop list view
                        break;
                    }

                    isScrolling = true;

                    dispatch = super.dispatchTouchEvent(event);
                    break;
                }


                /* check for swipeListView scroll */

                if (swipeListView != null
                        && swipeListView.getFirstVisiblePosition() == 0
                        && (swipeListView.getChildCount() == 0 || swipeListView.getChildAt(0)
                        .getTop() == dimenPadding) &&  !PhraseActivity.isSwipping) {

                    if ((eventY - lastY) > 5/* finger moves down */
                            || currentState == STATE_PULL
                            || currentState == STATE_DRAG_DOWN/* state pull */ /* state dragdown */) {
                        isScrolling = false;

                        applyHeaderHeight(event);
                        // stop swipe list view
                        break;
                    }

                    isScrolling = true;

                    dispatch = super.dispatchTouchEvent(event);
                    break;
                }

                // Reached when no child passed its top check; while scrolling, an upward step of
                // more than 5 px collapses the header.
                if (isScrolling) {
                    if ((lastY - eventY) > 5) {
                        Utils.Log("ACTION_MOVE STATE HIDE");
                        changeState(STATE_HIDE);
                    }

                    dispatch = super.dispatchTouchEvent(event);
                    break;
                }
                // Here isScrolling is false: a pull had begun but the child no longer passes its
                // top check, and the move still goes to the child.
                Utils.Log("ACTION_MOVE 44");
                dispatch = super.dispatchTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:
                Utils.Log(currentHeaderHeight + ">" + mHeaderView.getHeight());
                // Opens fully only after a pull that left the container taller than the header
                // view, e.g. 90 px against an 80 px header; any other release collapses it.
                if (!isScrolling && currentHeaderHeight > mHeaderView.getHeight()) {
                    //setState to SHOW full header
                    setStateShow();
                    Utils.Log("action up and show search");
                } else {
                    //setState to hide header
                    changeState(STATE_HIDE);
                }

                // Clears the shared swipe flag so the next gesture may pull again.
                if(PhraseActivity.isSwipping) PhraseActivity.isSwipping = false;

            // ACTION_UP has no break and runs on into this case. Up and cancel events reach the
            // child only while scrolling; after a pull the child, which had the press, gets a
            // cancel.
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) {
                    dispatch = super.dispatchTouchEvent(event);
                } else {
                    // A copy of the event with its action changed to cancel lets the child drop
                    // its press state; only the copy is recycled.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                break;

            default:
                dispatch = super.dispatchTouchEvent(event);
                break;
        }
        return dispatch;
    }

    private void applyHeaderHeight(MotionEvent event) {
        // Move events can batch several samples. Each historical sample updates the header in
        // order, and the current Y comes last.
        int historySize = event.getHistorySize();
        int y;
        if (historySize > 0) {
            for (int i = 0; i < historySize; i++) {
                y = (int) event.getHistoricalY(i);
                // The distance is measured from the down point, so a sample at 160 after a down at
                // 100 asks for a 60 px header.
                updateRefreshView(y - mLastMotionY);
            }
            updateRefreshView((int) event.getY() - mLastMotionY);
        } else {
            y = (int) event.getY();
            updateRefreshView(y - mLastMotionY);
        }

    }

    /**
     * A zero or negative distance, with the finger at or above the down point, leaves the header
     * as it is. The branch is chosen by the height before this sample, so the state trails the
     * size by one sample.
     */
    private void updateRefreshView(int headerHeight) {
        if (headerHeight > 0) {
            if (HEADER_VIEW_HEIGHT / 4 <= currentHeaderHeight && currentHeaderHeight < HEADER_VIEW_HEIGHT) { // header shown at least a quarter but not fully: pull state
                setHeaderHeight(headerHeight);
                changeState(STATE_PULL);

            } else if (currentHeaderHeight >= HEADER_VIEW_HEIGHT) {
                // Once the header is at full height, extra distance is damped as full + (d - full)
                // * full / d, e.g. full 104 and d 208 give 104 + 52 = 156, so it stays below twice
                // full; a d at or under full is applied as is, still with STATE_DRAG_DOWN.
                setHeaderHeight(headerHeight > HEADER_VIEW_HEIGHT ? (int) (HEADER_VIEW_HEIGHT + (float) (headerHeight - HEADER_VIEW_HEIGHT)
                        * HEADER_VIEW_HEIGHT / headerHeight)
                        : headerHeight);
                changeState(STATE_DRAG_DOWN);

            } else {
                // below a quarter of the full height: only resize
                setHeaderHeight(headerHeight);
            }
        }
    }

    /**
     * 1 becomes 1x1 params, width included; any other value gets full width and exactly that
     * height, with no bound, and is recorded as currentHeaderHeight.
     */
    private void setHeaderHeight(int height) {
        if (height == 1) {
            mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        } else {
            mHeaderContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height));
        }
        currentHeaderHeight = height;
    }

    /**
     * STATE_SHOW sets full height and STATE_HIDE collapses the header, while other states leave
     * the size alone. The listener is called on every call, even when the state has not changed,
     * so it fires repeatedly during a pull.
     */
    private void changeState(int state) {
        switch (state) {
            case STATE_SHOW:
                setHeaderHeight(HEADER_VIEW_HEIGHT);
                break;
            case STATE_HIDE:
                setHeaderHeight(1);
                break;
        }

        currentState = state;
        notifyStateChanged();
    }

    /**
     * Removes any previous grid, detaches the new one from its current parent, then appends it
     * below the header to fill the remaining space; a grid inflated inside this container is
     * removed and added again at the end.
     */
    public void setGridView(GridView gridView) {
        if (mGridView != null) {
            removeView(mGridView);
        }

        mGridView = gridView;
        try {
            // A view that still has a parent cannot be added to another, because addView would
            // throw IllegalStateException; any exception while detaching is printed and ignored.
            if (mGridView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mGridView.getParent();
                parent.removeView(mGridView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGridView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(mGridView);
    }

    /**
     * Same steps as setGridView for a ListView; a grid set earlier stays, and dispatchTouchEvent
     * checks the grid first.
     */
    public void setListView(ListView list) {
        if (mListView != null) {
            removeView(mListView);
        }

        mListView = list;
        try {
            if (mListView.getParent() != null) {
                ViewGroup parent = (ViewGroup) mListView.getParent();
                parent.removeView(mListView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(mListView);
    }

    /**
     * Same steps for a SwipeListView, which dispatchTouchEvent checks last.
     */
    public void setSwipeListView(SwipeListView sList) {
        if (swipeListView != null) {
            removeView(swipeListView);
        }

        swipeListView = sList;
        try {
            if (swipeListView.getParent() != null) {
                ViewGroup parent = (ViewGroup) swipeListView.getParent();
                parent.removeView(swipeListView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        swipeListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        addView(swipeListView);
    }

    public GridView getGridView() {
        return mGridView;
    }

    public ListView getListView() {
        return mListView;
    }

    public SwipeListView getSwipeListView() {
        return swipeListView;
    }

    /**
     * The previous header is removed before the null check, so passing null leaves no header and
     * then throws; the new view goes at index 0 of the header container.
     */
    public void setHeader(View header) {
        if (mHeaderView != null) {
            mHeaderContainer.removeView(mHeaderView);
        }
        if (header == null) {
            throw new RuntimeException("Please supply a non-null header container.");
        }
        mHeaderContainer.addView(header, 0);
        mHeaderView = header;
    }

    /**
     * Opens the header fully and notifies the listener.
     */
    public void setStateShow() {
        changeState(STATE_SHOW);
    }

    /**
     * Collapses the header to 1 px and notifies the listener.
     */
    public void setStateHide() {
        changeState(STATE_HIDE);
    }

    /**
     * Called with the container and the new state constant after every changeState.
     */
    public static interface OnChangeStateListener {
        public void onChangeState(PullSearch container, int state);
    }

    private void notifyStateChanged() {
        if (mOnChangeStateListener != null) {
            mOnChangeStateListener.onChangeState(this, currentState);
        }
    }

    /**
     * Holds a single listener; a new one replaces the old one, and null stops notifications.
     */
    public void setOnChangeStateListener(OnChangeStateListener listener) {
        mOnChangeStateListener = listener;
    }
}
