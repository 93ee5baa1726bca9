/*
 * Reads and clears the record store used before Room, through a plain SQLiteOpenHelper on
 * record.db. getAllRecordMsgByAccount returns the rows whose terId text equals the account, newest
 * UpLoadTime first, as RecordEntity objects. deleteByTerId removes such rows. Both methods close
 * the helper when they finish, so each call opens the file again.
 */
package cn.zalvotec.record.data.local.olddb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The record store of the app's versions before Room: table "record" in "record.db", its rows
 * kept under the account that logged in (the tracker's id, for a one-tracker login) in column
 * terId. RecordDatabase.copyOldDB moves them to tb_record.
 */
public class RecordDao {
    /**
     * These names must match the file and table on existing installs, or no old rows are found.
     */
    static final String DB_NAME = "record.db";
    static final String TABLE = "record";

    private final SQLiteOpenHelper mHelper;

    public RecordDao(Context context) {
        // The application context keeps the helper from holding an Activity. Version 1 with an
        // empty onUpgrade means there is no path for changing the schema.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the file does not exist yet, so on a fresh install the table is
                // empty and the query returns an empty list. terId is TEXT here, matched against a
                // string.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (FileName TEXT PRIMARY KEY, RecID INTEGER,"
                        + " FileDir TEXT, FileSize INTEGER, Item INTEGER, Status INTEGER, Title TEXT,"
                        + " UpLoadTime TEXT, content TEXT, isRead INTEGER, terId TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public ArrayList<RecordEntity> getAllRecordMsgByAccount(String account) {
        ArrayList<RecordEntity> list = new ArrayList<>();
        // The order is a text sort of UpLoadTime, which is chronological only when every time is
        // written in one fixed-width form such as yyyy-MM-dd HH:mm:ss.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, null, "terId = ?", new String[]{account},
                null, null, "UpLoadTime desc");
        try {
            while (cursor.moveToNext()) {
                RecordEntity entity = new RecordEntity();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing.
                // terId is filtered on but not copied into the entity.
                entity.fileName = cursor.getString(cursor.getColumnIndexOrThrow("FileName"));
                entity.recID = cursor.getInt(cursor.getColumnIndexOrThrow("RecID"));
                entity.fileDir = cursor.getString(cursor.getColumnIndexOrThrow("FileDir"));
                entity.fileSize = cursor.getInt(cursor.getColumnIndexOrThrow("FileSize"));
                entity.item = cursor.getInt(cursor.getColumnIndexOrThrow("Item"));
                entity.status = cursor.getInt(cursor.getColumnIndexOrThrow("Status"));
                entity.title = cursor.getString(cursor.getColumnIndexOrThrow("Title"));
                entity.upLoadTime = cursor.getString(cursor.getColumnIndexOrThrow("UpLoadTime"));
                entity.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
                entity.isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
                list.add(entity);
            }
        } finally {
            cursor.close();
            // The cursor is closed before the helper, and both close even if reading a row throws.
            mHelper.close();
        }
        return list;
    }

    public void deleteByTerId(String terId) {
        // Removes every row with that terId value. The count of deleted rows is ignored.
        mHelper.getWritableDatabase().delete(TABLE, "terId = ?", new String[]{terId});
        mHelper.close();
    }
}
