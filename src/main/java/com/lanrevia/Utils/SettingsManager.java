/*
 * Supplies one shared set of swipe settings for the phrase lists. getInstance creates the object
 * on its first call and returns that same object afterwards. The getters read fields that keep
 * their initial values, because nothing in the class assigns them again.
 */
package com.lanrevia.Utils;

import com.fortysevendeg.swipelistview.SwipeListView;

/**
 * The swipe settings the phrase lists are set up with.
 */
public class SettingsManager {

	private static SettingsManager instance;

	/**
	 * Both directions use the library's reveal action, with no offset on either side.
	 */
	private int swipeActionLeft = SwipeListView.SWIPE_ACTION_REVEAL;
	private int swipeActionRight = SwipeListView.SWIPE_ACTION_REVEAL;
	private float swipeOffsetLeft = 0;
	private float swipeOffsetRight = 0;
	private long swipeAnimationTime = 200;
	private boolean swipeOpenOnLongPress = false;

	/**
	 * The object is created lazily, on the first call, and is then reused by every caller.
	 */
	public static SettingsManager getInstance() {
		if (instance == null) {
			instance = new SettingsManager();
		}
		return instance;
	}

	public int getSwipeActionLeft() {
		return swipeActionLeft;
	}

	public int getSwipeActionRight() {
		return swipeActionRight;
	}

	public float getSwipeOffsetLeft() {
		return swipeOffsetLeft;
	}

	public float getSwipeOffsetRight() {
		return swipeOffsetRight;
	}

	public long getSwipeAnimationTime() {
		return swipeAnimationTime;
	}

	public boolean isSwipeOpenOnLongPress() {
		return swipeOpenOnLongPress;
	}
}
