// Stand-in for Forge's Event: the base class of every event, cancelable by any listener.
package net.minecraftforge.eventbus.api;

public abstract class Event {
    private boolean canceled;

    public void setCanceled(boolean cancel) {
        this.canceled = cancel;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
