/*
 * Stores short videos marked as favourite in a local SQLite table and maps the rows back to
 * MyVideoShort objects. The database file is named after the table, holds only that table, and is
 * rebuilt empty on any version change. addHotVideo writes a row keyed by video_id, getVideoShort
 * and getAllVideosShort read rows back, and the delete methods remove one row or every row. Each
 * method opens the database itself, so no setup call is needed first.
 */
package com.lanlatia.mypet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlatia.mypet.model.MyVideoShort;

import java.util.ArrayList;
import java.util.List;

public class FavouriteHotVideosDBHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "FavouriteHotVideo";
    private static final int DATABASE_VERSION = 1;

    public FavouriteHotVideosDBHelper(Context context) {
        // TABLE_NAME is passed as the database name, so the file on disk shares the table's name.
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every column is text, including play_count and created_at, which the readers parse back
        // into ints; only language may be null. The column order here sets the cursor indexes 0 to
        // 7 used when reading.
        String sqlQuery = "CREATE TABLE "+ TABLE_NAME +" ( video_id VARCHAR (255) PRIMARY KEY, " +
                "image VARCHAR (255) NOT NULL, uri VARCHAR (255) NOT NULL, " +
                "play_count VARCHAR (255) NOT NULL, description VARCHAR (255) NOT NULL, " +
                "play_url VARCHAR (255) NOT NULL, language VARCHAR (255)," +
                "created_at VARCHAR (255) NOT NULL)";
        sqLiteDatabase.execSQL(sqlQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dropping the table discards every saved favourite before onCreate builds an empty one.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    public void addHotVideo(MyVideoShort mvs){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("video_id", mvs.getVideoId());
        values.put("image", mvs.getImage());
        values.put("uri", mvs.getUri());
        values.put("play_count", mvs.getPlayCount());
        values.put("description", mvs.getDesc());
        values.put("play_url", mvs.getPlayUrl());
        values.put("language", mvs.getLanguage());
        values.put("created_at", mvs.getCreatedAt());

        // Deleting any row with the same video_id before the insert makes a repeat save replace
        // the old row instead of clashing with the primary key.
        db.delete(TABLE_NAME, "video_id = ?", new String[] {mvs.getVideoId()});
        db.insert(TABLE_NAME, null, values);

        db.close();
    }

    public MyVideoShort getVideoShort(String videoId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "video_id = ?",
                                new String[] {videoId}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        MyVideoShort mvs = new MyVideoShort();

        // moveToFirst returns false when no row matched, so an unknown videoId closes the cursor
        // and returns null.
        if(cursor !=null && cursor.moveToFirst()){
            String rVideoId = cursor.getString(0);
            String image = cursor.getString(1);
            String uri = cursor.getString(2);
            String playCount = cursor.getString(3);
            String desc = cursor.getString(4);
            String playUrl = cursor.getString(5);
            String language = cursor.getString(6);
            String createdAt = cursor.getString(7);

            mvs.setVideoId(rVideoId);
            mvs.setImage(image);
            mvs.setUri(uri);
            // A stored play count that is not a plain whole number, such as "1.5k", makes
            // Integer.parseInt throw NumberFormatException.
            mvs.setPlayCount(Integer.parseInt(playCount));
            mvs.setDesc(desc);
            mvs.setPlayUrl(playUrl);
            mvs.setLanguage(language);
            mvs.setCreatedAt(Integer.parseInt(createdAt));

            cursor.close();
            return mvs;
        }else {
            if (cursor != null) cursor.close();
            return null;
        }

    }

    public List<MyVideoShort> getAllVideosShort(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null,
                null, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        List<MyVideoShort> listMyVideoShort = new ArrayList<>();
        // Right after moveToFirst, isAfterLast is true only for an empty result, which leaves the
        // list empty. Otherwise rows are walked from the last back to the first, so the list comes
        // out in reverse cursor order; rows A, B, C give C, B, A.
        if(cursor != null && !cursor.isAfterLast()){
            cursor.moveToLast();
            do {
                MyVideoShort mvs = new MyVideoShort();

                String rVideoId = cursor.getString(0);
                String image = cursor.getString(1);
                String uri = cursor.getString(2);
                String playCount = cursor.getString(3);
                String desc = cursor.getString(4);
                String playUrl = cursor.getString(5);
                String language = cursor.getString(6);
                String createdAt = cursor.getString(7);

                mvs.setVideoId(rVideoId);
                mvs.setImage(image);
                mvs.setUri(uri);
                mvs.setPlayCount(Integer.parseInt(playCount));
                mvs.setDesc(desc);
                mvs.setPlayUrl(playUrl);
                mvs.setLanguage(language);
                mvs.setCreatedAt(Integer.parseInt(createdAt));

                listMyVideoShort.add(mvs);
                // Stepping back from the first row lands before it, which ends the do-while.
                cursor.moveToPrevious();
            }while (!cursor.isBeforeFirst());
        }
        if (cursor != null) cursor.close();

        return listMyVideoShort;
    }

    public void deleteVideos(MyVideoShort mvs) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, "video_id = ?", new String[] {mvs.getVideoId()+""});
        db.close();
    }

    public void deleteAllVideos() {
        SQLiteDatabase db = this.getWritableDatabase();
        // All rows are read through getAllVideosShort first and then deleted one video_id at a
        // time; an empty table deletes nothing.
        for(MyVideoShort mvs: getAllVideosShort()){
            db.delete(TABLE_NAME, "video_id = ?", new String[] {mvs.getVideoId()+""});
        }
        db.close();
    }

}
