/*
 * Checks DBTable's generic queries, commit and delete against the seeded test data. It covers row
 * counts with and without a limit, insert versus update on commit, deletes keyed by several id
 * columns, and model fields that load whole related rows.
 */
package com.lanrevia.tie_cn_en_lite.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lanrevia.tie_cn_en_lite.AppTest;
import com.lanrevia.tie_cn_en_lite.database.model.FavoriteData;
import com.lanrevia.tie_cn_en_lite.database.model.FavoritePhraseData;
import com.lanrevia.tie_cn_en_lite.database.model.PhraseData;

import org.junit.Test;

/**
 * The rules of DBTable that the models rest on.
 */
public class DBTableTest extends AppTest {

    /**
     * Builds and commits a link between a group and a phrase, loading the phrase by id so the link
     * holds a full PhraseData; a missing phrase makes get(0) fail.
     */
    private static FavoritePhraseData link(FavoriteData group, int phraseId) {
        FavoritePhraseData link = new FavoritePhraseData();
        link.setFavorite(group);
        link.setPhrase(DBTable.findWithCondition(PhraseData.class, "`id` = '" + phraseId + "'").get(0));
        link.commit();
        return link;
    }

    @Test
    public void conditionKeepsItsRowsUpToTheLimit() {
        // Category 1 holds 8 phrases, and the limit argument caps the same query at 3.
        assertEquals(8, DBTable.findWithCondition(PhraseData.class, "`category` = '1'").size());
        assertEquals(3, DBTable.findWithCondition(PhraseData.class, "`category` = '1'", 3).size());
        assertEquals(4, DBTable.findAll(com.lanrevia.tie_cn_en_lite.database.model.CategoryData.class).size());
    }

    @Test
    public void commitInsertsThenUpdates() {
        FavoriteData group = new FavoriteData();
        group.setName("Trip");
        group.commit();
        assertNotNull(group.getId());
        group.setName("Holiday");
        group.commit();
        assertEquals(1, DBTable.findAll(FavoriteData.class).size());
        assertEquals("Holiday", FavoriteData.findByFavoriteName("Holiday").getName());

        // link already commits, so committing it again must not add a second link.
        link(group, 1).commit();
        assertEquals(1, FavoritePhraseData.findByPhraseData(1).size());
    }

    @Test
    public void deleteTakesTheIdColumnsInTheirOrder() {
        FavoriteData trip = new FavoriteData();
        trip.setName("Trip");
        trip.commit();
        FavoriteData food = new FavoriteData();
        food.setName("Food");
        food.commit();
        link(trip, 1);
        link(trip, 2);
        link(food, 1);

        // The key values follow the order of the table's id columns, group then phrase: removing
        // Trip with phrase 1 leaves Trip with phrase 2 and Food with phrase 1.
        DBTable.delete(FavoritePhraseData.class, trip.getId(), 1);
        assertEquals(1, FavoritePhraseData.findByFavoriteData(trip.getId()).size());
        assertEquals(2, FavoritePhraseData.findByFavoriteData(trip.getId()).get(0).getPhrase().getId().intValue());
        assertEquals(1, FavoritePhraseData.findByPhraseData(1).size());

        // Deleting a group also takes away its links, so phrase 1 has none left and only Trip
        // remains.
        DBTable.delete(FavoriteData.class, food.getId());
        assertEquals(0, FavoritePhraseData.findByPhraseData(1).size());
        assertEquals("Trip", DBTable.findAll(FavoriteData.class).get(0).getName());
    }

    @Test
    public void modelFieldHoldsItsRow() {
        // Phrase 4's sub-category and category columns load as model objects, and the
        // sub-category's own category loads the same way; the sound column stays a plain path.
        PhraseData phrase = DBTable.findWithCondition(PhraseData.class, "`id` = '4'").get(0);
        assertEquals("Introductions", phrase.getSub_category().getName());
        assertEquals("Greetings", phrase.getSub_category().getCategory_id().getName());
        assertEquals("Greetings", phrase.getCategory().getName());
        assertEquals("sounds/4.wav", phrase.getFemale_sound());
    }
}
