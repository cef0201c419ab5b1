/*
 * Keeps favourite trending videos in a local SQLite table and converts rows to and from
 * MyVideoLong. The database file carries the table's name and is rebuilt empty when its version
 * changes. Rows are keyed by a numeric id stored as text. addTrendingVideo replaces any row with
 * that id, getVideoLong and getAllVideosLong read rows back, and the delete methods remove one row
 * or all of them. Each method opens the database itself, so callers need no setup call.
 */
package com.lanlatia.mypet.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlatia.mypet.model.MyVideoLong;

import java.util.ArrayList;
import java.util.List;

public class FavouriteTrendVideosDBHelper extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "FavouriteTrendVideo";
    private static final int DATABASE_VERSION = 1;

    public FavouriteTrendVideosDBHelper(Context context) {
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All columns are text, and their order sets the cursor indexes 0 to 8. On read, id and
        // play_count are parsed back into numbers, while created_at and updated_at stay strings.
        String sqlQuery = "CREATE TABLE "+ TABLE_NAME +" ( id VARCHAR (255) PRIMARY KEY, " +
                "video_id VARCHAR (255) NOT NULL, image VARCHAR (255) NOT NULL, " +
                "description VARCHAR (255) NOT NULL, play_url VARCHAR (255) NOT NULL, " +
                "play_count VARCHAR (255) NOT NULL,type VARCHAR (255) NOT NULL," +
                "created_at VARCHAR (255) NOT NULL,updated_at VARCHAR (255) NOT NULL)";
        sqLiteDatabase.execSQL(sqlQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version change drops the table, so saved favourites do not survive an upgrade.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(sqLiteDatabase);
    }

    public void addTrendingVideo(MyVideoLong mvl){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", mvl.getId());
        values.put("video_id", mvl.getVideoId());
        values.put("image", mvl.getImage());
        values.put("description", mvl.getDesc());
        values.put("play_url", mvl.getPlayUrl());
        values.put("play_count", mvl.getPlayCount());
        values.put("type", mvl.getType());
        values.put("created_at", mvl.getCreatedAt());
        values.put("updated_at", mvl.getUpdateAt());

        // The id is turned into text with +"" to match the VARCHAR key. Deleting first makes a
        // second save of the same id overwrite the earlier row.
        db.delete(TABLE_NAME, "id = ?", new String[] {mvl.getId()+""});
        db.insert(TABLE_NAME, null, values);

        db.close();
    }

    public MyVideoLong getVideoLong(String id){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, "id = ?",
                new String[] {id}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        MyVideoLong mvl = new MyVideoLong();

        // When no row matches, moveToFirst returns false, so the method closes the cursor and
        // returns null.
        if(cursor !=null && cursor.moveToFirst()){
            String rId = cursor.getString(0);
            String videoId = cursor.getString(1);
            String image = cursor.getString(2);
            String desc = cursor.getString(3);
            String playUrl = cursor.getString(4);
            String playCount = cursor.getString(5);
            String type = cursor.getString(6);
            String createtAt = cursor.getString(7);
            String updateAt = cursor.getString(8);

            // id goes back through Integer.parseInt and play_count through Long.parseLong, so
            // non-numeric text in either column throws NumberFormatException.
            mvl.setId(Integer.parseInt(rId));
            mvl.setVideoId(videoId);
            mvl.setImage(image);
            mvl.setDesc(desc);
            mvl.setPlayUrl(playUrl);
            mvl.setPlayCount(Long.parseLong(playCount));
            mvl.setType(type);
            mvl.setCreatedAt(createtAt);
            mvl.setUpdateAt(updateAt);

            cursor.close();
            return mvl;
        }else {
            if (cursor != null) cursor.close();
            return null;
        }

    }

    public List<MyVideoLong> getAllVideosLong(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null,
                null, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        List<MyVideoLong> listMyVideoLong = new ArrayList<>();
        // If isAfterLast is true right after moveToFirst, the query found no rows and the list
        // stays empty. Otherwise the loop starts at the last row and steps back until it passes
        // the first, so the list is in reverse cursor order; rows 1, 2, 3 come out as 3, 2, 1.
        if(cursor != null && !cursor.isAfterLast()){
            cursor.moveToLast();
            do {
                MyVideoLong mvl = new MyVideoLong();
                String rId = cursor.getString(0);
                String videoId = cursor.getString(1);
                String image = cursor.getString(2);
                String desc = cursor.getString(3);
                String playUrl = cursor.getString(4);
                String playCount = cursor.getString(5);
                String type = cursor.getString(6);
                String createtAt = cursor.getString(7);
                String updateAt = cursor.getString(8);

                mvl.setId(Integer.parseInt(rId));
                mvl.setVideoId(videoId);
                mvl.setImage(image);
                mvl.setDesc(desc);
                mvl.setPlayUrl(playUrl);
                mvl.setPlayCount(Long.parseLong(playCount));
                mvl.setType(type);
                mvl.setCreatedAt(createtAt);
                mvl.setUpdateAt(updateAt);

                listMyVideoLong.add(mvl);
                cursor.moveToPrevious();
            }while (!cursor.isBeforeFirst());
        }
        if (cursor != null) cursor.close();

        return listMyVideoLong;
    }

    public void deleteVideos(MyVideoLong mvl) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the row whose id text equals this video's id; if nothing matches, nothing
        // is deleted.
        db.delete(TABLE_NAME, "id = ?", new String[] {mvl.getId()+""});
        db.close();
    }

    public void deleteAllVideos() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Every row is first read into objects, each parsed as above, and then deleted by id one
        // at a time.
        for(MyVideoLong mvl: getAllVideosLong()){
            db.delete(TABLE_NAME, "id = ?", new String[] {mvl.getId()+""});
        }
        db.close();
    }

}
