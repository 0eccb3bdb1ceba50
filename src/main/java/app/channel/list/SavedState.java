package app.channel.list;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

/**
 * Saved view state read back from a Parcel with the given class loader.
 */
public class SavedState extends AbsSavedState {
    public SavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
    }
}
