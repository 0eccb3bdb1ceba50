package app.channel.list;

/**
 * The choice made in a single-choice list dialog: the clicked entry and the button that closed it.
 */
public final class ListDialogState {
    public int clickedEntryIndex = -1;
    public int whichButtonClicked;
}
