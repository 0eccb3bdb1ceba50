/*
 * Parcelable creator that rebuilds SavedState from a Parcel, with the supplied class loader or
 * with null when none is given. It also allocates SavedState arrays of the requested size.
 */
package app.channel.list;

import android.os.Parcel;
import android.os.Parcelable;

public class SavedStateCreator implements Parcelable.ClassLoaderCreator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new SavedState(parcel, null);
   }

   @Override
   public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
      return new SavedState(parcel, classLoader);
   }

   @Override
   public final Object[] newArray(int size) {
      return new SavedState[size];
   }
}
