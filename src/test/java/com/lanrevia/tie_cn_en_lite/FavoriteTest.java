/*
 * Drives the favorite tab by touch. favoriteTab saves the named groups with commit before the app
 * starts, and names reads their saved order back through FavoriteData.findAll, so each check reads
 * the database, not the screen. A pull on the list adds a group, a fling right renames one, a
 * fling left deletes one, a long press and drag reorders, and a tap opens the group's phrases.
 * While a new group is being named, the category button stays off. timers counts the threads that
 * java.util.Timer names "Timer-", so the opening test can check that no timer thread outlives the
 * opening.
 */
package com.lanrevia.tie_cn_en_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevia.tie_cn_en_lite.database.model.FavoriteData;
import com.lanrevia.tie_cn_en_lite.database.model.FavoritePhraseData;
import com.lanrevia.tie_cn_en_lite.database.model.PhraseData;
import com.lanrevia.tie_cn_kr_lite.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The favorite tab's groups, created, renamed, deleted, reordered and opened.
 */
public class FavoriteTest extends AppTest {

    /** Saves groups of these names in this order, then shows the favorite tab. */
    private static MainActivity favoriteTab(String... names) {
        // Each group's order is its index, so findAll lists the groups in the sequence given.
        for (int i = 0; i < names.length; i++) {
            FavoriteData group = new FavoriteData();
            group.setName(names[i]);
            group.setOrder(i);
            group.commit();
        }
        MainActivity main = startMain();
        main.findViewById(R.id.btn_favorite).performClick();
        // Runs the fragment transaction that the click committed.
        idle(0);
        return main;
    }

    private static ListView groups(MainActivity main) {
        return (ListView) main.findViewById(R.id.favor_listview);
    }

    /** The box that the pull opens above the groups; 1 pixel high while shut. */
    private static View header(MainActivity main) {
        return (View) main.findViewById(R.id.header_new).getParent();
    }

    private static long timers() {
        // java.util.Timer names its threads "Timer-" followed by a number, so this counts the live
        // timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    private static String names() {
        // Each saved name is followed by ";", and with no groups the result is an empty string.
        String names = "";
        for (FavoriteData group : FavoriteData.findAll(FavoriteData.class)) {
            names += group.getName() + ";";
        }
        return names;
    }

    private static void link(FavoriteData group, int phraseId) {
        FavoritePhraseData link = new FavoritePhraseData();
        link.setFavorite(group);
        // A phraseId of 1 links one fixed phrase and any other value a second one, both found by
        // their destination text.
        link.setPhrase(PhraseData.findSoundByDestination(phraseId == 1 ? "你好" : "早上好"));
        link.commit();
    }

