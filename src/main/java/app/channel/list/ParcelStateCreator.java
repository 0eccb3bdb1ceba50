/*
 * Rebuilds ParcelState objects from a Parcel and allocates typed arrays, as Android's
 * Parcelable.Creator contract requires when unparceling.
 */
package app.channel.list;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelStateCreator implements Parcelable.Creator<ParcelState> {
    @Override
    public ParcelState createFromParcel(Parcel parcel) {
        return new ParcelState(parcel);
    }

    @Override
    public ParcelState[] newArray(int size) {
        return new ParcelState[size];
    }
}
