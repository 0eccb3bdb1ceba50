package app.channel.list;

/**
 * Opens database connections by file name.
 */
public interface DatabaseDriver {
    DatabaseConnection open(String fileName);
}
