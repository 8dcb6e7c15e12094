/*
 * Stand-in for the device's own contacts, SMS and call-log providers (authorities
 * com.android.contacts, sms and call_log), which Robolectric does not have: one provider over an
 * SQLite database, with the URIs and columns that SystemStateUtil reads. It starts empty, as a new
 * device does.
 */
package com.garsavio.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.Map;

public class DeviceStoresProvider extends ContentProvider {

    private static final Map<String, String> TABLES = Map.of(
            "com.android.contacts/contacts", "contacts",
            "com.android.contacts/data/phones", "phones",
            "com.android.contacts/data/emails", "emails",
            "sms/inbox", "sms_inbox",
            "call_log/calls", "calls");

    private SQLiteDatabase database;

    /**
     * Creates the provider and registers it for its three authorities, as the device has them.
     */
    public static void Register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.android.contacts;sms;call_log";
        Robolectric.buildContentProvider(DeviceStoresProvider.class).create(info);
    }

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        database.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
        database.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
        database.execSQL("CREATE TABLE sms_inbox (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, person INTEGER,"
                + " date INTEGER, body TEXT, read INTEGER DEFAULT 0)");
        database.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER)");
        return true;
    }

    private static String Table(Uri uri) {
        String table = TABLES.get(uri.getAuthority() + uri.getPath());
        if (table == null)
            throw new IllegalArgumentException("Unknown URI " + uri);
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database.query(Table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.insert(Table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(Table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(Table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
