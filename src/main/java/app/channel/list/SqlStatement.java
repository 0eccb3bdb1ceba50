/*
 * Exposes SQL text and its argument count, and binds the arguments to a program.
 */
package app.channel.list;

import androidx.sqlite.db.SupportSQLiteProgram;

public interface SqlStatement {
    void bindTo(SupportSQLiteProgram program);

    int getArgCount();

    String getSql();
}
