/*
 * Opens the app's single SQLite file at schema version 1 and creates the downloads, bookmarks and
 * history tables on first open; each DAO builds its own helper over that file.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database: recorded downloads, bookmarks and history.
 */
class AppDatabase extends SQLiteOpenHelper {

    AppDatabase(Context context) {
        // The application context is passed on, so a helper never holds an activity.
        super(context.getApplicationContext(), "videodownloader.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE downloads (path TEXT PRIMARY KEY, url TEXT)");
        db.execSQL("CREATE TABLE bookmarks (url TEXT PRIMARY KEY, title TEXT, time INTEGER, image BLOB)");
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, title TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
