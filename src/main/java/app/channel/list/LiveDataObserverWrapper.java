package app.channel.list;

import androidx.lifecycle.LiveData;

public abstract class LiveDataObserverWrapper {
    public boolean active;
    public final LiveData liveData;
    public int lastVersion;
    public final ObserverOwner owner;

    public LiveDataObserverWrapper(LiveData liveData, ObserverOwner observer) {
        this.liveData = liveData;
        // -1 marks that no version has been delivered yet.
        this.lastVersion = -1;
        this.owner = observer;
    }

    /**
     * Repeated calls with the same value do nothing, so the active counter moves only on a real
     * change.
     */
    public final void setActive(boolean value) {
        if (value != this.active) {
            this.active = value;
            LiveData liveData = this.liveData;
            int delta = value ? 1 : -1;
            // The counter is updated before dispatch, so the LiveData already counts this observer
            // as active when the value is delivered.
            liveData.changeActiveCounter(delta);

            if (this.active) {
                // Only becoming active triggers dispatch, so an observer receives the current
                // value on activation.
                liveData.dispatchingValue(this);
            }
        }
    }

    public void onActive() {
    }

    public boolean handleKeyEvent(KeyEventWrapper keyEvent) {
        return false;
    }

    public abstract boolean isOwnerActive();
}
