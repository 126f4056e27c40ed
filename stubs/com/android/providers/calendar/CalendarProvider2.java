// Stand-in for Android's calendar provider (authority com.android.calendar, CalendarContract), which Robolectric lacks:
// the host side registers it for the authority and inserts the calendars and events of the run through the
// ContentResolver (CalendarContract.Calendars / Events CONTENT_URI). It keeps them in an in-memory SQLite database,
// answers queries with the columns, selection and arguments given, and notifies the URI's observers on each change.
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider2 extends ContentProvider {
  private SQLiteDatabase db;

  @Override
  public boolean onCreate() {
    db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, "
        + "calendar_displayName TEXT, isPrimary INTEGER)");
    db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, "
        + "dtstart INTEGER, dtend INTEGER, allDay INTEGER NOT NULL DEFAULT 0)");
    return true;
  }

  private static String table(Uri uri) {
    String path = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
    switch (path) {
      case "calendars":
        return "Calendars";
      case "events":
        return "Events";
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
  }

  // content://com.android.calendar/events/7 narrows to row 7.
  private static String withId(Uri uri, String selection) {
    if (uri.getPathSegments().size() < 2) return selection;
    String byId = "_id = " + ContentUris.parseId(uri);
    return selection == null ? byId : "(" + selection + ") AND " + byId;
  }

  private void changed(Uri uri) {
    getContext().getContentResolver().notifyChange(uri, null);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor cursor = db.query(table(uri), projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long id = db.insert(table(uri), null, values);
    changed(uri);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count = db.delete(table(uri), withId(uri, selection), selectionArgs);
    changed(uri);
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count = db.update(table(uri), values, withId(uri, selection), selectionArgs);
    changed(uri);
    return count;
  }

}
