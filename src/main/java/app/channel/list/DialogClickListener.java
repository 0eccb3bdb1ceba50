/*
 * Handles item clicks in a single-choice list dialog. It records the chosen entry index on its
 * target, sets the button code to -1 and dismisses the dialog. kind picks the target type: 0 means
 * a ListDialogState, and any other value means a ListPreferenceDialogFragmentCompat. Both branches
 * store the same two facts.
 */
package app.channel.list;

import android.content.DialogInterface;

import androidx.preference.ListPreferenceDialogFragmentCompat;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final Object target;

    public DialogClickListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ListDialogState listDialogState = (ListDialogState) this.target;
                listDialogState.clickedEntryIndex = i;
                // -1 is DialogInterface.BUTTON_POSITIVE, so picking an item counts as confirming
                // with the positive button.
                listDialogState.whichButtonClicked = -1;
                dialogInterface.dismiss();
                return;
            default:
                // The cast throws ClassCastException if a nonzero kind is paired with any other
                // target type.
                ListPreferenceDialogFragmentCompat listPreferenceDialogFragmentCompat = (ListPreferenceDialogFragmentCompat) this.target;
                listPreferenceDialogFragmentCompat.mClickedDialogEntryIndex = i;
                listPreferenceDialogFragmentCompat.mWhichButtonClicked = -1;
                dialogInterface.dismiss();
                return;
        }
    }
}
