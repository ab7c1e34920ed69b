package com.lanrevia.tie_cn_en_lite.database.model;

import com.lanrevia.tie_cn_en_lite.database.Annotation;
import com.lanrevia.tie_cn_en_lite.database.DBTable;
import com.lanrevia.tie_cn_en_lite.database.DataBundle;

import java.util.ArrayList;
import java.util.Locale;

@Annotation.Table("sub_category")
public class SubCategoryData extends DBTable{
    private static final long serialVersionUID = 6717282282705831582L;

    @Annotation.Id
    private Integer id = null;
    @Annotation.Field
    private String name = null;
    @Annotation.Field
    private CategoryData category_id = null;

    public SubCategoryData(){
    }

    @Override
    public void onPrimaryKeysUpdate(DataBundle bundle) {
    }

    @Override
    public void onFieldsUpdate(DataBundle bundle) {
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CategoryData getCategory_id() {
        return category_id;
    }

    public void setCategory_id(CategoryData category_id) {
        this.category_id = category_id;
    }

    /**
     * This method will return the list of SubCategoryData based on sub category name.
     *
     * @param cat name
     */
    public static ArrayList<SubCategoryData> findBySubCategoryName(String cat) {
        // Matches the whole name exactly, not a substring. A null name throws NullPointerException
        // at the replaceAll call.
        String cols = "`name` = '%s'";
        // escape single quotes for the query
        cat = cat.replaceAll("\'", "\'\'");
        // After escaping, e.g. Kid's gives "`name` = 'Kid''s'", keeping the quote inside the
        // literal.
        return findWithCondition(SubCategoryData.class, String.format(Locale.getDefault(), cols, cat));
    }

    /**
     * This method will return the list of SubCategoryData based on the category_id
     *
     * @param categoryID category ID
     */
    public static ArrayList<SubCategoryData> findByCategoryID(int categoryID) {
        // The id is formatted as a quoted value, e.g. 3 gives "`category_id` = '3'".
        String cols = "`category_id` = '%d'";
        return findWithCondition(SubCategoryData.class, String.format(Locale.getDefault(), cols, categoryID));
    }
}
