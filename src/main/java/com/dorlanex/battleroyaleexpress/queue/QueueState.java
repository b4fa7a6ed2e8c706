/*
 * Holds one arena's enrollment queue: teams keyed by team id, an index from each participant's
 * UUID to their team id, an enrollment mode that starts as UNDECIDED and a reference team size
 * that starts at 0. addTeam and removeTeamForParticipant keep both maps in step, and the counts,
 * views and countdown check all read from them. The maps keep insertion order, so iteration
 * follows the order in which teams were added.
 */
package com.dorlanex.battleroyaleexpress.queue;

import com.dorlanex.battleroyaleexpress.team.BRTeamRuntime;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public final class QueueState {
    private final UUID arenaId;
    private final String arenaName;
    private final int minParticipants;
    private final int maxParticipants;
    private EnrollmentMode mode = EnrollmentMode.UNDECIDED;
    private int referenceTeamSize = 0;
    private final Map<UUID, BRTeamRuntime> teamsById = new LinkedHashMap<>();
    /**
     * Counts and membership checks read this index, so participantCount counts players, not teams.
     */
    private final Map<UUID, UUID> participantToTeam = new LinkedHashMap<>();

    public QueueState(UUID arenaId, String arenaName, int minParticipants, int maxParticipants) {
        this.arenaId = arenaId;
        this.arenaName = arenaName;
        this.minParticipants = minParticipants;
        this.maxParticipants = maxParticipants;
    }

    public UUID arenaId() {
        return arenaId;
    }

    public String arenaName() {
        return arenaName;
    }

    public int minParticipants() {
        return minParticipants;
    }

    public int maxParticipants() {
        return maxParticipants;
    }

    public EnrollmentMode mode() {
        return mode;
    }

    public int referenceTeamSize() {
        return referenceTeamSize;
    }

    public void setMode(EnrollmentMode mode) {
        this.mode = mode;
    }

    public void setReferenceTeamSize(int referenceTeamSize) {
        this.referenceTeamSize = referenceTeamSize;
    }

    public boolean hasParticipant(UUID playerUuid) {
        return participantToTeam.containsKey(playerUuid);
    }

    public Optional<BRTeamRuntime> teamForParticipant(UUID playerUuid) {
        UUID teamId = participantToTeam.get(playerUuid);
        // A team id with no matching team gives an empty Optional rather than null.
        return teamId == null ? Optional.empty() : Optional.ofNullable(teamsById.get(teamId));
    }

    public void addTeam(BRTeamRuntime team) {
        // A team whose id is already present replaces the old entry, and each member's mapping is
        // overwritten to point at this team.
        teamsById.put(team.teamId(), team);
        for (UUID memberUuid : team.memberUuids()) {
            participantToTeam.put(memberUuid, team.teamId());
        }
    }

    /**
     * Removing any one member drops the whole team and the mappings of all its members. An unknown
     * UUID changes nothing and returns empty.
     */
    public Optional<BRTeamRuntime> removeTeamForParticipant(UUID playerUuid) {
        Optional<BRTeamRuntime> teamOptional = teamForParticipant(playerUuid);
        teamOptional.ifPresent(team -> {
            teamsById.remove(team.teamId());
            for (UUID memberUuid : team.memberUuids()) {
                participantToTeam.remove(memberUuid);
            }
        });
        return teamOptional;
    }

    public int participantCount() {
        return participantToTeam.size();
    }

    public int teamCount() {
        return teamsById.size();
    }

    public boolean canStartCountdown() {
        return canStartCountdown(minParticipants);
    }

    /**
     * Needs both enough players and a locked mode. Math.max keeps the bar at least 1, so a
     * requirement of 0 or less still needs one participant. In UNDECIDED mode the result is false
     * at any count.
     */
    public boolean canStartCountdown(int requiredParticipants) {
        return participantCount() >= Math.max(1, requiredParticipants)
                && (mode == EnrollmentMode.SOLO_LOCKED || mode == EnrollmentMode.TEAM_LOCKED);
    }

    /**
     * Both views are read-only wrappers over the live maps, so they reflect later changes.
     */
    public Map<UUID, BRTeamRuntime> teamsView() {
        return Collections.unmodifiableMap(teamsById);
    }

    public Set<UUID> participantIdsView() {
        return Collections.unmodifiableSet(participantToTeam.keySet());
    }

    public boolean isEmpty() {
        return participantToTeam.isEmpty();
    }

    /**
     * Example: "arena=Dunes mode=TEAM_LOCKED participants=6/24 teams=3 min=4 refTeamSize=2".
     */
    public String summary() {
        return "arena=" + arenaName
                + " mode=" + mode.name()
                + " participants=" + participantCount() + "/" + maxParticipants
                + " teams=" + teamCount()
                + " min=" + minParticipants
                + " refTeamSize=" + referenceTeamSize;
    }
}
