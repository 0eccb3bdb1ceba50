/*
 * Rebuilds a ParcelableAction by reading its name string and then its type int. That read order
 * must match the order in which the object was written.
 */
package app.channel.list;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(final Parcel parcel) {
      ParcelableAction item = new ParcelableAction();
      item.name = parcel.readString();
      item.type = parcel.readInt();
      return item;
   }

   @Override
   public final Object[] newArray(final int size) {
      return new ParcelableAction[size];
   }
}
