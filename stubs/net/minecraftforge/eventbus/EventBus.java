// Stand-in for Forge's event bus: calls listeners in registration order for each event they take.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> void addListener(Consumer<T> listener) {
        // The lambda's parameter type is erased: it is learnt from the cast the lambda does.
        listeners.add(new Listener(null, (Consumer<Object>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, (Consumer<Object>) (Consumer<?>) listener));
    }

    @Override
    public void register(Class<?> subscriberClass) {
        Method[] methods = subscriberClass.getDeclaredMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1) {
                method.setAccessible(true);
                listeners.add(new Listener(method.getParameterTypes()[0], event -> invoke(method, event)));
            }
        }
    }

    @Override
    public boolean post(Event event) {
        // Listeners here run only in registration order, with no priorities, and still run after
        // an earlier listener cancels the event, whereas Forge's bus skips an already canceled
        // event for listeners that did not ask to receive canceled ones.
        for (Listener listener : listeners) {
            listener.offer(event);
        }
        return event.isCanceled();
    }

    private static void invoke(Method method, Object event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private record Listener(Class<?> type, Consumer<Object> action, Map<Class<?>, Boolean> takes) {
        Listener(Class<?> type, Consumer<Object> action) {
            this(type, action, new ConcurrentHashMap<>());
        }

        void offer(Event event) {
            if (type != null) {
                if (type.isInstance(event)) {
                    action.accept(event);
                }
                return;
            }
            if (takes.get(event.getClass()) == Boolean.FALSE) {
                return;
            }
            try {
                action.accept(event);
                takes.put(event.getClass(), true);
            } catch (ClassCastException e) {
                // Thrown by the lambda's own cast of the event: the listener takes another type.
                String message = e.getMessage();
                if (message == null || !message.startsWith("class " + event.getClass().getName() + " cannot be cast")) {
                    throw e;
                }
                takes.put(event.getClass(), false);
            }
        }
    }
}
