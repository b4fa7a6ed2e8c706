/*
 * Decides whether a player's queue join covers only that player or their whole scoreboard team,
 * and returns the outcome as a Resolution record. resolve first applies the optional survival-mode
 * gate to the initiator. It then widens the join to the team only when every listed member is
 * online, shares the initiator's level, passes the same gate and is not yet in the given
 * QueueState; any failure falls back to a solo group. Resolution carries the outcome, a group key
 * and an immutable member list.
 */
package com.dorlanex.battleroyaleexpress.queue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.scores.Team;

public final class ParticipantResolver {
    private ParticipantResolver() {
    }

    /**
     * Only a failed survival check on the initiator rejects the join; every teammate problem
     * yields a solo Resolution instead. With requireSurvivalMode false, both survival checks are
     * skipped.
     */
    public static Resolution resolve(ServerPlayer initiator, QueueState queueState, boolean requireSurvivalMode) {
        if (requireSurvivalMode && !isSurvival(initiator)) {
            return Resolution.rejected("join_requires_survival_mode");
        }

        Team scoreboardTeam = initiator.m_5647_();
        if (scoreboardTeam == null) {
            return Resolution.solo(List.of(initiator));
        }

        // The copy keeps the team's name order and drops duplicate names, so onlineMembers, and
        // therefore the team Resolution, follows that order.
        Set<String> rawMembers = new LinkedHashSet<>(scoreboardTeam.m_6809_());
        // A team listing fewer than two names counts as solo.
        if (rawMembers.size() < 2) {
            return Resolution.solo(List.of(initiator));
        }

        // Any teammate that is offline, in another level, not in survival or already queued drops the join to solo.
        List<ServerPlayer> onlineMembers = new ArrayList<>();
        for (String memberName : rawMembers) {
            // Names are looked up through the initiator's server player list, and a null result
            // means no online player has that name.
            ServerPlayer member = initiator.f_8924_.m_6846_().m_11255_(memberName);
            if (member == null) {
                return Resolution.solo(List.of(initiator));
            }
            onlineMembers.add(member);
        }

        // These checks run only after every name has resolved, so one offline name ends the join
        // before any level or queue check. For example, a three-name team whose second member is
        // already queued gives a solo group holding only the initiator, keyed "solo:" plus the
        // initiator's UUID.
        for (ServerPlayer member : onlineMembers) {
            if (member.m_9236_() != initiator.m_9236_()) {
                return Resolution.solo(List.of(initiator));
            }
            if (requireSurvivalMode && !isSurvival(member)) {
                return Resolution.solo(List.of(initiator));
            }
            if (queueState.hasParticipant(member.m_20148_())) {
                return Resolution.solo(List.of(initiator));
            }
        }

        // Resolution.team adds a "team:" prefix, so team keys and "solo:" keys never collide.
        return Resolution.team(scoreboardTeam.m_5758_(), onlineMembers);
    }

    private static boolean isSurvival(ServerPlayer player) {
        return player.f_8941_.m_9290_().m_46409_();
    }

    public record Resolution(
            boolean accepted,
            boolean team,
            String groupKey,
            List<ServerPlayer> members,
            String message
    ) {
        /**
         * List.copyOf makes members immutable and throws on a null list or a null element.
         */
        public Resolution {
            members = List.copyOf(members);
        }

        public int size() {
            return members.size();
        }

        public List<UUID> memberUuids() {
            return members.stream()
                    .map(Entity::m_20148_)
                    .toList();
        }

        /**
         * A rejected result has accepted false, an empty key and no members, so size() returns 0.
         */
        static Resolution rejected(String message) {
            return new Resolution(false, false, "", List.of(), message);
        }

        /**
         * Needs a non-empty list, because the key is built from the first member's UUID.
         */
        static Resolution solo(List<ServerPlayer> members) {
            return new Resolution(true, false, "solo:" + members.get(0).m_20148_(), members, "solo_group_ready");
        }

        static Resolution team(String groupKey, List<ServerPlayer> members) {
            return new Resolution(true, true, "team:" + groupKey, members, "team_group_ready");
        }
    }
}
