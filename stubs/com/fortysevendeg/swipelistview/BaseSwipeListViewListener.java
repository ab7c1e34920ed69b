/*
 * Stand-in for BaseSwipeListViewListener of the SwipeListView library, which no registry serves:
 * the callbacks SwipeListView fires, each doing nothing until overridden.
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    /** A row was released after a swipe; isSwap tells whether it opens. */
    public void onTouchEnd(int position, boolean isSwap) {
    }

    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }

    public void onListChanged() {
    }

    /** The row's front view follows the finger to x. */
    public void onMove(int position, float x) {
    }

    public void onStartOpen(int position, int action, boolean right) {
    }

    public void onStartClose(int position, boolean right) {
    }

    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }
}
