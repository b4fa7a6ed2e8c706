// Stand-in for the host type net.minecraftforge.eventbus.api.SubscribeEvent (skeleton).
package net.minecraftforge.eventbus.api;


@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface SubscribeEvent {
}
