// Stand-in for Forge's IEventBus: an event bus that listeners and subscriber classes join.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    // The event type is the listener's parameter type; events it does not take are skipped.
    <T> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);

    // Registers the public static @SubscribeEvent methods of the class.
    void register(Class<?> subscriberClass);

    // Calls every listener that takes the event, in registration order; returns isCanceled().
    boolean post(Event event);
}
