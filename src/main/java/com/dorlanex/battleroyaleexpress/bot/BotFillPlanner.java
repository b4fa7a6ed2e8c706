/*
 * Works out how many bots a queue needs to reach its participant target, and splits that shortfall
 * into bot team sizes. The target hint is clamped between the queue's minimum and maximum. Humans
 * already queued are subtracted from it. The remainder is cut into groups of the queue's reference
 * team size, with one smaller last group, or into single bots when that size is 1 or less.
 */
package com.dorlanex.battleroyaleexpress.bot;

import com.dorlanex.battleroyaleexpress.queue.QueueState;

import java.util.ArrayList;
import java.util.List;

public final class BotFillPlanner {

    private BotFillPlanner() {
    }

    public static FillPlan plan(QueueState queueState) {
        return planForTarget(queueState, queueState.maxParticipants());
    }

    public static FillPlan planForTarget(QueueState queueState, int targetParticipantsHint) {
        int humanParticipants = queueState.participantCount();
        // The minimum is applied first and the maximum last, so with min 4 and max 16 a hint of 2
        // gives 4 and a hint of 20 gives 16; if min exceeds max, max wins.
        int boundedTarget = Math.max(queueState.minParticipants(), targetParticipantsHint);
        int targetParticipants = Math.min(queueState.maxParticipants(), boundedTarget);
        // More humans than the target gives 0 rather than a negative count, so no bot teams are
        // planned.
        int missingParticipants = Math.max(0, targetParticipants - humanParticipants);

        boolean teamLocked = queueState.referenceTeamSize() > 1;
        int referenceTeamSize = teamLocked ? queueState.referenceTeamSize() : 1;
        List<Integer> teamSizes = new ArrayList<>();
        if (missingParticipants > 0) {
            if (teamLocked) {
                // With 7 missing and a team size of 3 this yields [3, 3, 1], and the sizes always
                // sum to missingParticipants.
                int fullTeams = missingParticipants / referenceTeamSize;
                int remainder = missingParticipants % referenceTeamSize;
                for (int i = 0; i < fullTeams; i++) {
                    teamSizes.add(referenceTeamSize);
                }
                if (remainder > 0) {
                    teamSizes.add(remainder);
                }
            } else {
                for (int i = 0; i < missingParticipants; i++) {
                    teamSizes.add(1);
                }
            }
        }
        // List.copyOf makes the returned team size list unmodifiable.
        return new FillPlan(humanParticipants, targetParticipants, missingParticipants, referenceTeamSize, teamLocked, List.copyOf(teamSizes));
    }

    public record FillPlan(
            int humanParticipants,
            int targetParticipants,
            int missingParticipants,
            int referenceTeamSize,
            boolean teamLocked,
            List<Integer> botTeamSizes) {
    }
}
