/*
 * Carries no data: writeToParcel writes nothing and the creator reads nothing, building a fresh
 * instance, so a Parcel round trip keeps only the object's type.
 */
package app.channel.list;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The saved state kept under one of a FragmentStateSnapshot's saved tags.
 */
public final class ParcelableTag implements Parcelable {
    public static final Parcelable.Creator<ParcelableTag> CREATOR = new Parcelable.Creator<ParcelableTag>() {
        @Override
        public ParcelableTag createFromParcel(Parcel parcel) {
            // Reads nothing, matching writeToParcel, so the parcel data after this object stays
            // aligned.
            return new ParcelableTag();
        }

        @Override
        public ParcelableTag[] newArray(int size) {
            return new ParcelableTag[size];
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
