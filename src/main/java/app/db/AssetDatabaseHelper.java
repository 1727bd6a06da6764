/*
 * Replaces the app's SQLite database with the copy bundled in assets under db/, once for each
 * DATABASE_VERSION. The last copied version is kept in a private SharedPreferences file, keyed by
 * the database name. When that version is lower, the old database is deleted and the asset is
 * streamed over it. The constructor does this before SQLiteOpenHelper first opens the file, and
 * onCreate calls it again. onUpgrade does nothing, so a version bump here is handled only by the
 * copy.
 */
package app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetDatabaseHelper extends SQLiteOpenHelper {
    public Context context;
    public SharedPreferences prefs;

    /**
     * Retries left after a failed copy, shared by every call on this instance and never reset;
     * from 3, one call tries at most four times.
     */
    public int copyAttempts = 3;
    private static final int DATABASE_VERSION = 10;
    public static final String DATABASE_NAME = "diffrences.db";


    public AssetDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        this.prefs = context.getSharedPreferences(context.getPackageName() + ".database_versions", Context.MODE_PRIVATE);
        // Copied before the first open: a copy made inside onCreate would replace the file under
        // the handle already opened, so that first open would not see the copied tables.
        copyDatabaseFromAssets();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        copyDatabaseFromAssets();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // !!! synchronize on this !!!
    public synchronized void copyDatabaseFromAssets() {
        // A missing key reads as 0, so a fresh install always copies.
        int storedVersion = prefs.getInt(DATABASE_NAME, 0);

        if (storedVersion >= DATABASE_VERSION) return;

        // The old file goes first, so the copy starts from an empty path.
        context.deleteDatabase(DATABASE_NAME);

        try {
            String path = "db/" + DATABASE_NAME;
            InputStream inputStream = context.getAssets().open(path);
            // both streams are closed on a failed copy too, before the retry opens new ones
            try {
                String newDbFile = context.getDatabasePath(DATABASE_NAME).getPath();
                File outFile = new File(newDbFile);
                //noinspection ResultOfMethodCallIgnored
                outFile.getParentFile().mkdirs();

                FileOutputStream fileOutputStream = new FileOutputStream(newDbFile);
                try {
                    byte[] buffer = new byte[4096];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, length);
                    }

                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
            } finally {
                inputStream.close();
            }

            // Recorded only after both streams close without error, so an interrupted copy keeps
            // the old number and the next call copies again.
            prefs.edit().putInt(DATABASE_NAME, DATABASE_VERSION).apply();

        } catch (Throwable e) {
            e.printStackTrace();
            // Each retry deletes the file and copies from the start.
            if (copyAttempts > 0) {
                copyAttempts--;
                copyDatabaseFromAssets();
            }
        }

    }
}
