/*
 * Base of the Robolectric tests. freshApp clears the DBHelper singleton through reflection,
 * deletes the database file, and resets the static state that would otherwise leak between tests.
 * startMain, open and follow start screens the way the system would, and record each controller in
 * lifecycle so that tests can drive later states. gesture and tap send real touch sequences
 * through the activity's window, and idle moves the paused main looper's clock so that timed and
 * posted work runs.
 */
package com.lanrevia.tie_cn_en_lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanrevia.tie_cn_en_lite.database.DBHelper;
import com.lanrevia.tie_cn_kr_lite.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs each test on a fresh copy of the bundled database, and drives the screens as a user does:
 * from the launcher, with touches in window coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The controller of each screen started, to take it through pause, stop and the rest. */
    static final Map<Activity, ActivityController<?>> lifecycle = new HashMap<>();

    @Before
    public void freshApp() throws Exception {
        // The reflective name has to match DBHelper's static field. The open helper is closed
        // before being cleared, so no handle to the file survives its deletion.
        Field instance = DBHelper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((DBHelper) instance.get(null)).close();
            instance.set(null, null);
        }
        // The name has to match the database file that DBHelper creates, or the old data would
        // carry over into the next test.
        RuntimeEnvironment.getApplication().deleteDatabase("tie_db_kor_chi.sqlite");
        PhraseActivity.isSwipping = false;
        // The map is static, so without this it would keep activities of earlier tests alive.
        lifecycle.clear();
        // The host plays any sound for one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    public static MainActivity startMain() {
        // The launcher intent is used so that MainActivity gets exactly what a start from the home
        // screen gives it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return started(Robolectric.buildActivity(MainActivity.class, launch));
    }

    /** Opens the phrases of Greetings / Hello and Goodbye, as the user does from the start. */
    static PhraseActivity openPhrases() throws Exception {
        return open(open(startMain(), R.id.cat_gridview, 0), R.id.sub_cat_list, 0);
    }

    /** Clicks the item at position of the screen's list or grid, and starts what that opens. */
    static <T extends Activity> T open(Activity screen, int listId, int position) throws Exception {
        android.widget.AbsListView list = (android.widget.AbsListView) screen.findViewById(listId);
        // getChildAt counts visible rows only, so position matches the child index only while the
        // list is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, 0);
        return follow(screen);
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        // Taking the next started intent consumes it, so each follow needs its own startActivity.
        // When nothing was started, the intent is null and this throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) started(Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
    }

    private static <T extends Activity> T started(ActivityController<T> controller) {
        // setup takes the screen through create, start and resume and makes it visible. The window
        // focus is then given as a real window would have it.
        lifecycle.put(controller.get(), controller.setup().windowFocusChanged(true));
        return controller.get();
    }

    static void idle(long millis) {
        // In paused looper mode this advances the clock by millis and runs every task due by then,
        // which is what makes the gesture timings hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A finger put on the middle of view, rested there holdMillis, moved through the waypoints
     * (dx, dy pairs from the start, each reached in 5 moves 10 ms apart, the screen drawn between)
     * and lifted.
     */
    static void gesture(Activity activity, View view, long holdMillis, float... waypoints) {
        idle(20); // the screen is drawn before the finger lands
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Every event of one gesture carries the same down time, as Android expects for a single
        // touch sequence.
        long down = SystemClock.uptimeMillis();
        send(activity, down, down, MotionEvent.ACTION_DOWN, x, y);
        // A hold long enough turns the touch into a long press. The drag test uses 600 ms for
        // that.
        idle(holdMillis);
        float dx = 0, dy = 0;
        for (int w = 0; w < waypoints.length; w += 2) {
            for (int i = 1; i <= 5; i++) {
                idle(10);
                // Each step moves i fifths of the way from the last waypoint. For the pair 0, 250:
                // y + 50, y + 100 and so on up to y + 250, with the whole gesture taking 20 + hold
                // + 50 + 10 ms.
                send(activity, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx + (waypoints[w] - dx) * i / 5,
                        y + dy + (waypoints[w + 1] - dy) * i / 5);
            }
            dx = waypoints[w];
            dy = waypoints[w + 1];
        }
        idle(10);
        send(activity, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy);
        // Runs what the lift posted, such as a view's click, so callers can check the result at
        // once.
        idle(0);
    }

    static void tap(Activity activity, View view) {
        gesture(activity, view, 0);
    }

    /** Lets the main looper run until the condition holds, for work done on another thread. */
    static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Gives up silently after 500 tries, about five seconds, so callers assert the condition
        // afterwards.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    private static void send(Activity activity, long down, long time, int action, float x, float y) {
        // The event goes to the activity in window coordinates, so the window delivers it to the
        // view under that point, as a real touch would reach it. It is recycled once dispatch
        // returns.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }
}
