/*
 * Drives the phrase screens under Robolectric: tapping rows to play and stop sounds, pulling lists
 * down to reach search, searching, and swiping a row right to file it into favorite groups. Each
 * test reaches its screen through helpers inherited from AppTest. It then reads state back from
 * the adapters' PhraseData items, the activity's private mediaPlayer field, the latest AlertDialog
 * and the database models. The dialog's group list fills in asynchronously, so tests poll with
 * waitUntil and then idle the main looper before reading child views.
 */
package com.lanrevia.tie_cn_en_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanrevia.Utils.PullSearch;
import com.lanrevia.tie_cn_en_lite.database.DBHelper;
import com.lanrevia.tie_cn_en_lite.database.model.FavoriteData;
import com.lanrevia.tie_cn_en_lite.database.model.FavoritePhraseData;
import com.lanrevia.tie_cn_en_lite.database.model.PhraseData;
import com.lanrevia.tie_cn_kr_lite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/**
 * Playing a phrase, searching, and swiping a phrase into favorite groups.
 */
public class PhraseTest extends AppTest {

    /**
     * Returns the model behind a list position, so status checks read the PhraseData the screen
     * updates rather than the row's views.
     */
    private static PhraseData phrase(ListView rows, int position) {
        return (PhraseData) rows.getAdapter().getItem(position);
    }

    /**
     * Takes a SearchActivity, yet the tests pass a PhraseActivity, so PhraseActivity must extend
     * SearchActivity for this to compile.
     */
    private static MediaPlayer player(SearchActivity activity) throws Exception {
        // The field is read again on every call, so after a switch it gives the new player while a
        // saved reference still holds the old one.
        Field field = SearchActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    /**
     * Sends both the down and the up Enter event, so a key listener acting on either action sees
     * the search.
     */
    private static void enter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void tappingPhrasesPlaysStopsAndSwitches() throws Exception {
        PhraseActivity phrases = openPhrases();
        ListView rows = (ListView) phrases.findViewById(R.id.search_swipe_list);

        // The first tap starts playback, marks the row ACTIVE and swaps its sound icon to the stop
        // drawable.
        tap(phrases, rows.getChildAt(0));
        assertTrue(player(phrases).isPlaying());
        assertEquals(PhraseData.ACTIVE, phrase(rows, 0).getStatus());
        assertEquals(R.drawable.sound_stop_selector, shadowOf(((android.widget.ImageView) rows.getChildAt(0)
                .findViewById(R.id.pack_phrase_btn_sound)).getDrawable()).getCreatedFromResId());

        // Tapping the playing row again stops it and sets the row back to NORMAL.
        tap(phrases, rows.getChildAt(0));
        assertFalse(player(phrases).isPlaying());
        assertEquals(PhraseData.NORMAL, phrase(rows, 0).getStatus());

        // Row 0 plays and then row 1 is tapped: the first player must be released to END and a new
        // one must play, which is why the player is fetched again.
        tap(phrases, rows.getChildAt(0));
        MediaPlayer first = player(phrases);
        tap(phrases, rows.getChildAt(1));
        assertFalse(first.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(player(phrases).isPlaying());
        assertEquals(PhraseData.NORMAL, phrase(rows, 0).getStatus());
        assertEquals(PhraseData.ACTIVE, phrase(rows, 1).getStatus());

        // After the looper idles 1100 ms, playback of row 1 has ended and the row is NORMAL again.
        idle(1100);
        assertEquals(PhraseData.NORMAL, phrase(rows, 1).getStatus());
        // Destroying the activity must release the current player, leaving it in END.
        lifecycle.get(phrases).pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(phrases)).getState());
    }

    /** Pulls the screen's list down and taps the search field that shows. */
    private static void pullAndTapSearch(android.app.Activity screen, int listId) {
        // The list's parent must be the PullSearch that holds the search header, or this cast
        // fails.
        PullSearch pull = (PullSearch) screen.findViewById(listId).getParent();
        gesture(screen, screen.findViewById(listId), 0, 0, 200);
        // A resting header has height 1, so anything above that means the pull opened it.
        assertTrue(pull.getCurrentHeaderHeight() > 1);
        idle(200);
        // After the pull settles, the list must not be left in a pressed state.
        assertFalse(screen.findViewById(listId).isPressed());
        screen.findViewById(R.id.header_search_text).performClick();
    }

