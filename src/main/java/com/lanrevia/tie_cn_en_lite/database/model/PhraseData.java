/*
 * Holds one phrase row: a source text, two destination texts, category and sub-category
 * references, and a sound field, plus a status that is not marked as a column. Static finders
 * build a condition string, doubling single quotes in text input, and pass it to the inherited
 * findWithCondition. findBySource matches a term anywhere in any of the three text columns,
 * limited to ids of 58 or less.
 */
package com.lanrevia.tie_cn_en_lite.database.model;

import com.lanrevia.tie_cn_en_lite.database.Annotation;
import com.lanrevia.tie_cn_en_lite.database.DBTable;
import com.lanrevia.tie_cn_en_lite.database.DataBundle;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This is the Table associated with the Phrase
 */

@Annotation.Table("phrase")
public class PhraseData extends DBTable {
    private static final long serialVersionUID = -1823184267059060745L;
    /**
     * These are the values held by status, but setStatus accepts any int without checking it
     * against them.
     */
    public static final int NORMAL = 0;
    public static final int ACTIVE = 1;
    public static final int FAVORITE = 2;
    public static final int DELETE = 3;

    @Annotation.Id
    private Integer id = null;
    @Annotation.Field
    private String source = null;
    @Annotation.Field
    private String destination1 = null;
    @Annotation.Field
    private String destination2 = null;
    @Annotation.Field
    private CategoryData category = null;
    @Annotation.Field
    private SubCategoryData sub_category = null;
    @Annotation.Field
    private String female_sound = null;

    /**
     * Has no Annotation marker, unlike the fields above, and starts as NORMAL.
     */
    private int status = NORMAL;

    public PhraseData() {
    }

    @Override
    public void onPrimaryKeysUpdate(DataBundle dataBundle) {
    }

    @Override
    public void onFieldsUpdate(DataBundle dataBundle) {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Reads and writes destination1, as setDestination does too.
     */
    public String getDestination() {
        return destination1;
    }

    public void setDestination(String destination) {
        this.destination1 = destination;
    }

    public String getDestination2() {
        return destination2;
    }

    public void setDestination2(String destination2) {
        this.destination2 = destination2;
    }

    public CategoryData getCategory() {
        return category;
    }

    public void setCategory(CategoryData category) {
        this.category = category;
    }

    public SubCategoryData getSub_category() {
        return sub_category;
    }

    public void setSub_category(SubCategoryData sub_category) {
        this.sub_category = sub_category;
    }

    public String getFemale_sound() {
        return female_sound;
    }

    public void setFemale_sound(String female_sound) {
        this.female_sound = female_sound;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * This method will return the List of PhraseData based on sub_category and category.
     */
    public static ArrayList<PhraseData> findBySubCatAndCat(int sub_cat, int cat) {
        // For sub_cat 3 and cat 1 the condition reads "`sub_category` = '3' AND `category` = '1'".
        String cols = "`sub_category` = '%d' AND `category` = '%d'";
        return findWithCondition(PhraseData.class, String.format(Locale.getDefault(), cols, sub_cat, cat));
    }

    /**
     * This method will return the PhraseData based on the String.
     *
     * @param dest1 destination1
     */
    public static PhraseData findSoundByDestination(String dest1) {
        String cols = "`destination1` = '%s'";
        // escape single quotes for the query
        dest1 = dest1.replaceAll("\'", "\'\'");
        // After doubling, "it's" becomes "it''s", so the condition reads "`destination1` =
        // 'it''s'"; a null dest1 throws at replaceAll.
        ArrayList<PhraseData> itemList = findWithCondition(PhraseData.class, String.format(Locale.getDefault(), cols, dest1));
        // Only the first match is returned; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        return itemList.get(0);
    }

    public static ArrayList<PhraseData> findBySource(String source) {
        // For source "tea" each column is tested against '%tea%', so a match may fall anywhere in
        // the text.
        String cols = "(`source` like '%%%s%%' OR `destination1` like '%%%s%%' OR `destination2` like '%%%s%%')  AND  `id` <= 58";

        // "%%" becomes a literal "%" wildcard of the LIKE pattern
        final int maxLimit = 58;
        source = source.replaceAll("\'", "\'\'");
        // The same escaped term fills all three placeholders, and the id bound in the condition
        // and the value passed as maxLimit are both 58.
        return findWithCondition(PhraseData.class, String.format(Locale.getDefault(), cols, source, source, source), maxLimit);

    }
}
