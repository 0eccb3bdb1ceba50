package app.channel.list;

/**
 * Finds an index in a character sequence.
 */
public interface CharIndexer {
  /**
   * Returns an index found in the given input, searching from the given index.
   *
   * @param string the input to search
   * @param index  the index to start the search from
   * @return the index found
   */
  int findIndex(CharSequence string, int index);
}
