// Stand-in for the host type net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (skeleton).
package net.minecraftforge.fml.event.lifecycle;


public class FMLCommonSetupEvent {
}
