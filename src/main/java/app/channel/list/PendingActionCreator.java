/*
 * Rebuilds a PendingAction from a Parcel by reading an IntentSender, an Intent and two ints, in
 * that order; the writer must use the same order.
 */
package app.channel.list;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

public final class PendingActionCreator implements Parcelable.Creator<PendingAction> {
    @Override
    public PendingAction createFromParcel(Parcel parcel) {
        Parcelable parcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
        // The sender is required and checked, while the Intent read next has no null check.
        NullChecks.checkNotNull(parcelable);
        IntentSender sender = (IntentSender) parcelable;
        Intent intent = (Intent) parcel.readParcelable(Intent.class.getClassLoader());
        int firstInt = parcel.readInt();
        int secondInt = parcel.readInt();
        return new PendingAction(sender, intent, firstInt, secondInt);
    }

    @Override
    public PendingAction[] newArray(int size) {
        return new PendingAction[size];
    }
}
