package app.channel.list;

import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

/**
 * Saved view state read back from a Parcel.
 */
public class ParcelState extends AbsSavedState {
    public ParcelState(Parcel source) {
        super(source);
    }
}
