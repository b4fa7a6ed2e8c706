// Stand-in for Forge's RegisterGameTestsEvent: collects the classes whose @GameTest methods run.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;

/**
 * Stores test classes; Forge's event stores each class's methods.
 */
public class RegisterGameTestsEvent extends Event {
    private final List<Class<?>> testClasses = new ArrayList<>();

    public RegisterGameTestsEvent() {
    }

    public void register(Class<?> testClass) {
        if (!testClasses.contains(testClass)) {
            testClasses.add(testClass);
        }
    }

    public List<Class<?>> testClasses() {
        return testClasses;
    }
}
