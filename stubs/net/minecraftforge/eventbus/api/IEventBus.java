// Stand-in for the host type net.minecraftforge.eventbus.api.IEventBus (skeleton).
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    public abstract <T> void addListener(Consumer<T> listener);
}
