package com.pridalio.android.gamebase;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Starts the SDK when Android starts the app: it runs activeApp with the app's context, before
 * any activity and before the push provider (its initOrder in the manifest is higher). It holds
 * no data.
 */
public class GamebaseInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        GamebaseCore.getInstance().activeApp(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
