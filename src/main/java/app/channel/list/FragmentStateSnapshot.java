/*
 * Carries string lists, a BackStackEntryState array, an int and typed lists across a Parcel.
 * CREATOR reads the fields in exactly the order writeToParcel writes them, so changing one side
 * without the other misaligns every later read.
 */
package app.channel.list;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class FragmentStateSnapshot implements Parcelable {
  public static final Parcelable.Creator<FragmentStateSnapshot> CREATOR =
      new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
          FragmentStateSnapshot snapshot = new FragmentStateSnapshot();
          snapshot.addedTags = parcel.createStringArrayList();
          snapshot.removedTags = parcel.createStringArrayList();
          snapshot.backStacks = parcel.createTypedArray(BackStackEntryState.CREATOR);
          snapshot.nextId = parcel.readInt();
          snapshot.parentTag = parcel.readString();
          snapshot.savedTags = parcel.createStringArrayList();
          snapshot.savedStates = parcel.createTypedArrayList(ParcelableTag.CREATOR);
          snapshot.pendingStates = parcel.createTypedArrayList(ParcelableAction.CREATOR);
          return snapshot;
        }

        @Override
        public final Object[] newArray(int size) {
          return new FragmentStateSnapshot[size];
        }
      };
  public ArrayList addedTags;
  public ArrayList removedTags;
  public BackStackEntryState[] backStacks;
  public int nextId;
  public ArrayList pendingStates;
  public String parentTag;
  public ArrayList savedTags;
  public ArrayList savedStates;

  /**
   * Starts the saved lists empty, while addedTags, removedTags, backStacks and pendingStates stay
   * null until assigned. A null list is written as absent and read back as null.
   */
  public FragmentStateSnapshot() {
    parentTag = null;
    savedTags = new ArrayList();
    savedStates = new ArrayList();
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void writeToParcel(Parcel p, int flags) {
    p.writeStringList(addedTags);
    p.writeStringList(removedTags);
    p.writeTypedArray(backStacks, flags);
    p.writeInt(nextId);
    p.writeString(parentTag);
    p.writeStringList(savedTags);
    p.writeTypedList(savedStates);
    p.writeTypedList(pendingStates);
  }

  /**
   * Leaves every field at its Java default, including the saved lists.
   */
  public FragmentStateSnapshot(int unused) {}
}
