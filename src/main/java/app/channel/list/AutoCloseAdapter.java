/*
 * Function object that applies the stored long argument to a SupportSQLiteDatabase in one of the
 * two ways Room's auto-closing database wrapper does: as the maximum size or as the page size.
 */
package app.channel.list;

import androidx.sqlite.db.SupportSQLiteDatabase;

public final class AutoCloseAdapter implements UnaryTransform {
  public final int kind;
  public final long argument;

  public AutoCloseAdapter(long argument, int kind) {
    this.kind = kind;
    this.argument = argument;
  }

  @Override
  public final Object invoke(Object obj) {
    // Kind 0 sets the maximum size and returns the size the database took; every other kind,
    // including negatives, sets the page size and returns null.
    switch (this.kind) {
      case 0: {
        SupportSQLiteDatabase database = (SupportSQLiteDatabase) obj;
        return database.setMaximumSize(argument);
      }
      default: {
        SupportSQLiteDatabase database = (SupportSQLiteDatabase) obj;
        database.setPageSize(argument);
        return null;
      }
    }
  }
}
