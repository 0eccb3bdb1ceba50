package app.channel.list;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.accessibility.AccessibilityViewCommand.CommandArguments;

/**
 * An accessibility action kept on a view: its id, the command that performs it, and the class of
 * the arguments that command takes.
 */
public final class AccessibilityActionCompat {
    public final int id;
    public final AccessibilityViewCommand command;
    public final Class<? extends CommandArguments> commandArgumentClass;

    public AccessibilityActionCompat(int id, AccessibilityViewCommand command, Class<? extends CommandArguments> commandArgumentClass) {
        this.id = id;
        this.command = command;
        this.commandArgumentClass = commandArgumentClass;
    }

    public int getId() {
        return this.id;
    }
}
