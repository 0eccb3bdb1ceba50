package app.channel.list;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public abstract class LiveDataObserverWrapper {
    public boolean active;
    public final LiveData liveData;
    public int lastVersion;
    public final Observer observer;

    public LiveDataObserverWrapper(LiveData liveData, Observer observer) {
        this.liveData = liveData;
        // -1 marks that no version has been delivered yet.
        this.lastVersion = -1;
        this.observer = observer;
    }

    /**
     * Repeated calls with the same value do nothing, so the active count of the LiveData moves
     * only on a real change.
     */
    public final void setActive(boolean value) {
        if (value != this.active) {
            this.active = value;
            if (this.active) {
                // Registering the observer makes the LiveData count it as active first and then
                // deliver the current value to it, so an observer receives the value on activation.
                this.liveData.observeForever(this.observer);
            } else {
                this.liveData.removeObserver(this.observer);
            }
        }
    }

    public void onActive() {
    }

    public boolean isAttachedTo(LifecycleOwner owner) {
        return false;
    }

    public abstract boolean isOwnerActive();
}
