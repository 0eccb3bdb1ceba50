/*
 * Holds a notification action's icon, title, PendingIntent, extras and remote inputs, with
 * visibility on and generated replies allowed; the icon can be rebuilt on demand from a stored
 * resource id.
 */
package app.channel.list;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction {
  public final PendingIntent actionIntent;

  public final boolean allowGeneratedReplies;

  public boolean visible;

  public IconCompat icon;

  public int iconResId;

  public final Bundle extras;

  public final CharSequence title;

  public final RemoteInput[] remoteInputs;

  public NotificationAction(int iconResId, String title, PendingIntent pendingIntent) {
    // A resource id of 0 means no icon; this short form uses a fresh empty Bundle and no remote
    // inputs.
    this(iconResId != 0 ? IconCompat.createWithResource(null, "", iconResId) : null, title, pendingIntent, new Bundle(),
            null, null);
  }

  public final IconCompat getIcon() {
    // Recreates the icon lazily when only the resource id is known; with a null icon and an id of
    // 0 it returns null.
    if (this.icon == null && this.iconResId != 0) {
      this.icon = IconCompat.createWithResource(null, "", this.iconResId);
    }
    return this.icon;
  }

  public NotificationAction(IconCompat iconCompat, CharSequence charSequence,
                        PendingIntent pendingIntent, Bundle bundle, RemoteInput[] remoteInputArr,
                        RemoteInput[] remoteInputArr2) {
    this.visible = true;
    this.icon = iconCompat;
    // The resource id is kept only for icons that report type 2, and getIcon can later rebuild the
    // icon from it.
    if (iconCompat != null && iconCompat.getType() == IconCompat.TYPE_RESOURCE) {
      this.iconResId = iconCompat.getResId();
    }
    // The title is passed through NotificationTexts.limitLength before it is stored, so the stored text
    // may differ from the argument.
    this.title = NotificationTexts.limitLength(charSequence);
    this.actionIntent = pendingIntent;
    this.extras = bundle;
    this.remoteInputs = remoteInputArr;
    this.allowGeneratedReplies = true;
    this.visible = true;
  }
}
