/*
 * Links one favorite to one phrase as a row of the favorite_phrase table, with both references
 * marked as ids so the pair forms the key. Rows are read back through the inherited
 * findWithCondition by either side's integer id, which is formatted into a one-column condition
 * string.
 */
package com.lanrevia.tie_cn_en_lite.database.model;

import com.lanrevia.tie_cn_en_lite.database.Annotation;
import com.lanrevia.tie_cn_en_lite.database.DBTable;
import com.lanrevia.tie_cn_en_lite.database.DataBundle;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This is the table associated with the favourite phrase.
 */
@Annotation.Table("favorite_phrase")
public class FavoritePhraseData extends DBTable {
    private static final long serialVersionUID = 8110138913136815755L;

    /**
     * Together with phrase below, this forms the two-part key, and both start as null until set.
     */
    @Annotation.Id("favorite_id")
    private FavoriteData favorite = null;
    @Annotation.Id("phrase_id")
    private PhraseData phrase = null;

    public FavoritePhraseData(){}

    /**
     * Empty body, as is onFieldsUpdate below, so no extra work runs on either update.
     */
    @Override
    public void onPrimaryKeysUpdate(DataBundle bundle) {
    }

    @Override
    public void onFieldsUpdate(DataBundle bundle) {
    }

    public FavoriteData getFavorite() {
        return favorite;
    }

    public void setFavorite(FavoriteData favorite) {
        this.favorite = favorite;
    }

    public PhraseData getPhrase() {
        return phrase;
    }

    public void setPhrase(PhraseData phrase) {
        this.phrase = phrase;
    }

    /**
     * This method will return the List of FavoritePhraseData.
     */
    public static ArrayList<FavoritePhraseData> findByFavoriteData(int favoriteID) {
        // For favoriteID 7 the condition becomes "`favorite_id` = '7'".
        String cols = "`favorite_id` = '%d'";
        return findWithCondition(FavoritePhraseData.class, String.format(Locale.getDefault(), cols, favoriteID));
    }

    /**
     * This method will return the List of FavoritePhraseData.
     */
    public static ArrayList<FavoritePhraseData> findByPhraseData(int phraseID) {
        String cols = "`phrase_id` = '%d'";
        return findWithCondition(FavoritePhraseData.class, String.format(Locale.getDefault(), cols, phraseID));
    }

}
