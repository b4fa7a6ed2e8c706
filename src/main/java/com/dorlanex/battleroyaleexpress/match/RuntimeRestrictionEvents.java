/*
 * Enforces match-time restrictions by cancelling Forge events, consulting the per-server
 * MatchRuntimeService for each decision. Restricted human participants cannot change dimension,
 * sleep or use spawn eggs, and each refusal sends them a message. Entities flagged as managed bots
 * never change dimension. Attacks go through three checks in order: bot damage from outside the
 * match, damage from an external attacker, and pregame combat started by a player. The first check
 * that applies cancels the attack.
 */
package com.dorlanex.battleroyaleexpress.match;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
    modid = "battleroyaleexpress",
    bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RuntimeRestrictionEvents {
  /**
   * An entity counts as a managed bot only when both of these persistent-data flags are true.
   */
  private static final String TAG_IS_BOT = "breBot";
  private static final String TAG_MANAGED = "breManaged";

  private RuntimeRestrictionEvents() {}

  @SubscribeEvent
  public static void onEntityTravelDimension(EntityTravelToDimensionEvent event) {
    if (event.getEntity() instanceof ServerPlayer player) {
      MatchRuntimeService runtimeService = MatchRuntimeService.forServer(player.f_8924_);
      // A restricted player is stopped and told why, and the handler returns before reaching the
      // bot check.
      if (runtimeService.isHumanParticipantRestricted(player.m_20148_())) {
        event.setCanceled(true);
        player.m_5661_(
            Component.m_237113_("dimension_change_blocked_during_match"), true);
        return;
      }
    }

    // Applies to any entity type: managed bots are always kept in their dimension, and no message
    // is sent.
    if (event.getEntity().getPersistentData().m_128471_(TAG_MANAGED)
        && event.getEntity().getPersistentData().m_128471_(TAG_IS_BOT)) {
      event.setCanceled(true);
    }
  }

  @SubscribeEvent
  public static void onPlayerSleepInBed(PlayerSleepInBedEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) {
      return;
    }
    MatchRuntimeService runtimeService = MatchRuntimeService.forServer(player.f_8924_);
    if (!runtimeService.isHumanParticipantRestricted(player.m_20148_())) {
      return;
    }
    // OTHER_PROBLEM makes the sleep attempt fail without one of the specific vanilla reasons.
    event.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
    player.m_5661_(Component.m_237113_("sleep_blocked_during_match"), true);
  }

  @SubscribeEvent
  public static void onSpawnEggUse(PlayerInteractEvent.RightClickItem event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) {
      return;
    }
    // Only spawn eggs are blocked; every other right-click item passes through.
    if (!(event.getItemStack().m_41720_() instanceof SpawnEggItem)) {
      return;
    }
    MatchRuntimeService runtimeService = MatchRuntimeService.forServer(player.f_8924_);
    if (!runtimeService.isHumanParticipantRestricted(player.m_20148_())) {
      return;
    }
    // Both the cancellation result and the cancel flag are set, so the click ends as FAIL rather
    // than falling through.
    event.setCancellationResult(InteractionResult.FAIL);
    event.setCanceled(true);
    player.m_5661_(Component.m_237113_("spawn_egg_blocked_during_match"), true);
  }

  @SubscribeEvent
  public static void onLivingAttack(LivingAttackEvent event) {
    // Attacks in a level whose f_46443_ flag is set are ignored.
    if (event.getEntity().m_9236_().f_46443_) {
      return;
    }
    // The runtime is found through the victim level's server, so a level that is not a ServerLevel
    // has nothing to consult.
    if (!(event.getEntity().m_9236_() instanceof ServerLevel serverLevel)) {
      return;
    }
    MatchRuntimeService runtimeService = MatchRuntimeService.forServer(serverLevel.m_7654_());
    // Projectiles are traced to their owner, so a shot counts as the shooter's attack; the id is
    // null when there is no source entity.
    Entity trueAttacker = resolveAttackerEntity(event.getSource().m_7639_());
    UUID attackerEntityId = trueAttacker == null ? null : trueAttacker.m_20148_();
    // This check runs even when the attacker id is null, leaving the runtime to judge
    // attacker-less damage to bots.
    if (runtimeService.shouldBlockBotNonBrDamage(
        event.getEntity().m_20148_(), event.getSource(), attackerEntityId)) {
      event.setCanceled(true);
      return;
    }
    // The external-damage check needs a known attacker, so damage without one skips it.
    if (attackerEntityId != null
        && runtimeService.shouldBlockExternalDamage(attackerEntityId, event.getEntity().m_20148_())) {
      event.setCanceled(true);
      return;
    }
    // Pregame blocking applies only to attacks by a server player; attacks by mobs and other
    // entities end here.
    ServerPlayer attackerPlayer = resolveAttackerPlayer(trueAttacker);
    if (attackerPlayer == null) {
      return;
    }
    Entity victim = event.getEntity();
    if (!runtimeService.shouldBlockPregameHumanCombat(
        attackerPlayer.m_20148_(), victim.m_20148_())) {
      return;
    }
    event.setCanceled(true);
    // A player victim sees the PvP message. The reference check stops a player who hit themself,
    // for example with their own arrow, from getting it twice.
    if (victim instanceof ServerPlayer victimPlayer) {
      victimPlayer.m_5661_(
          Component.m_237113_("pregame_pvp_blocked_until_match_start"), true);
      if (attackerPlayer != victimPlayer) {
        attackerPlayer.m_5661_(
            Component.m_237113_("pregame_pvp_blocked_until_match_start"), true);
      }
    } else {
      // For a non-player victim, only the attacker is told.
      attackerPlayer.m_5661_(
          Component.m_237113_("pregame_combat_blocked_until_match_start"), true);
    }
  }

  /**
   * Returns the projectile's owner when it has one; otherwise it returns the source entity
   * unchanged, which may be null.
   */
  private static Entity resolveAttackerEntity(Entity sourceEntity) {
    if (sourceEntity instanceof Projectile projectile && projectile.m_19749_() != null) {
      return projectile.m_19749_();
    }
    return sourceEntity;
  }

  /**
   * Only a direct ServerPlayer counts; any other entity, or null, yields null.
   */
  private static ServerPlayer resolveAttackerPlayer(Entity sourceEntity) {
    if (sourceEntity instanceof ServerPlayer directPlayer) {
      return directPlayer;
    }
    return null;
  }
}
