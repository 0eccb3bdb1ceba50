/*
 * Rebuilds an IntentSenderRequest from a Parcel by reading an IntentSender, an Intent and two
 * ints, in that order; the writer must use the same order.
 */
package app.channel.list;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.activity.result.IntentSenderRequest;

public final class PendingActionCreator implements Parcelable.Creator<IntentSenderRequest> {
    @Override
    public IntentSenderRequest createFromParcel(Parcel parcel) {
        Parcelable parcelable = parcel.readParcelable(IntentSender.class.getClassLoader());
        // The sender is required and checked, while the Intent read next has no null check.
        Checks.checkNotNull(parcelable);
        IntentSender sender = (IntentSender) parcelable;
        Intent intent = (Intent) parcel.readParcelable(Intent.class.getClassLoader());
        int flagsMask = parcel.readInt();
        int flagsValues = parcel.readInt();
        return new IntentSenderRequest(sender, intent, flagsMask, flagsValues);
    }

    @Override
    public IntentSenderRequest[] newArray(int size) {
        return new IntentSenderRequest[size];
    }
}
