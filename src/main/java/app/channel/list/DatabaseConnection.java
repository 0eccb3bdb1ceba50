package app.channel.list;

/**
 * An open connection to a database.
 */
public interface DatabaseConnection {
}
