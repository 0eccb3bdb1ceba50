/*
 * Handles item clicks in a single-choice list dialog and dismisses the dialog. kind picks the
 * target type: 0 means a ListDialogState, which records the chosen entry index and the button code
 * -1; any other value means a ListPreferenceDialogFragmentCompat, whose preference takes the
 * chosen entry's value.
 */
package app.channel.list;

import android.content.DialogInterface;

import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0:
                ListDialogState listDialogState = (ListDialogState) this.target;
                listDialogState.clickedEntryIndex = which;
                // Picking an item counts as confirming with the positive button.
                listDialogState.whichButtonClicked = DialogInterface.BUTTON_POSITIVE;
                dialogInterface.dismiss();
                return;
            default:
                // The cast throws ClassCastException if a nonzero kind is paired with any other
                // target type.
                ListPreferenceDialogFragmentCompat listPreferenceDialogFragmentCompat = (ListPreferenceDialogFragmentCompat) this.target;
                // The fragment keeps its clicked index to itself, so the chosen entry's value is
                // stored on its preference the way a positive close stores it, and the dialog is
                // then closed without storing anything again.
                ListPreference preference = (ListPreference) listPreferenceDialogFragmentCompat.getPreference();
                String value = preference.getEntryValues()[which].toString();
                if (preference.callChangeListener(value)) {
                    preference.setValue(value);
                }
                dialogInterface.dismiss();
                return;
        }
    }
}
