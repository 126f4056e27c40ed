/*
 * Keeps logs awaiting upload in one SQLite table. store encrypts each log through the LogEncryptor
 * under its tag, and load decrypts it. load returns rows in id order, so the oldest come first.
 * delete removes exactly the rows that a load returned, by their ids, so logs stored in between
 * survive. Every public method is synchronized on the store, so one thread's encrypt-and-insert
 * cannot interleave with another thread's read-and-decrypt.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import analytics.upload.LogEncryptor;
import entity.LogEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The logs waiting for upload, per tag, in a SQLite table. Each log is encrypted under the key of
 * its tag before it is written and decrypted when it is read back.
 */
public class PayloadStore {
    private static final String TABLE = "payloads";

    private final LogEncryptor encryptor;
    private final SQLiteOpenHelper helper;

    public PayloadStore(@NonNull Context context, @NonNull LogEncryptor encryptor) {
        this.encryptor = encryptor;
        this.helper = new SQLiteOpenHelper(context, "analytics_payloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The iv is stored next to the ciphertext because decrypt needs both. size holds
                // the byte size that the encryptor reports for the entry.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT NOT NULL,"
                        + " iv BLOB NOT NULL, content TEXT NOT NULL, size INTEGER NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public synchronized void store(@NonNull String tag, @NonNull String log) {
        LogEntry entry = encryptor.encrypt(tag, log);
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("iv", entry.getIv());
        values.put("content", entry.getContent());
        values.put("size", entry.getSizeInBytes());
        helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The oldest logs of the tag first, decrypted, at most limit of them.
     */
    @NonNull
    public synchronized List<LogEntry> load(@NonNull String tag, int limit) {
        List<LogEntry> logs = new ArrayList<>();
        // Try-with-resources closes the cursor even when decrypt throws partway through the rows.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT id, iv, content FROM " + TABLE + " WHERE tag = ? ORDER BY id LIMIT ?",
                new String[] {tag, String.valueOf(limit)})) {
            while (cursor.moveToNext()) {
                // Column indexes follow the SELECT list: 0 is id, 1 is iv and 2 is content. The id
                // is copied onto the decrypted entry so that delete can find its row later.
                LogEntry entry = encryptor.decrypt(tag, cursor.getBlob(1), cursor.getString(2));
                entry.setId(cursor.getLong(0));
                logs.add(entry);
            }
        }
        return logs;
    }

    public synchronized void delete(@NonNull List<LogEntry> logs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (LogEntry entry : logs) {
            // Deletes one row per entry, matched by id. An id whose row is already gone deletes
            // nothing.
            db.delete(TABLE, "id = ?", new String[] {String.valueOf(entry.getId())});
        }
    }

    public synchronized void deleteAll(@NonNull String tag) {
        helper.getWritableDatabase().delete(TABLE, "tag = ?", new String[] {tag});
    }
}
