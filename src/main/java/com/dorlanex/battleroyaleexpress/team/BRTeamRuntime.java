/*
 * Holds one team's id, kind, source group key and members, with the member list copied so the team
 * size stays fixed.
 */
package com.dorlanex.battleroyaleexpress.team;

import java.util.List;
import java.util.UUID;

public record BRTeamRuntime(
        UUID teamId,
        TeamKind teamKind,
        String sourceGroupKey,
        List<UUID> memberUuids
) {
    public BRTeamRuntime {
        memberUuids = List.copyOf(memberUuids);
    }

    public int size() {
        return memberUuids.size();
    }
}
