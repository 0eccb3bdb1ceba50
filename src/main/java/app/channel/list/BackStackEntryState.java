/*
 * A Parcelable with no fields. Writing puts nothing in the parcel, and reading returns a fresh
 * empty entry without consuming any data.
 */
package app.channel.list;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The saved form of one back stack entry, as a FragmentStateSnapshot carries it.
 */
public final class BackStackEntryState implements Parcelable {
    public static final Parcelable.Creator<BackStackEntryState> CREATOR = new Parcelable.Creator<BackStackEntryState>() {
        @Override
        public BackStackEntryState createFromParcel(Parcel parcel) {
            // Reads nothing, which matches writeToParcel writing nothing; if fields are added,
            // both sides must read and write them in the same order.
            return new BackStackEntryState();
        }

        @Override
        public BackStackEntryState[] newArray(int size) {
            return new BackStackEntryState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
