package app.channel.list;

/**
 * SQL text together with the arguments that bindTo applies to a program.
 */
public interface SqlStatement {
    void bindTo(SqlProgram program);

    int getArgCount();

    String getSql();
}
