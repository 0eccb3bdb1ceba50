/*
 * Relays ResourcesCompat font loading into a TextAppearanceState and a TextAppearanceFontCallback.
 * On success the typeface is combined with the state's text style, stored and marked resolved,
 * then passed on with false. On failure the state is still marked resolved and the reason code is
 * passed on unchanged.
 */
package app.channel.list;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class FontCallbackAdapter extends ResourcesCompat.FontCallback {
   public final TextAppearanceState state;
   public final TextAppearanceFontCallback callback;

   public FontCallbackAdapter(TextAppearanceState state, TextAppearanceFontCallback callback) {
      super();
      this.state = state;
      this.callback = callback;
   }

   @Override
   public final void onFontRetrieved(Typeface typeface) {
      this.state.font = Typeface.create(typeface, this.state.textStyle);
      this.state.fontResolved = true;
      this.callback.onFontRetrieved(this.state.font, false);
   }

   @Override
   public final void onFontRetrievalFailed(int reason) {
      this.state.fontResolved = true;
      this.callback.onFontRetrievalFailed(reason);
   }
}
