/*
 * Function object that passes a DatabaseHandle and the stored long argument to one of two static
 * helpers on Room's auto-closing database wrapper.
 */
package app.channel.list;

import androidx.room.support.AutoClosingRoomOpenHelper;

public final class AutoCloseAdapter implements UnaryTransform {
  public final int kind;
  public final long argument;

  public AutoCloseAdapter(long argument, int kind) {
    this.kind = kind;
    this.argument = argument;
  }

  @Override
  public final Object invoke(Object obj) {
    // Kind 0 calls c, and every other kind, including negatives, calls g.
    switch (this.kind) {
      case 0: {
        DatabaseHandle database = (DatabaseHandle) obj;
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.c(argument, database);
      }
      default: {
        DatabaseHandle database = (DatabaseHandle) obj;
        return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.g(argument, database);
      }
    }
  }
}
