/*
 * Gives the app query and update access to the kar_list table in the SQLite database that
 * CanaryDBHelper prepares. The constructor asks the helper to create the database and then opens
 * it. find builds a parameterized select for a SearchTypeEnum and returns the cursor, which the
 * caller must close. changeFav reads one row's isFavorite flag and writes back the opposite value
 * through update. destroy closes the helper and the database once the caller is done.
 */
package com.garrabex.canary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Arrays;

/**
 * Wraps the kar_list table. The database is opened read-only in the constructor. If createDataBase
 * throws, db stays null, so rawQuery returns null and update returns -1.
 */
public class CanaryDBWorker {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_SONG = "song";
    public static final String COLUMN_ARTIST = "artist";
    public static final String COLUMN_RATE = "rate";
    public static final String COLUMN_COMMENT = "comment";
    public static final String COLUMN_IS_FAVORITE = "isFavorite";
    public static final String COLUMN_IS_FOREIGN = "isForeign";
    public static final String COLUMN_IS_PRO = "isPro";
    /**
     * The padding spaces let this be appended between a column name and the next word, for example
     * "artist like ? or ".
     */
    private final String LIKE = " like ? ";
    private SQLiteDatabase db;
    private CanaryDBHelper helper;

    public CanaryDBWorker(Context context) {
        helper = new CanaryDBHelper(context);
        try {
            helper.createDataBase();
            db = helper.getReadableDatabase();
        }catch (IOException e){
            e.printStackTrace();
        }
    }
    //------------------------------------------------------------------
    //inner constants
    enum SearchTypeEnum {
        ARTIST, SONG, NUMBER, ALL, FAVORITE, ID;

        /**
         * Maps 1 to 6 onto the constants in declaration order, and any other value, including 0 or
         * a negative, gives ARTIST. It is an instance method, so it needs a constant to be called
         * on, but the result does not depend on which one.
         */
        public SearchTypeEnum getSearchTypeEnum(int actType) {
            switch (actType) {
                case 1:
                    return ARTIST;
                case 2:
                    return SONG;
                case 3:
                    return NUMBER;
                case 4:
                    return ALL;
                case 5:
                    return FAVORITE;
                case 6:
                    return ID;
                default:
                    return ARTIST;
            }
        }
    }

    /**
     * Each close is guarded, so this also runs after a constructor whose createDataBase threw.
     */
    public void destroy(){
        if(helper != null)
            helper.close();
        if(db != null)
            db.close();
    }


    //------------------------------------------------------------------
    //Частные методы
    private boolean checkDb(){
        return db != null;
    }
    //------------------------------------------------------------------
    //Публичные методы
    public SQLiteDatabase getDb() {
        return db;
    }

    public CanaryDBHelper getHelper() {
        return helper;
    }

    //------------------------------------------------------------------
    //DB Queries
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return checkDb() ? db.rawQuery(sql, selectionArgs) : null;
    }

    public int update(ContentValues cv, String whereClause) {
        // No bind arguments are passed, so any values must already be written into whereClause.
        // The result is the number of rows changed.
        return checkDb() ? db.update("kar_list", cv, whereClause, null) : -1;
    }

    public int getCount(String where){
        // where is appended verbatim after WHERE and must be a complete SQL condition.
        // Returns -1 without a database.
        String selectQuery = "select * from " + "kar_list" + " where " + where;
        Cursor cursor = rawQuery(selectQuery, null);
        if (cursor == null) {
            return -1;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * With searchText "abc", the array becomes ["%ABC%", "%ABC%", "ABC"]: the two patterns for the
     * LIKE clauses and the exact value for number. Each case trims the array so its length matches
     * the number of ? placeholders. ALL keeps all three, in placeholder order. FAVORITE ignores
     * the text and passes null. ID passes the text unchanged, without upper-casing.
     */
    public Cursor find(SearchTypeEnum searchType, String searchText) {
        StringBuilder selectQuery = new StringBuilder("select * from ").append("kar_list").append(" where ");
        // number is matched exactly, artist and song by substring
        String[] aSearchText = new String[3];
        aSearchText[2] = searchText.toUpperCase();
        aSearchText[1] = "%" + aSearchText[2] + "%";
        aSearchText[0] = aSearchText[1];
        switch (searchType) {
            case ARTIST:
                selectQuery.append(COLUMN_ARTIST).append(LIKE);
                // copyOfRange(0, 1) leaves a one-element array for the single placeholder.
                // rawQuery needs the argument count to match the placeholders.
                aSearchText = Arrays.copyOfRange(aSearchText, 0, 1);
                break;
            case SONG:
                selectQuery.append(COLUMN_SONG).append(LIKE);
                aSearchText = Arrays.copyOfRange(aSearchText, 1, 2);
                break;
            case NUMBER:
                selectQuery.append(COLUMN_NUMBER + " = ?");
                aSearchText = Arrays.copyOfRange(aSearchText, 2, 3);
                break;
            case ALL:
                selectQuery.append(COLUMN_ARTIST).append(LIKE).append("or ").append(COLUMN_SONG).append(LIKE).append("or ").append(COLUMN_NUMBER + " = ?");
                break;
            case FAVORITE:
                selectQuery.append(COLUMN_IS_FAVORITE).append(" = 1 ");
                aSearchText = null;
                break;
            case ID:
                selectQuery.append(COLUMN_ID).append(" = ?");
                aSearchText = new String[]{searchText};
                break;
            default:
                selectQuery.append(COLUMN_ARTIST).append(LIKE);
                aSearchText = Arrays.copyOfRange(aSearchText, 0, 1);
                break;
        }
        return db.rawQuery(selectQuery.toString(), aSearchText);
    }

    /**
     * Returns the new flag value. A stored 1 becomes 0, and any other value becomes 1. The id is
     * written directly into both the select and the update conditions. moveToFirst expects a row
     * with that id to exist.
     */
    public int changeFav(String id){
        int result = 0;
        Cursor c = db.query("kar_list", new String[]{COLUMN_IS_FAVORITE},
                COLUMN_ID + " = " + id, null, null, null, null);
        c.moveToFirst();
        int i = c.getInt(c.getColumnIndex(COLUMN_IS_FAVORITE));
        result = i==1 ? 0 : 1;
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_IS_FAVORITE,result);
        update(cv, COLUMN_ID + " = " + id);
        c.close();
        return result;
    }


}
