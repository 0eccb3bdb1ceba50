/*
 * Callback in which a PreferenceFragmentCompat asks its host to show a nested PreferenceScreen;
 * the host returns a boolean result.
 */
package app.channel.list;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

public interface PreferenceScreenListener {

  /** Handles showing a subscreen. */
  boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref);
}
