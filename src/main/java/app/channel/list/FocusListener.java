/*
 * Routes focus changes to one of two presenter helpers, chosen by kind, and passes along the
 * stored presenter and data.
 */
package app.channel.list;

import android.view.View;

import androidx.leanback.widget.Presenter;

public final class FocusListener implements View.OnFocusChangeListener {
   public final int kind;
   public final Object data;
   public final Presenter presenter;

   public FocusListener(Presenter presenter, Object data, int kind) {
      this.kind = kind;
      this.presenter = presenter;
      this.data = data;
   }

   @Override
   public final void onFocusChange(View view, boolean hasFocus) {
      // Kind 0 expects a SearchFilter and its CategoryViewHolder, and any other kind expects a
      // VodCardPresenter and a ContentItem. A mismatch throws ClassCastException on the first
      // focus change.
      switch (kind) {
         case 0:
            SearchFilter.applyFocusState((SearchFilter) presenter, (SearchFilter.CategoryViewHolder) data, view, hasFocus);
            break;
         default:
            VodCardPresenter.dispatchFocus((VodCardPresenter)presenter, (ContentItem)data, view, hasFocus);
            break;
      }
   }
}
