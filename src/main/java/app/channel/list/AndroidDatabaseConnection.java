package app.channel.list;

import android.database.sqlite.SQLiteDatabase;

/**
 * A connection to an Android SQLite database.
 */
public final class AndroidDatabaseConnection implements DatabaseConnection {
    public final SQLiteDatabase database;

    public AndroidDatabaseConnection(SQLiteDatabase database) {
        this.database = database;
    }
}
