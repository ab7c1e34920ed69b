/*
 * Drives the browse screens against the bundled data. It checks the category grid at the start, a
 * category's sub-categories and their lock marks, a free sub-category's phrases in the three text
 * columns, and the locked one's upgrade dialog with its store fallback. It also checks the
 * all-sentences list, the about links, and the home button of each inner screen. Screens are
 * reached by clicks and follow, as the launcher and system would open them. Each assertion names
 * the bundled rows at fixed positions, so a change to that data changes these numbers.
 */
package com.lanrevia.tie_cn_en_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrevia.Utils.GlobalVar;
import com.lanrevia.tie_cn_kr_lite.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, categories, sub-categories, the lite lock, all sentences, about and home.
 */
public class BrowseTest extends AppTest {

    /**
     * findViewById on a view also matches the view itself, so this reads a TextView when given its
     * own id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheCategoriesWithTheirImages() {
        MainActivity main = startMain();
        // Starting the app has to have stored the application context in GlobalVar.
        assertNotNull(GlobalVar.getApplicationContext());
        GridView grid = (GridView) main.findViewById(R.id.cat_gridview);
        // A child count of 4 also means that every category fits on the screen at once.
        assertEquals(4, grid.getChildCount());
        assertEquals("Greetings", text(grid.getChildAt(0), R.id.category_item_title));
        assertEquals("Shopping", text(grid.getChildAt(3), R.id.category_item_title));
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.category_item_img)).getDrawable());
    }

    @Test
    public void categoryOpensItsSubCategoriesWithLocks() throws Exception {
        SubCategoryActivity sub = open(startMain(), R.id.cat_gridview, 0);
        assertEquals("Greetings", text(sub.findViewById(R.id.sub_cat_action_text), R.id.sub_cat_action_text));
        ListView list = (ListView) sub.findViewById(R.id.sub_cat_list);
        assertEquals(3, list.getChildCount());
        assertEquals("Hello and Goodbye", text(list.getChildAt(0), R.id.text_title));
        // The first two sub-categories are free and the third is locked.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.text_item_lock).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.text_item_lock).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.text_item_lock).getVisibility());
    }

    @Test
    public void recycledLockedRowShowsAFreeSubCategoryWithoutLock() throws Exception {
        SubCategoryActivity sub = open(startMain(), R.id.cat_gridview, 0);
        ListView list = (ListView) sub.findViewById(R.id.sub_cat_list);
        View locked = list.getChildAt(2);
        // The locked row is passed back as the convertView for a free position, so the adapter has
        // to hide a lock that a recycled row still shows.
        View row = list.getAdapter().getView(0, locked, list);
        assertEquals(View.GONE, row.findViewById(R.id.text_item_lock).getVisibility());
    }

    @Test
    public void freeSubCategoryListsItsPhrases() throws Exception {
        SubCategoryActivity sub = open(startMain(), R.id.cat_gridview, 0);
        ListView list = (ListView) sub.findViewById(R.id.sub_cat_list);
        // Position 1 is Introductions, and its first three rows are checked in the source and both
        // destination columns.
        PhraseActivity phrases = open(sub, R.id.sub_cat_list, 1);
        assertEquals("Introductions", text(phrases.findViewById(R.id.sub_cat_action_text), R.id.sub_cat_action_text));
        ListView rows = (ListView) phrases.findViewById(R.id.search_swipe_list);
        assertEquals("My name is Min.", text(rows.getChildAt(0), R.id.pack_phrase_source));
        assertEquals("很高兴认识你。", text(rows.getChildAt(1), R.id.pack_phrase_destination1));
        assertEquals("어디에서 오셨어요?", text(rows.getChildAt(2), R.id.pack_phrase_destination2));
    }

    @Test
    public void lockedSubCategoryOffersTheFullVersion() throws Exception {
        SubCategoryActivity sub = open(startMain(), R.id.cat_gridview, 0);
        ListView list = (ListView) sub.findViewById(R.id.sub_cat_list);

        list.performItemClick(list.getChildAt(2), 2, 0);
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Get full version", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        // Cancel only closes the dialog and starts nothing.
        assertTrue(!dialog.isShowing());
        assertNull(shadowOf(sub).getNextStartedActivity());

        // Where no app takes market://, the store's web page opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.example.phrasebook_full"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // At first only the web address resolves, so the positive button has to fall back to it.
        list.performItemClick(list.getChildAt(2), 2, 0);
        idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(web.getData(), shadowOf(sub).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=com.example.phrasebook_full"));
        // Once the market link resolves as well, the same click starts the market link instead of
        // the web page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, browser);
        list.performItemClick(list.getChildAt(2), 2, 0);
        idle(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(market.getData(), shadowOf(sub).getNextStartedActivity().getData());
    }

    @Test
    public void allSentencesListsTheFreePhrases() throws Exception {
        MainActivity main = startMain();
        View button = main.findViewById(R.id.btn_all_sentences);
        // The button's parent is checked, because it is the container that shows or hides this
        // button.
        assertEquals(View.VISIBLE, ((View) button.getParent()).getVisibility());
        button.performClick();
        PhraseActivity phrases = follow(main);
        ListView rows = (ListView) phrases.findViewById(R.id.search_swipe_list);
        // The count comes from the adapter rather than from visible children, since not every row
        // need be drawn.
        assertEquals(7, rows.getAdapter().getCount());
        assertEquals("Thank you", ((com.lanrevia.tie_cn_en_lite.database.model.PhraseData) rows.getAdapter()
                .getItem(6)).getSource());
    }

    @Test
    public void aboutButtonsOpenThePagesAndMail() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_about).performClick();
        AboutActivity about = follow(main);
        about.findViewById(R.id.btn_about_visit_facebook).performClick();
        assertEquals("https://www.facebook.com/pages/example-page/000000000000000",
                shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.btn_about_visit_website).performClick();
        assertEquals("http://www.phrasebook.example", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.btn_about_visit_contactus).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        // The mail intent travels inside a chooser, under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("contact@phrasebook.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        about.findViewById(R.id.btn_about_visit_allapps).performClick();
        assertEquals("http://apps.phrasebook.example/index.php?r=api/getApps&platform=2",
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeBringsMainToFrontAndClosesTheScreen() throws Exception {
        MainActivity main = startMain();
        SubCategoryActivity sub = open(main, R.id.cat_gridview, 0);
        PhraseActivity phrases = open(sub, R.id.sub_cat_list, 0);
        main.findViewById(R.id.btn_about).performClick();
        AboutActivity about = follow(main);
        // The same home id is used on all three screens, and each has to bring MainActivity
        // forward and finish itself.
        for (android.app.Activity screen : new android.app.Activity[] { sub, phrases, about }) {
            screen.findViewById(R.id.sub_cat_action_home).performClick();
            Intent home = shadowOf(screen).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
            assertTrue(screen.isFinishing());
        }
    }
}
