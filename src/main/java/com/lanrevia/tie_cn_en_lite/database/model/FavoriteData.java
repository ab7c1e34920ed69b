/*
 * One favorite group row. Its name and order are written by commit and read back through find, and
 * the tab uses findAll's order to list the groups. status is not annotated, so DBTable neither
 * reads nor writes it; it only marks the row for the adapter. The static findAll here hides
 * DBTable's when it is called on this class.
 */
package com.lanrevia.tie_cn_en_lite.database.model;

import com.lanrevia.tie_cn_en_lite.database.Annotation;
import com.lanrevia.tie_cn_en_lite.database.DBTable;
import com.lanrevia.tie_cn_en_lite.database.DataBundle;

import java.util.ArrayList;

/**
 * This is the Table associated with the favorite group. Deleting a group deletes its
 * favorite_phrase links too (a trigger of the database).
 */
@Annotation.Table("favorite")
public class FavoriteData extends DBTable {
    private static final long serialVersionUID = 3598722718431569414L;

    @Annotation.Id
    private Integer id = null;
    @Annotation.Field
    private String name = null;
    /**
     * The column is named order, an SQL keyword, which works only because DBTable's column and the
     * order clause below quote it in backticks.
     */
    @Annotation.Field
    private Integer order = null;

    /**
     * Not a column, like PhraseData's status: 1 draws the row with the delete background.
     */
    private int status = 0;

    /**
     * Used both by find and by code that builds a new group before its first commit.
     */
    public FavoriteData() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * All groups in their saved order; groups not yet ordered come first, the newest on top, as
     * FavoriteFragment adds them.
     */
    public static <T extends DBTable> ArrayList<T> findAll(Class<T> table) {
        // SQLite sorts NULL before numbers when ordering ascending. With Trip (order 0, id 1),
        // Food (order 1, id 2) and an unordered group with id 3, the result is the group with id
        // 3, then Trip, then Food.
        return find(table, null, null, "`order`, `id` DESC", 0);
    }

    /**
     * This method will return the FavoriteData of the given name, the first when several share it.
     */
    public static FavoriteData findByFavoriteName(String name) {
        // When no group has the name, the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        return find(FavoriteData.class, "`name` = ?", new String[] { name }, null, 1).get(0);
    }
}
