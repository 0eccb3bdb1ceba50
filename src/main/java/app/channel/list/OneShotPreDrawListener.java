/*
 * Runs a Runnable once, just before a View's next draw, and then unregisters itself. install
 * registers one instance both as a pre-draw listener and as an attach-state listener. The attach
 * callback keeps the cached ViewTreeObserver current. Either the first pre-draw or a detach
 * removes both registrations, so the action runs at most once and never after a detach.
 */
package app.channel.list;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * This ViewTreeObserver listener can be used to hook the first onPreDraw call for the underlying
 * View. The first onPreDraw call will execute the action once, and remove this listener from the
 * attached view. On subsequent use, another instance will be needed.
 */
public final class OneShotPreDrawListener
    implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

  public final View anchorView;
  public final Runnable action;
  /**
   * Replaced on every attach. Removal checks isAlive and falls back to the view's current observer
   * when this one is dead.
   */
  public ViewTreeObserver observer;

  public OneShotPreDrawListener(View anchorView, Runnable action) {
    this.anchorView = anchorView;
    this.observer = anchorView.getViewTreeObserver();
    this.action = action;
  }

  /**
   * Installs the provided action to be run on the first onPreDraw call on the provided View's
   * ViewTreeObserver.
   *
   * <p>Note: OnPreDraw will only be called on attached views. OnPreDraw will not run unless the View
   * is attached to Window.
   */
  public static void install(View view, Runnable action) {
    if (view == null) {
      throw new NullPointerException("view == null");
    }
    OneShotPreDrawListener preDrawListener = new OneShotPreDrawListener(view, action);
    view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    view.addOnAttachStateChangeListener(preDrawListener);
  }

  @Override
  public boolean onPreDraw() {
    if (observer.isAlive()) {
      observer.removeOnPreDrawListener(this);
    } else {
      anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
    }
    anchorView.removeOnAttachStateChangeListener(this);
    action.run();
    // Returning true lets the current draw pass go ahead.
    return true;
  }

  @Override
  public void onViewAttachedToWindow(View v) {
    observer = v.getViewTreeObserver();
  }

  @Override
  public void onViewDetachedFromWindow(View v) {
    if (observer.isAlive()) {
      observer.removeOnPreDrawListener(this);
    } else {
      anchorView.getViewTreeObserver().removeOnPreDrawListener(this);
    }
    anchorView.removeOnAttachStateChangeListener(this);
  }
}
