// Replacement for cwac-loaderex's SQLiteCursorLoader: runs a raw query on a SQLiteOpenHelper in the background
// and delivers the Cursor to a support LoaderManager.
package com.commonsware.cwac.loaderex.acl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.AsyncTaskLoader;

public class SQLiteCursorLoader extends AsyncTaskLoader<Cursor> {
    private final SQLiteOpenHelper db;
    private final String rawQuery;
    private final String[] args;
    private Cursor cursor;

    public SQLiteCursorLoader(Context context, SQLiteOpenHelper db, String rawQuery, String[] args) {
        super(context);
        this.db = db;
        this.rawQuery = rawQuery;
        this.args = args;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor c = db.getReadableDatabase().rawQuery(rawQuery, args);
        c.getCount();
        return c;
    }

    @Override
    public void deliverResult(Cursor c) {
        if (isReset()) {
            if (c != null) c.close();
            return;
        }
        Cursor old = cursor;
        cursor = c;
        if (isStarted()) super.deliverResult(c);
        if (old != null && old != c) old.close();
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) deliverResult(cursor);
        if (takeContentChanged() || cursor == null) forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor c) {
        if (c != null) c.close();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (cursor != null) cursor.close();
        cursor = null;
    }
}
