// Stand-in for the host type net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (skeleton).
package net.minecraftforge.fml.event.lifecycle;


public class FMLClientSetupEvent {
    public Object enqueueWork(Runnable work) {
        return null;
    }
}
