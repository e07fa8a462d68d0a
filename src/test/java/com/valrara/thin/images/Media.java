/*
 * A content provider over an in-memory SQLite table that answers MediaStore image queries in
 * Robolectric tests, with helpers to register it and add gallery photos. install binds it to
 * MediaStore.AUTHORITY so content-resolver calls reach it. photo writes a solid-colour 400x300
 * JPEG under external storage, then inserts its row through the resolver, which lands in insert
 * here. Every URI maps to the one images table that onCreate builds.
 */
package com.valrara.thin.images;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The device's media store as the picker queries it: image rows with path, name and date, over real files. */
public class Media extends ContentProvider {
    /**
     * SQLiteDatabase.create(null) makes it in-memory, so rows last only as long as this provider
     * instance.
     */
    private SQLiteDatabase db;

    /** Registers the media store for this test. */
    public static void install() {
        // Must run before photo, or the resolver insert has no provider to reach.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** A photo in the gallery: a JPEG file on the device's storage and its media row. */
    public static String photo(String dir, String name, long dateAdded, int color) throws Exception {
        // dir may hold several levels: dir "DCIM/Camera" and name "a.jpg" give
        // <storage>/DCIM/Camera/a.jpg.
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        // The result is ignored because mkdirs returns false when the folders already exist;
        // without it FileOutputStream fails on a missing folder.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream, so the file is complete before its row exists.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        // Inserting through the resolver reaches the registered instance; the URI itself is
        // ignored by insert.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Equals the stored _data value, so tests can match rows by it.
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Column names match the MediaStore constants used in photo; _id is assigned by SQLite.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The uri is ignored; no grouping or having.
        return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns -1 on failure, and that -1 would be appended as the id.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, selection, args);
    }
}
