/*
 * Callbacks for the pulling, hidden and shown states, each passed an isCreate flag.
 */
package com.fortysevendeg.swipelistview;

public interface OnStateChangeListener {

    public void onStatePulling(boolean isCreate);

    public void onStateHide(boolean isCreate);

    public void onStateShow(boolean isCreate);
}
