/*
 * Holds shared string constants: one asset path for a font file and several key strings naming
 * categories, sub-categories, category names and favorite groups.
 */
package com.lanrevia.Utils;

public class Constant {
    public final static String FONT = "fonts/padauk_src.ttf";
    public final static String SUB_CATEGORY = "subCategory";
    public final static String CATEGORY = "category";
    public final static String SUB_CAT_NAME = "sub_cat_name";
    public final static String CATEGORY_NAME = "category_name";
    public final static String FAVORITE_GROUP = "fav_group";
    public final static String FAV_NAME = "fav_name";
}
