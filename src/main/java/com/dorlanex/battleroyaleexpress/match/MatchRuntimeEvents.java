/*
 * Forwards Forge server events to the per-server MatchRuntimeService, which makes all match
 * decisions. The end of each server tick drives the runtime. Damage at or above a player's lethal
 * threshold is offered to the runtime, which may cancel it. Deaths of players, and of entities
 * tagged as managed bots, are reported only when the runtime agrees they count. A shared helper
 * resolves the attacker once per event. On server stop, match, bot, inventory and queue state are
 * torn down, and the per-server registries are removed last.
 */
package com.dorlanex.battleroyaleexpress.match;

import com.dorlanex.battleroyaleexpress.bot.BotRuntimeService;
import com.dorlanex.battleroyaleexpress.inventory.InventoryIsolationService;
import com.dorlanex.battleroyaleexpress.queue.EnrollmentQueue;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "battleroyaleexpress",
    bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MatchRuntimeEvents {
  private MatchRuntimeEvents() {}

  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent event) {
    // The event fires in both START and END phases, so this check makes the runtime tick only once
    // per server tick.
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    MatchRuntimeService.forServer(event.getServer()).tick(event.getServer());
  }

  @SubscribeEvent
  public static void onLivingDamage(LivingDamageEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
      return;
    }
    // Ignores damage in a level whose f_46443_ flag is set.
    if (serverPlayer.m_9236_().f_46443_) {
      return;
    }

    // Damage below the sum of m_21223_() and m_6103_() cannot finish the player, so it passes
    // through untouched. For example, 6 plus 4 gives a threshold of 10, and a 9.5 hit returns
    // here.
    float lethalThreshold = serverPlayer.m_21223_() + serverPlayer.m_6103_();
    if (event.getAmount() < lethalThreshold) {
      return;
    }

    UUID attackerId = resolveAttackerEntityId(event.getSource().m_7639_(), event.getEntity());
    MatchRuntimeService runtimeService = MatchRuntimeService.forServer(serverPlayer.f_8924_);
    // A true result means the runtime handled the would-be kill itself, so the damage is cancelled
    // and the vanilla death does not follow.
    if (runtimeService.handlePlayerLethalDamage(
        serverPlayer.f_8924_, serverPlayer, event.getSource(), attackerId)) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent
  public static void onLivingDeath(LivingDeathEvent event) {
    // Resolved before the type check because both the player branch and the bot branch pass it on.
    UUID attackerId = resolveAttackerEntityId(event.getSource().m_7639_(), event.getEntity());

    if (event.getEntity() instanceof ServerPlayer serverPlayer) {
      MatchRuntimeService runtimeService = MatchRuntimeService.forServer(serverPlayer.f_8924_);
      // Deaths the runtime does not count are left to vanilla handling and have no match effect.
      if (!runtimeService.shouldCountDeath(serverPlayer.m_20148_(), event.getSource(), attackerId)) {
        return;
      }
      runtimeService.handlePlayerDeath(serverPlayer.f_8924_, serverPlayer.m_20148_());
      return;
    }
    // Non-player deaths in a level whose f_46443_ flag is set are ignored.
    if (event.getEntity().m_9236_().f_46443_) {
      return;
    }

    CompoundTag entityTag = event.getEntity().getPersistentData();
    // Only entities carrying both the breManaged and breBot persistent flags count as match bots;
    // other mob deaths are ignored.
    if (entityTag.m_128471_("breManaged") && entityTag.m_128471_("breBot")) {
      MinecraftServer server = event.getEntity().m_20194_();
      // When m_20194_() returns null there is no server runtime to report the bot death to.
      if (server != null) {
        MatchRuntimeService runtimeService = MatchRuntimeService.forServer(server);
        if (!runtimeService.shouldCountDeath(
            event.getEntity().m_20148_(), event.getSource(), attackerId)) {
          return;
        }
        runtimeService.handleBotDeath(server, event.getEntity().m_20148_());
      }
    }
  }

  @SubscribeEvent
  public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
      return;
    }
    MatchRuntimeService.forServer(serverPlayer.f_8924_)
        .handlePlayerLogout(serverPlayer.f_8924_, serverPlayer.m_20148_());
  }

  @SubscribeEvent
  public static void onServerStopped(ServerStoppedEvent event) {
    // Order matters: the match runtime is cleared first, then bots are despawned and online
    // inventories restored. Only after that are the queue and runtime registry entries for this
    // server removed.
    MatchRuntimeService.forServer(event.getServer()).clear(event.getServer());
    BotRuntimeService.forServer(event.getServer()).despawnAll(event.getServer());
    InventoryIsolationService.forServer(event.getServer()).restoreAllOnline(event.getServer());
    EnrollmentQueue.removeServer(event.getServer());
    MatchRuntimeService.removeServer(event.getServer());
  }

  /**
   * Picks the UUID to credit for the damage. With no source entity, it falls back to the victim's
   * m_21188_() entity if there is one. A projectile is credited to its m_19749_() owner. Otherwise
   * it returns the source itself, or null. For example, an owned arrow yields the owner's UUID,
   * while an ownerless arrow yields the arrow's own UUID.
   */
  private static UUID resolveAttackerEntityId(Entity sourceEntity, Entity victimEntity) {
    if (sourceEntity == null && victimEntity instanceof LivingEntity livingEntity) {
      if (livingEntity.m_21188_() != null) {
        return livingEntity.m_21188_().m_20148_();
      }
    }
    if (sourceEntity instanceof Projectile projectile) {
      Entity owner = projectile.m_19749_();
      if (owner != null) {
        return owner.m_20148_();
      }
    }
    return sourceEntity == null ? null : sourceEntity.m_20148_();
  }
}
