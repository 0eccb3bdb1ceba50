package app.channel.list;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pending action by name and type; ItemCreator reads it back in the order writeToParcel writes
 * it.
 */
public final class ParcelableAction implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ItemCreator();
    public String name;
    public int type;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeInt(this.type);
    }
}
