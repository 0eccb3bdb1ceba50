/*
 * Static permission helper. The private constructor prevents instances, and the rationale query
 * goes straight to the activity.
 */
package app.channel.list;

import androidx.fragment.app.FragmentActivity;

/**
 * Utility class for runtime permissions.
 */
public class PermissionUtils {
  private PermissionUtils() {
  }
  public static boolean shouldShowRationale(FragmentActivity activity, String permission) {
    return activity.shouldShowRequestPermissionRationale(permission);
  }
}