    @Test
    public void pullingDownRevealsTheSearchOnEachScreen() throws Exception {
        MainActivity main = startMain();
        pullAndTapSearch(main, R.id.cat_gridview);
        // Once search is tapped, the header is back at its resting height of 1 and SearchActivity
        // is the next activity started.
        assertEquals(1, ((PullSearch) main.findViewById(R.id.search_container)).getCurrentHeaderHeight());
        assertEquals(SearchActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The same pull-and-tap check is repeated on the sub-category list and then on the phrase
        // list, each opened from its first item.
        SubCategoryActivity sub = open(main, R.id.cat_gridview, 0);
        pullAndTapSearch(sub, R.id.sub_cat_list);
        assertEquals(SearchActivity.class.getName(),
                shadowOf(sub).getNextStartedActivity().getComponent().getClassName());
        PhraseActivity phrases = open(sub, R.id.sub_cat_list, 0);
        pullAndTapSearch(phrases, R.id.search_swipe_list);
        assertEquals(SearchActivity.class.getName(),
                shadowOf(phrases).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchListsMatchingFreePhrasesOrNoResults() throws Exception {
        MainActivity main = startMain();
        pullAndTapSearch(main, R.id.cat_gridview);
        SearchActivity search = follow(main);
        EditText input = (EditText) search.findViewById(R.id.search_activity_text);
        ListAdapter results = ((ListView) search.findViewById(R.id.search_swipe_list)).getAdapter();

        // Input of only spaces lists nothing, not even the no-results line.
        enter(input, "   ");
        assertEquals(0, results.getCount());

        // Matches are found by English source, Chinese and Korean text alike; each case checks the
        // first hit's source.
        enter(input, "morning");
        assertEquals("Good morning", ((PhraseData) results.getItem(0)).getSource());
        enter(input, "谢");
        assertEquals("Thank you", ((PhraseData) results.getItem(0)).getSource());
        enter(input, "이름");
        assertEquals("My name is Min.", ((PhraseData) results.getItem(0)).getSource());

        // With no match the adapter holds a single String item instead of a PhraseData, so item 0
        // is compared with the message text.
        enter(input, "nothing like this");
        assertEquals(1, results.getCount());
        assertEquals("No Search Results", results.getItem(0));
    }

    @Test
    public void searchFindsNoLockedPhrase() throws Exception {
        // An empty query gives 7 phrases and "please" gives none; as the test name says, locked
        // phrases are left out of both.
        assertEquals(0, PhraseData.findBySource("please").size());
        assertEquals(7, PhraseData.findBySource("").size());
    }

    @Test
    public void swipingAPhraseRightPutsItInTheCheckedGroups() throws Exception {
        PhraseActivity phrases = openPhrases();
        ListView rows = (ListView) phrases.findViewById(R.id.search_swipe_list);
        View row = rows.getChildAt(0);

        // A drag of 70% of the row's width passes the half-width open point and marks the phrase
        // FAVORITE at once.
        gesture(phrases, row, 0, row.getWidth() * 0.7f, 0);
        assertEquals(PhraseData.FAVORITE, phrase(rows, 0).getStatus());
        idle(300);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView groups = (ListView) dialog.findViewById(R.id.fav_dialog_list);
        // Waiting for the positive button to turn off lets the group load finish before zero
        // groups are counted.
        waitUntil(() -> !dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(0, groups.getAdapter().getCount());

        // An empty name creates no group; then two new groups, by Enter and by the add image.
        EditText name = (EditText) dialog.findViewById(R.id.footage_edit_txt);
        // Tapping the footage text shows the name field; Enter with no name hides the field again.
        dialog.findViewById(R.id.footage_txt).performClick();
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.INVISIBLE, name.getVisibility());
        assertEquals(0, FavoriteData.findAll(FavoriteData.class).size());
        dialog.findViewById(R.id.footage_txt).performClick();
        assertEquals(View.VISIBLE, name.getVisibility());
        name.setText("Trip");
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The new group shows only after the asynchronous reload, hence the wait instead of a
        // plain assert.
        waitUntil(() -> groups.getAdapter().getCount() == 1);
        dialog.findViewById(R.id.footage_txt).performClick();
        name.setText("Food");
        dialog.findViewById(R.id.footage_img_add).performClick();
        waitUntil(() -> groups.getAdapter().getCount() == 2);
        // idle(0) lets the ListView lay out its new children before getChildAt reads them.
        idle(0);
        assertEquals(2, groups.getAdapter().getCount());

        // Food, made last, comes first in the list.
        CheckBox food = (CheckBox) groups.getChildAt(0);
        assertEquals("Food", food.getText().toString());
        // The positive button turns on only once a box is ticked.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        food.performClick();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        // Confirming writes exactly one link for the row's phrase, to Food.
        assertEquals(1, FavoritePhraseData.findByPhraseData(1).size());
        assertEquals("Food", FavoritePhraseData.findByPhraseData(1).get(0).getFavorite().getName());
        // After confirming, the row's front view is back at 0 and the status returns to NORMAL.
        assertEquals(0f, row.findViewById(R.id.front).getTranslationX(), 0);
        assertEquals(PhraseData.NORMAL, phrase(rows, 0).getStatus());

        // Again: Food is checked; checking Trip and unchecking Food moves the phrase.
        gesture(phrases, row, 0, row.getWidth() * 0.7f, 0);
        idle(300);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        ListView groupsAgain = (ListView) again.findViewById(R.id.fav_dialog_list);
        // This time the wait is for the button to turn on, because Food comes back ticked from its
        // stored link.
        waitUntil(() -> again.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        idle(0);
        assertTrue(((CheckBox) groupsAgain.getChildAt(0)).isChecked());
        assertFalse(((CheckBox) groupsAgain.getChildAt(1)).isChecked());
        // Unticking Food leaves nothing ticked and turns the button off; ticking Trip turns it on
        // again.
        groupsAgain.getChildAt(0).performClick();
        assertFalse(again.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        groupsAgain.getChildAt(1).performClick();
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        // The link is moved, not added: there is still one, now to Trip.
        assertEquals(1, FavoritePhraseData.findByPhraseData(1).size());
        assertEquals("Trip", FavoritePhraseData.findByPhraseData(1).get(0).getFavorite().getName());
    }

    @Test
    public void theFavoriteDialogWaitsForItsGroupsAndKeepsTicks() throws Exception {
        // One group exists before the screen opens, so the dialog has a row to load.
        FavoriteData trip = new FavoriteData();
        trip.setName("Trip");
        trip.commit();
        PhraseActivity phrases = openPhrases();
        View row = ((ListView) phrases.findViewById(R.id.search_swipe_list)).getChildAt(0);
        // Exceptions from any thread are captured here instead of reaching the default handler, so
        // a failure in the late load fails the null check below.
        Throwable[] crashed = new Throwable[1];
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashed[0] = e);
        try {
            // The store is busy, so the dialog shows before its groups load; cancelled, it stays shut.
            DBHelper.getInstance().getDatabase().beginTransaction();
            gesture(phrases, row, 0, row.getWidth() * 0.7f, 0);
            idle(300);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // With the load held up by the open transaction, nothing is ticked and the positive
            // button stays off.
            assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle(300);
            // Ending the transaction without marking it successful rolls it back and frees the
            // store; the sleep gives the held load time to finish after the dialog closed, and
            // idle(0) runs whatever it posted.
            DBHelper.getInstance().getDatabase().endTransaction();
            Thread.sleep(300);
            idle(0);
            // The load that arrived for a closed dialog must not have thrown on any thread.
            assertEquals(null, crashed[0]);

            // A tick stays while a new group is made and the list loads again.
            gesture(phrases, row, 0, row.getWidth() * 0.7f, 0);
            idle(300);
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            ListView groups = (ListView) again.findViewById(R.id.fav_dialog_list);
            waitUntil(() -> groups.getAdapter().getCount() == 1);
            idle(0);
            // Trip is ticked before the new group is made, to see the tick survive the reload.
            groups.getChildAt(0).performClick();
            // A fresh transaction holds back the reload that adding Food starts.
            DBHelper.getInstance().getDatabase().beginTransaction();
            again.findViewById(R.id.footage_txt).performClick();
            ((EditText) again.findViewById(R.id.footage_edit_txt)).setText("Food");
            again.findViewById(R.id.footage_img_add).performClick();
            // While they load, the list drawn again still shows the groups it had.
            Thread.sleep(200);
            // A layout pass and a short idle redraw the list while the load is held; it must still
            // show its one row.
            groups.requestLayout();
            idle(20);
            assertEquals(1, groups.getChildCount());
            // Committing and ending the transaction releases the reload.
            DBHelper.getInstance().getDatabase().setTransactionSuccessful();
            DBHelper.getInstance().getDatabase().endTransaction();
            waitUntil(() -> groups.getAdapter().getCount() == 2);
            idle(0);
            // Trip moves behind Food and keeps the tick given before the reload, which keeps the
            // positive button on.
            assertEquals("Trip", ((CheckBox) groups.getChildAt(1)).getText().toString());
            assertTrue(((CheckBox) groups.getChildAt(1)).isChecked());
            assertTrue(again.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        } finally {
            // Restores the previous handler so later tests report crashes as usual.
            Thread.setDefaultUncaughtExceptionHandler(host);
        }
    }

    @Test
    public void aRowBeingSwipedKeepsTheSearchShut() throws Exception {
        PhraseActivity phrases = openPhrases();
        View row = ((ListView) phrases.findViewById(R.id.search_swipe_list)).getChildAt(0);
        gesture(phrases, row, 0, 60, 0, 60, 200);
        // While the drag began on a row, the pull header stays at its resting height of 1 and the
        // phrase is not favorited.
        assertEquals(1, ((PullSearch) phrases.findViewById(R.id.phrase_container)).getCurrentHeaderHeight());
        assertEquals(PhraseData.NORMAL, ((PhraseData) ((ListView) phrases.findViewById(R.id.search_swipe_list))
                .getAdapter().getItem(0)).getStatus());
    }
}