    @Test
    public void pullingTheGroupsDownAddsANamedGroup() {
        MainActivity main = favoriteTab();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fav_empty_view).getVisibility());
        assertEquals(1, header(main).getHeight());
        // A pull shorter than the header shuts again.
        gesture(main, groups(main), 0, 0, 30);
        idle(20);
        assertEquals(1, header(main).getHeight());
        assertEquals(0, groups(main).getAdapter().getCount());

        // A 250-pixel pull opens an input row at the top, and the category button turns off while
        // it is being named.
        gesture(main, groups(main), 0, 0, 250);
        EditText input = (EditText) groups(main).getChildAt(0).findViewById(R.id.text_item_input);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertFalse(main.findViewById(R.id.btn_category).isEnabled());
        // Back before the input method reaches EditTextBackEvent's listener, which turns the
        // category button on again. A click on the input turns it back off.
        input.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.findViewById(R.id.btn_category).isEnabled());
        input.performClick();
        assertFalse(main.findViewById(R.id.btn_category).isEnabled());
        input.setText("Trip");
        // Enter saves the typed name as a group and shows it as the first row.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(0);
        assertTrue(main.findViewById(R.id.btn_category).isEnabled());
        assertEquals("Trip;", names());
        assertEquals("Trip", ((TextView) groups(main).getChildAt(0).findViewById(R.id.text_item_title)).getText());
        assertEquals(View.GONE, main.findViewById(R.id.fav_empty_view).getVisibility());

        // Enter on an empty name drops the new row.
        gesture(main, groups(main), 0, 0, 250);
        // Two rows: the saved Trip and the new blank one.
        assertEquals(2, groups(main).getAdapter().getCount());
        EditText empty = (EditText) groups(main).getChildAt(0).findViewById(R.id.text_item_input);
        empty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle(0);
        assertEquals(1, groups(main).getAdapter().getCount());
        assertEquals("Trip;", names());
        assertTrue(main.findViewById(R.id.btn_category).isEnabled());
    }

    @Test
    public void leavingWhileNamingAGroupDropsItAndFreesTheTab() {
        MainActivity main = favoriteTab("Trip");
        gesture(main, groups(main), 0, 0, 250);
        assertFalse(main.findViewById(R.id.btn_category).isEnabled());
        // Going through pause, stop and resume drops the unsaved row and turns the category button
        // back on, so one row is left.
        lifecycle.get(main).pause().stop().restart().start().resume();
        idle(0);
        assertTrue(main.findViewById(R.id.btn_category).isEnabled());
        assertEquals(1, groups(main).getAdapter().getCount());
        tap(main, groups(main).getChildAt(0));
        idle(200);
        assertEquals(FavoritePhraseActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flingingAGroupRightRenamesIt() {
        MainActivity main = favoriteTab("Trip", "Food");
        // Moving the row 200 pixels right flings it toward the rename dialog.
        gesture(main, groups(main).getChildAt(0), 0, 200, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rename favorite group", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.rename_text)).setText("Holiday");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Holiday;Food;", names());

        gesture(main, groups(main).getChildAt(1), 0, 200, 0);
        // The box opens empty, so OK alone raises the toast and keeps the old name.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Group name cannot be null", ShadowToast.getTextOfLatestToast());
        assertEquals("Holiday;Food;", names());

        gesture(main, groups(main).getChildAt(1), 0, 200, 0);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) cancelled.findViewById(R.id.rename_text)).setText("Dinner");
        // Cancel throws the typed name away.
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("Holiday;Food;", names());
    }

    @Test
    public void flingingAGroupLeftDeletesItWithItsLinks() {
        MainActivity main = favoriteTab("Trip", "Food");
        // The group is looked up before the delete so that its id can still be checked afterwards.
        FavoriteData trip = FavoriteData.findByFavoriteName("Trip");
        link(trip, 1);
        link(FavoriteData.findByFavoriteName("Food"), 1);

        // Moving the row 200 pixels left asks to delete it, and Cancel keeps both groups.
        gesture(main, groups(main).getChildAt(0), 0, -200, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Delete...", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("Trip;Food;", names());

        gesture(main, groups(main).getChildAt(0), 0, -200, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Food;", names());
        assertEquals(1, groups(main).getAdapter().getCount());
        assertEquals(0, FavoritePhraseData.findByFavoriteData(trip.getId()).size());
        // Food's link to phrase 1 remains, so only Trip's links went with the group.
        assertEquals(1, FavoritePhraseData.findByPhraseData(1).size());
    }

    @Test
    public void draggingAGroupByItsHandleSavesTheNewOrder() {
        MainActivity main = favoriteTab("Trip", "Food", "Work");
        View work = groups(main).getChildAt(2);
        // After a 600 ms hold the row can be dragged. It moves up by the distance from Work's top
        // to the first row's top, and the new order is saved at once.
        gesture(main, work, 600, 0, groups(main).getChildAt(0).getTop() - work.getTop());
        assertEquals("Work;Trip;Food;", names());

        // Switching tabs builds a new favorite fragment from the database, which shows that the
        // order was saved and not only drawn.
        main.findViewById(R.id.btn_category).performClick();
        idle(0);
        main.findViewById(R.id.btn_favorite).performClick();
        idle(0);
        assertEquals("Work", ((TextView) groups(main).getChildAt(0).findViewById(R.id.text_item_title)).getText());
        assertEquals("Food", ((TextView) groups(main).getChildAt(2).findViewById(R.id.text_item_title)).getText());
    }

    @Test
    public void openingAGroupListsPlaysAndRemovesItsPhrases() throws Exception {
        MainActivity main = favoriteTab("Trip", "Food");
        FavoriteData trip = FavoriteData.findByFavoriteName("Trip");
        link(trip, 1);
        link(trip, 2);
        link(FavoriteData.findByFavoriteName("Food"), 1);

        // Counted before the tap, so that after opening, waitUntil can wait for any timer thread
        // started on the way to end.
        long running = timers();
        tap(main, groups(main).getChildAt(0));
        idle(200);
        FavoritePhraseActivity opened = follow(main);
        waitUntil(() -> timers() == running);
        assertEquals(running, timers());
        assertEquals("Trip", ((TextView) opened.findViewById(R.id.fav_phrase_action_text)).getText());
        ListView rows = (ListView) opened.findViewById(R.id.fav_swipe_list);
        assertEquals(2, rows.getChildCount());
        assertEquals("Hello", ((TextView) rows.getChildAt(0).findViewById(R.id.pack_phrase_source)).getText());

        // Each tap plays the row's sound. The second tap ends the first player, and its row's
        // status turns ACTIVE.
        tap(opened, rows.getChildAt(0));
        idle(200);
        android.media.MediaPlayer first = opened.mediaPlayer;
        tap(opened, rows.getChildAt(1));
        idle(200);
        assertTrue(opened.mediaPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(PhraseData.ACTIVE, ((PhraseData) rows.getAdapter().getItem(1)).getStatus());

        // Flinging a phrase right removes it from this group only; phrase 1's link to Food stays.
        gesture(opened, rows.getChildAt(0), 0, 200, 0);
        assertEquals(1, rows.getAdapter().getCount());
        ArrayList<FavoritePhraseData> left = FavoritePhraseData.findByFavoriteData(trip.getId());
        assertEquals(1, left.size());
        assertEquals("Good morning", left.get(0).getPhrase().getSource());
        assertEquals(1, FavoritePhraseData.findByPhraseData(1).size());

        opened.findViewById(R.id.fav_phrase_action_home).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
        assertTrue(opened.isFinishing());
        // Destroying the screen releases the player that was playing last.
        lifecycle.get(opened).pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(opened.mediaPlayer).getState());
    }
}
