/*
 * Listener event that carries a SimpleBasePlayer.State snapshot and an integer selector. One
 * instance can be given to a ListenerSet and invoked once per registered listener with the same
 * state. Each invoke passes the listener and the state to one static SimpleBasePlayer method,
 * chosen by the selector.
 */
package app.channel.list;

import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.common.util.ListenerSet;

public final class PlayerStateEvent implements ListenerSet.Event {
  public final int eventType;
  public final SimpleBasePlayer.State state;

  /**
   * The selector comes second in the constructor but is stored first. Values 0 to 25 each pick a
   * different method.
   */
  public PlayerStateEvent(SimpleBasePlayer.State state, int i) {
    this.eventType = i;
    this.state = state;
  }

  @Override
  public final void invoke(Object eventListener) {
    // Registered listeners must implement Player.Listener, or this cast throws ClassCastException.
    Player.Listener listener = (Player.Listener) eventListener;
    // Every listener in one dispatch sees the same selector and state. Any selector outside 0 to
    // 25, including negatives, falls to the default branch and calls N.
    switch (this.eventType) {
      case 0:
        SimpleBasePlayer.J(state, listener);
        break;
      case 1:
        SimpleBasePlayer.E(state, listener);
        break;
      case 2:
        SimpleBasePlayer.j(state, listener);
        break;
      case 3:
        SimpleBasePlayer.b(state, listener);
        break;
      case 4:
        SimpleBasePlayer.U(state, listener);
        break;
      case 5:
        SimpleBasePlayer.e0(state, listener);
        break;
      case 6:
        SimpleBasePlayer.O(state, listener);
        break;
      case 7:
        SimpleBasePlayer.v(state, listener);
        break;
      case 8:
        SimpleBasePlayer.W(state, listener);
        break;
      case 9:
        SimpleBasePlayer.i(state, listener);
        break;
      case 10:
        SimpleBasePlayer.X(state, listener);
        break;
      case 11:
        SimpleBasePlayer.R(state, listener);
        break;
      case 12:
        SimpleBasePlayer.f0(state, listener);
        break;
      case 13:
        SimpleBasePlayer.d(state, listener);
        break;
      case 14:
        SimpleBasePlayer.x(state, listener);
        break;
      case 15:
        SimpleBasePlayer.k0(state, listener);
        break;
      case 16:
        SimpleBasePlayer.C(state, listener);
        break;
      case 17:
        SimpleBasePlayer.g0(state, listener);
        break;
      case 18:
        SimpleBasePlayer.T(state, listener);
        break;
      case 19:
        SimpleBasePlayer.B(state, listener);
        break;
      case 20:
        SimpleBasePlayer.d0(state, listener);
        break;
      case 21:
        SimpleBasePlayer.h0(state, listener);
        break;
      case 22:
        SimpleBasePlayer.P(state, listener);
        break;
      case 23:
        SimpleBasePlayer.h(state, listener);
        break;
      case 24:
        SimpleBasePlayer.k(state, listener);
        break;
      case 25:
        SimpleBasePlayer.q(state, listener);
        break;
      default:
        SimpleBasePlayer.N(state, listener);
        break;
    }
  }
}
