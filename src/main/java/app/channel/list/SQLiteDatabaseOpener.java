/*
 * DatabaseDriver that opens the SQLite file at the given path, creating it if absent, with no
 * cursor factory. It wraps the database in an AndroidDatabaseConnection. A null fileName fails the
 * parameter check first.
 */
package app.channel.list;

import android.database.sqlite.SQLiteDatabase;

public final class SQLiteDatabaseOpener implements DatabaseDriver {

   @Override
   public final DatabaseConnection open(String fileName) {
      Checks.checkNotNullParameter("fileName", fileName);
      var database = SQLiteDatabase.openOrCreateDatabase(fileName, null);
      Checks.checkNotNull(database);
      return new AndroidDatabaseConnection(database);
   }
}
