/*
 * Holds the mod's single network channel and a counter that assigns packet ids. The channel is
 * created when the class loads, and both sides accept a connection only on an exact protocol
 * version match. register() runs its body only the first time, setting the counter to zero. After
 * that, nextPacketId() hands out 0, 1, 2 and so on in call order.
 */
package com.dorlanex.battleroyaleexpress.network;

import com.dorlanex.battleroyaleexpress.BREConstants;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class BRENetwork {
  private static final ResourceLocation CHANNEL_ID =
      new ResourceLocation("battleroyaleexpress", BREConstants.NETWORK_CHANNEL);
  public static final SimpleChannel CHANNEL =
      NetworkRegistry.newSimpleChannel(
          CHANNEL_ID,
          () -> BREConstants.NETWORK_PROTOCOL_VERSION,
          version -> BREConstants.NETWORK_PROTOCOL_VERSION.equals(version),
          version -> BREConstants.NETWORK_PROTOCOL_VERSION.equals(version));

  private static boolean registered;
  private static int nextPacketId;

  private BRENetwork() {}

  public static void register() {
    if (registered) {
      return;
    }
    registered = true;
    nextPacketId = 0;
  }

  public static int nextPacketId() {
    return nextPacketId++;
  }
}
