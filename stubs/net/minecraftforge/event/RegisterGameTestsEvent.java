// Stand-in for the host type net.minecraftforge.event.RegisterGameTestsEvent (skeleton).
package net.minecraftforge.event;


public class RegisterGameTestsEvent {
    public void register(Class<?> testClass) {
    }
}
