/*
 * One row of the category table: its id, name and image, filled by DBTable.find and read through
 * getters. Its hooks have nothing to derive, so they are empty.
 */
package com.lanrevia.tie_cn_en_lite.database.model;

import com.lanrevia.tie_cn_en_lite.database.Annotation;
import com.lanrevia.tie_cn_en_lite.database.DBTable;
import com.lanrevia.tie_cn_en_lite.database.DataBundle;

/**
 * This is the Table associated with the Category
 */
@Annotation.Table("category")
public class CategoryData extends DBTable {
    private static final long serialVersionUID = -4526325474541925036L;

    @Annotation.Id
    private Integer id = null;
    @Annotation.Field
    private String name = null;
    /**
     * The image's file name; the drawable of the same name without its extension shows it.
     */
    @Annotation.Field
    private String image = null;

    /**
     * DBTable.find builds every row through this constructor without arguments.
     */
    public CategoryData() {
    }

    /**
     * Both hooks are left empty because every value maps straight to a column.
     */
    @Override
    public void onPrimaryKeysUpdate(DataBundle bundle) {
    }

    @Override
    public void onFieldsUpdate(DataBundle bundle) {
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
