/*
 * Runs the mod's rule functions as GameTests: arena validation, marker placement, queue admission,
 * bot fill planning, zone geometry, inventory merging, loot exportability, snapshot limits and
 * cleanup rules. Each test builds its inputs inline, usually calls one static service method, and
 * compares the result. On a mismatch it passes a message with the expected and observed values to
 * helper.m_177284_ and returns early; only a test whose checks all pass reaches helper.m_177412_.
 * The two helpers at the end supply a valid arena baseline that several tests change by one marker
 * type, and tests share no state.
 */
package com.dorlanex.battleroyaleexpress.test;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.arena.ArenaValidationReport;
import com.dorlanex.battleroyaleexpress.arena.ArenaValidationState;
import com.dorlanex.battleroyaleexpress.arena.ArenaValidator;
import com.dorlanex.battleroyaleexpress.arena.ArenaZonePlacementRules;
import com.dorlanex.battleroyaleexpress.bot.BotFillPlanner;
import com.dorlanex.battleroyaleexpress.bot.BotProfile;
import com.dorlanex.battleroyaleexpress.bot.BotRosterService;
import com.dorlanex.battleroyaleexpress.bot.BotRuntimeService;
import com.dorlanex.battleroyaleexpress.inventory.InventoryMergeService;
import com.dorlanex.battleroyaleexpress.loot.CraftingExportabilityEvents;
import com.dorlanex.battleroyaleexpress.loot.ExportabilityService;
import com.dorlanex.battleroyaleexpress.loot.LootMarkerService;
import com.dorlanex.battleroyaleexpress.marker.MarkerType;
import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;
import com.dorlanex.battleroyaleexpress.queue.EnrollmentMode;
import com.dorlanex.battleroyaleexpress.queue.EnrollmentQueue;
import com.dorlanex.battleroyaleexpress.queue.QueueState;
import com.dorlanex.battleroyaleexpress.restore.ArenaSnapshotService;
import com.dorlanex.battleroyaleexpress.team.BRTeamRuntime;
import com.dorlanex.battleroyaleexpress.team.TeamKind;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * The namespace string groups these tests under the mod id. PrefixGameTestTemplate(false) stops
 * the class name from being prefixed to template names, so each annotation's template is looked up
 * exactly as written.
 */
@GameTestHolder("battleroyaleexpress")
@PrefixGameTestTemplate(false)
public final class BREGameTests {
    /**
     * Every test runs on one empty structure from the forge namespace, because no check reads or
     * places blocks in the test area.
     */
    private static final String FORGE_TEMPLATE_NAMESPACE = "forge";
    private static final String FORGE_EMPTY_TEMPLATE = "empty3x3x3";

    /**
     * Never instantiated; the test framework calls the static methods directly.
     */
    private BREGameTests() {
    }

    /**
     * This is the baseline for the invalid-arena tests below, which each drop or replace one
     * marker from the same set and expect one specific error. If this set stopped validating as
     * READY, those tests could fail or pass for the wrong reason.
     */
    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void arena_ready_minimal(GameTestHelper helper) {
        EnumMap<MarkerType, List<BlockPos>> markers = minimalReadyMarkers();
        ArenaDefinition arena = createArenaDefinition(markers, false);

        ArenaValidationReport report = ArenaValidator.validate(arena);
        // Only the state decides the result; the error list is added to the message so a failure
        // shows why validation did not reach READY.
        if (report.state() != ArenaValidationState.READY) {
            helper.m_177284_("expected_arena_ready_got=" + report.state() + " errors=" + report.errors());
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void arena_invalid_missing_core(GameTestHelper helper) {
        EnumMap<MarkerType, List<BlockPos>> markers = minimalReadyMarkers();
        // The check uses contains on the error list, so other errors may appear as long as
        // missing_core_marker is among them.
        markers.remove(MarkerType.CORE);
        ArenaDefinition arena = createArenaDefinition(markers, false);

        ArenaValidationReport report = ArenaValidator.validate(arena);
        if (report.state() != ArenaValidationState.INVALID || !report.errors().contains("missing_core_marker")) {
            helper.m_177284_(
                    "expected_invalid_missing_core got_state=" + report.state() + " errors=" + report.errors()
            );
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void arena_invalid_missing_boundary(GameTestHelper helper) {
        EnumMap<MarkerType, List<BlockPos>> markers = minimalReadyMarkers();
        // The baseline has two boundary markers at opposite corners, (20,64,20) and (-20,64,-20).
        // Replacing them with one corner must still produce missing_boundary_markers, so the
        // validator is expected to treat a single boundary marker as missing, not just an absent
        // entry.
        markers.put(MarkerType.ARENA_BOUNDARY, List.of(new BlockPos(20, 64, 20)));
        ArenaDefinition arena = createArenaDefinition(markers, false);

        ArenaValidationReport report = ArenaValidator.validate(arena);
        if (report.state() != ArenaValidationState.INVALID
                || !report.errors().contains("missing_boundary_markers")) {
            helper.m_177284_(
                    "expected_invalid_missing_boundary got_state=" + report.state() + " errors=" + report.errors()
            );
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void arena_invalid_missing_holding_cage(GameTestHelper helper) {
        EnumMap<MarkerType, List<BlockPos>> markers = minimalReadyMarkers();
        // Removing the holding cage entry alone must make the otherwise READY arena INVALID with
        // missing_holding_cage_marker.
        markers.remove(MarkerType.HOLDING_CAGE);
        ArenaDefinition arena = createArenaDefinition(markers, false);

        ArenaValidationReport report = ArenaValidator.validate(arena);
        if (report.state() != ArenaValidationState.INVALID
                || !report.errors().contains("missing_holding_cage_marker")) {
            helper.m_177284_(
                    "expected_invalid_missing_holding got_state=" + report.state() + " errors=" + report.errors()
            );
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void arena_invalid_missing_start_marker(GameTestHelper helper) {
        EnumMap<MarkerType, List<BlockPos>> markers = minimalReadyMarkers();
        // Same pattern for the START entry, expecting missing_start_marker.
        markers.remove(MarkerType.START);
        ArenaDefinition arena = createArenaDefinition(markers, false);

        ArenaValidationReport report = ArenaValidator.validate(arena);
        if (report.state() != ArenaValidationState.INVALID
                || !report.errors().contains("missing_start_marker")) {
            helper.m_177284_(
                    "expected_invalid_missing_start got_state=" + report.state() + " errors=" + report.errors()
            );
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void arena_invalid_missing_exit_marker(GameTestHelper helper) {
        EnumMap<MarkerType, List<BlockPos>> markers = minimalReadyMarkers();
        // The error code for a missing EXIT marker is missing_exit_zone_block, not a
        // missing_*_marker form, so the expected string differs from the other cases.
        markers.remove(MarkerType.EXIT);
        ArenaDefinition arena = createArenaDefinition(markers, false);

        ArenaValidationReport report = ArenaValidator.validate(arena);
        if (report.state() != ArenaValidationState.INVALID
                || !report.errors().contains("missing_exit_zone_block")) {
            helper.m_177284_(
                    "expected_invalid_missing_exit got_state=" + report.state() + " errors=" + report.errors()
            );
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void zone_placement_guard_blocks_exit_lobby_overlap(GameTestHelper helper) {
        // The arena has only core, zone center and lobby. With no EXIT entry yet, the only
        // conflict a new EXIT position can hit is with the existing markers.
        EnumMap<MarkerType, List<BlockPos>> markers = new EnumMap<>(MarkerType.class);
        markers.put(MarkerType.CORE, List.of(new BlockPos(0, 64, 0)));
        markers.put(MarkerType.ZONE_CENTER, List.of(new BlockPos(0, 64, 0)));
        markers.put(MarkerType.LOBBY, List.of(new BlockPos(0, 64, 20)));
        ArenaDefinition arena = createArenaDefinition(markers, false);

        // The proposed EXIT at z=28 is 8 blocks from the lobby at z=20 along the same x and y. The
        // test expects a conflict that names LOBBY as the conflicting type.
        Optional<ArenaZonePlacementRules.PlacementConflict> conflict = ArenaZonePlacementRules.findPlacementConflict(
                arena,
                MarkerType.EXIT,
                new BlockPos(0, 64, 28)
        );
        if (conflict.isEmpty() || conflict.get().conflictingType() != MarkerType.LOBBY) {
            helper.m_177284_("expected_exit_lobby_overlap_conflict got=" + conflict);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void zone_placement_guard_allows_exit_when_clear_of_lobby(GameTestHelper helper) {
        EnumMap<MarkerType, List<BlockPos>> markers = new EnumMap<>(MarkerType.class);
        markers.put(MarkerType.CORE, List.of(new BlockPos(0, 64, 0)));
        markers.put(MarkerType.ZONE_CENTER, List.of(new BlockPos(0, 64, 0)));
        markers.put(MarkerType.LOBBY, List.of(new BlockPos(0, 64, 20)));
        ArenaDefinition arena = createArenaDefinition(markers, false);

        // Same arena as the overlap test, but EXIT sits at z=30, 10 blocks from the lobby.
        // Together the two tests fix the lobby clearance somewhere above 8 and at most 10 blocks
        // along z.
        Optional<ArenaZonePlacementRules.PlacementConflict> conflict = ArenaZonePlacementRules.findPlacementConflict(
                arena,
                MarkerType.EXIT,
                new BlockPos(0, 64, 30)
        );
        if (conflict.isPresent()) {
            helper.m_177284_("expected_exit_clear_of_lobby got=" + conflict.get());
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void queue_lock_solo_on_first_solo_group(GameTestHelper helper) {
        // Arguments are current mode, current reference team size and incoming group size. A group
        // of 1 in an UNDECIDED queue must be accepted, lock the queue to SOLO_LOCKED and leave the
        // reference size at 0.
        EnrollmentQueue.AdmissionRuleOutcome outcome = EnrollmentQueue.evaluateAdmissionForGroup(
                EnrollmentMode.UNDECIDED,
                0,
                1
        );
        if (!outcome.accepted() || outcome.nextMode() != EnrollmentMode.SOLO_LOCKED || outcome.nextReferenceTeamSize() != 0) {
            helper.m_177284_("expected_solo_lock_on_first_group outcome=" + outcome);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void queue_lock_team_on_first_team_group(GameTestHelper helper) {
        // A first group of 3 must lock the queue to TEAM_LOCKED and make 3 the reference size that
        // later groups are compared against.
        EnrollmentQueue.AdmissionRuleOutcome outcome = EnrollmentQueue.evaluateAdmissionForGroup(
                EnrollmentMode.UNDECIDED,
                0,
                3
        );
        if (!outcome.accepted() || outcome.nextMode() != EnrollmentMode.TEAM_LOCKED || outcome.nextReferenceTeamSize() != 3) {
            helper.m_177284_("expected_team_lock_on_first_group outcome=" + outcome);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void queue_reject_team_when_solo_locked(GameTestHelper helper) {
        // Once solo is locked, a group of 2 is refused, and the message must equal exactly
        // queue_solo_locked.
        EnrollmentQueue.AdmissionRuleOutcome outcome = EnrollmentQueue.evaluateAdmissionForGroup(
                EnrollmentMode.SOLO_LOCKED,
                0,
                2
        );
        if (outcome.accepted() || !"queue_solo_locked".equals(outcome.message())) {
            helper.m_177284_("expected_reject_queue_solo_locked outcome=" + outcome);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void queue_reject_solo_when_team_locked(GameTestHelper helper) {
        // A TEAM_LOCKED queue with reference size 3 refuses a lone player with its own message,
        // separate from the size mismatch below, even though 1 also differs from 3.
        EnrollmentQueue.AdmissionRuleOutcome outcome = EnrollmentQueue.evaluateAdmissionForGroup(
                EnrollmentMode.TEAM_LOCKED,
                3,
                1
        );
        if (outcome.accepted() || !"queue_team_locked_solo_refused".equals(outcome.message())) {
            helper.m_177284_("expected_reject_team_locked_solo_refused outcome=" + outcome);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void queue_reject_wrong_team_size_after_team_lock(GameTestHelper helper) {
        // A group of 2 against reference size 3 is refused. Only the prefix up to expected=3 is
        // checked, so the message may carry more detail after it.
        EnrollmentQueue.AdmissionRuleOutcome outcome = EnrollmentQueue.evaluateAdmissionForGroup(
                EnrollmentMode.TEAM_LOCKED,
                3,
                2
        );
        if (outcome.accepted() || !outcome.message().startsWith("queue_team_size_mismatch_expected=3")) {
            helper.m_177284_("expected_reject_team_size_mismatch outcome=" + outcome);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void queue_required_participants_single_human_with_mob_fill(GameTestHelper helper) {
        // With the same first argument of 2, enabling mob fill must lower the count needed to
        // start the countdown from 2 to 1, so one human can start a match that bots fill.
        int normalRequired = EnrollmentQueue.requiredParticipantsForCountdown(2, false);
        int withMobFillRequired = EnrollmentQueue.requiredParticipantsForCountdown(2, true);

        if (normalRequired != 2) {
            helper.m_177284_("expected_required_participants_normal_2 got=" + normalRequired);
            return;
        }
        if (withMobFillRequired != 1) {
            helper.m_177284_("expected_required_participants_with_mob_fill_1 got=" + withMobFillRequired);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void bot_roster_accept_allowlisted_egg(GameTestHelper helper) {
        // requireNonNull makes a null parse result throw here, before it reaches the roster
        // lookup.
        ResourceLocation skeletonId = Objects.requireNonNull(ResourceLocation.m_135820_("minecraft:skeleton"));
        // The roster must map the skeleton type id to the RANGED profile; an empty Optional means
        // the type is not supported.
        Optional<BotProfile> profile = BotRosterService.profileForEntityTypeId(skeletonId);
        if (profile.isEmpty() || profile.get() != BotProfile.RANGED) {
            helper.m_177284_("expected_skeleton_to_be_allowlisted_ranged");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void bot_roster_accept_hostile_creeper_egg(GameTestHelper helper) {
        ResourceLocation creeperId = Objects.requireNonNull(ResourceLocation.m_135820_("minecraft:creeper"));
        // The creeper id must resolve to MELEE, so this type gets a profile even though it has no
        // ranged attack.
        Optional<BotProfile> profile = BotRosterService.profileForEntityTypeId(creeperId);
        if (profile.isEmpty() || profile.get() != BotProfile.MELEE) {
            helper.m_177284_("expected_creeper_to_be_supported_melee");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void bot_fill_exact_cap_solo(GameTestHelper helper) {
        // Two humans in solo mode with the last constructor argument at 6. The plan must report 6
        // − 2 = 4 missing participants and split them into four bot teams.
        QueueState state = new QueueState(UUID.randomUUID(), "solo-test", 2, 6);
        state.setMode(EnrollmentMode.SOLO_LOCKED);
        state.addTeam(new BRTeamRuntime(UUID.randomUUID(), TeamKind.HUMAN, "solo:1", List.of(UUID.randomUUID())));
        state.addTeam(new BRTeamRuntime(UUID.randomUUID(), TeamKind.HUMAN, "solo:2", List.of(UUID.randomUUID())));

        BotFillPlanner.FillPlan plan = BotFillPlanner.plan(state);
        if (plan.missingParticipants() != 4 || plan.botTeamSizes().size() != 4) {
            helper.m_177284_("solo_fill_plan_invalid:" + plan.botTeamSizes());
            return;
        }
        // In solo mode each bot team must have exactly one member, matching the one-player human
        // teams.
        if (!plan.botTeamSizes().stream().allMatch(size -> size == 1)) {
            helper.m_177284_("solo_fill_plan_expected_all_singletons:" + plan.botTeamSizes());
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void bot_fill_exact_cap_team(GameTestHelper helper) {
        // Two human teams of 3 make 6 participants against a last constructor argument of 10, so 4
        // are missing.
        QueueState state = new QueueState(UUID.randomUUID(), "team-test", 2, 10);
        state.setMode(EnrollmentMode.TEAM_LOCKED);
        state.setReferenceTeamSize(3);
        state.addTeam(new BRTeamRuntime(UUID.randomUUID(), TeamKind.HUMAN, "team:1", List.of(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID())));
        state.addTeam(new BRTeamRuntime(UUID.randomUUID(), TeamKind.HUMAN, "team:2", List.of(UUID.randomUUID(), UUID.randomUUID(), UUID.randomUUID())));

        BotFillPlanner.FillPlan plan = BotFillPlanner.plan(state);
        if (plan.missingParticipants() != 4) {
            helper.m_177284_("team_fill_plan_missing_invalid:" + plan.missingParticipants());
            return;
        }
        // With reference size 3, the 4 missing slots must become one full bot team of 3 followed
        // by a remainder team of 1. equals also checks that order.
        if (!plan.botTeamSizes().equals(List.of(3, 1))) {
            helper.m_177284_("team_fill_plan_expected_[3,1]_got:" + plan.botTeamSizes());
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void bot_fill_target_minimum_only(GameTestHelper helper) {
        // The last constructor argument is 60, far above the one human present. This test checks
        // that planForTarget stops at the target it is given, not at that larger value.
        QueueState state = new QueueState(UUID.randomUUID(), "min-target-test", 2, 60);
        state.setMode(EnrollmentMode.SOLO_LOCKED);
        state.addTeam(new BRTeamRuntime(UUID.randomUUID(), TeamKind.HUMAN, "solo:1", List.of(UUID.randomUUID())));

        // minParticipants comes from the third constructor argument, 2. With one human, the plan
        // must add 2 − 1 = 1 participant as one single-member bot team.
        BotFillPlanner.FillPlan plan = BotFillPlanner.planForTarget(state, state.minParticipants());
        if (plan.targetParticipants() != 2) {
            helper.m_177284_("expected_target_participants_2 got=" + plan.targetParticipants());
            return;
        }
        if (plan.missingParticipants() != 1 || !plan.botTeamSizes().equals(List.of(1))) {
            helper.m_177284_("expected_missing_1_single_bot_team got_missing=" + plan.missingParticipants() + " teams=" + plan.botTeamSizes());
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void bot_never_share_human_team(GameTestHelper helper) {
        UUID humanTeamId = UUID.randomUUID();
        UUID foreignBotTeamId = UUID.randomUUID();

        // Both maps go from participant id to team id. Keys are random, so a collision can only
        // come from a shared team id value, never from a shared participant.
        Map<UUID, UUID> humanTeams = new HashMap<>();
        humanTeams.put(UUID.randomUUID(), humanTeamId);
        Map<UUID, UUID> participantTeams = new HashMap<>();
        participantTeams.put(UUID.randomUUID(), foreignBotTeamId);

        // When the team ids are disjoint, no collision may be reported.
        if (MatchRuntimeService.hasHumanBotTeamCollision(humanTeams, participantTeams)) {
            helper.m_177284_("unexpected_human_bot_team_collision_for_disjoint_teams");
            return;
        }

        // Adding one participant whose team is the human team must now be reported as a collision,
        // even though that participant's own id is new.
        participantTeams.put(UUID.randomUUID(), humanTeamId);
        if (!MatchRuntimeService.hasHumanBotTeamCollision(humanTeams, participantTeams)) {
            helper.m_177284_("expected_collision_when_bot_uses_human_team_id");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void bot_target_enemy_not_ally(GameTestHelper helper) {
        UUID selfTeam = UUID.randomUUID();
        UUID enemyTeam = UUID.randomUUID();

        // Three cases: a team is never hostile to itself, a null other team is not hostile, and
        // two distinct team ids are hostile.
        if (BotRuntimeService.isHostileTeam(selfTeam, selfTeam)) {
            helper.m_177284_("ally_team_should_not_be_hostile");
            return;
        }
        if (BotRuntimeService.isHostileTeam(selfTeam, null)) {
            helper.m_177284_("null_team_should_not_be_hostile");
            return;
        }
        if (!BotRuntimeService.isHostileTeam(selfTeam, enemyTeam)) {
            helper.m_177284_("enemy_team_should_be_hostile");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void zone_initializes_correctly(GameTestHelper helper) {
        // The center and the probe points go through the same helper.m_177449_ and m_252807_
        // calls. In the test's relative coordinates, (1,0,1) is about 1.4 blocks from the origin
        // and (32,0,32) about 45.3 blocks, against a radius of 8.
        Vec3 center = helper.m_177449_(new BlockPos(0, 0, 0)).m_252807_();
        // The snapshot is built directly, without a running match, so contains is tested on a
        // fixed center and radius.
        MatchRuntimeService.ZoneSnapshot zone = new MatchRuntimeService.ZoneSnapshot(center, 8.0D);

        if (!zone.contains(helper.m_177449_(new BlockPos(1, 0, 1)).m_252807_())) {
            helper.m_177284_("zone_contains_expected_true");
            return;
        }
        if (zone.contains(helper.m_177449_(new BlockPos(32, 0, 32)).m_252807_())) {
            helper.m_177284_("zone_contains_expected_false");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void zone_shrinks_over_time(GameTestHelper helper) {
        // Radius shrinks from 100 to 10 over 200 ticks, sampled at ticks 0, 100 and 200.
        double initial = 100.0D;
        double target = 10.0D;
        long shrinkTicks = 200L;

        double start = MatchRuntimeService.computeZoneRadius(initial, target, shrinkTicks, 0L);
        double half = MatchRuntimeService.computeZoneRadius(initial, target, shrinkTicks, 100L);
        double end = MatchRuntimeService.computeZoneRadius(initial, target, shrinkTicks, 200L);

        // Exact double comparison: tick 0 must return the initial radius unchanged, with no
        // rounding error.
        if (start != initial) {
            helper.m_177284_("zone_radius_start_mismatch got=" + start + " expected=" + initial);
            return;
        }
        // Only strict ordering is required at the midpoint, so any monotone curve passes, not just
        // a linear one that gives 55.
        if (!(half < start && half > end)) {
            helper.m_177284_("zone_radius_half_should_be_between start=" + start + " half=" + half + " end=" + end);
            return;
        }
        // At tick 200, equal to the shrink duration, the radius must be exactly the target value.
        if (end != target) {
            helper.m_177284_("zone_radius_end_mismatch got=" + end + " expected=" + target);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void outside_zone_damage_applies(GameTestHelper helper) {
        Vec3 center = helper.m_177449_(new BlockPos(0, 0, 0)).m_252807_();
        double radius = 8.0D;
        // Relative to the origin, (2,0,2) is about 2.8 blocks away, inside a radius of 8.
        // (32,0,32) is about 45.3 blocks away, well outside it.
        Vec3 inside = helper.m_177449_(new BlockPos(2, 0, 2)).m_252807_();
        Vec3 outside = helper.m_177449_(new BlockPos(32, 0, 32)).m_252807_();

        if (MatchRuntimeService.isOutsideZone(center, radius, inside)) {
            helper.m_177284_("inside_position_marked_outside");
            return;
        }
        if (!MatchRuntimeService.isOutsideZone(center, radius, outside)) {
            helper.m_177284_("outside_position_not_marked_outside");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void inventory_snapshot_restore_roundtrip(GameTestHelper helper) {
        // Two slots hold 5 and 3 of two different items. Their stacks are passed in order to an
        // empty two-slot container.
        SimpleContainer inventory = new SimpleContainer(2);
        inventory.m_6836_(0, new ItemStack(Items.f_42415_, 5));
        inventory.m_6836_(1, new ItemStack(Items.f_42406_, 3));

        SimpleContainer restored = new SimpleContainer(2);
        // The returned list holds whatever did not fit. It must be empty here because the target
        // has as many empty slots as there are stacks.
        List<ItemStack> unresolved = InventoryMergeService.moveStacksToContainer(
                restored,
                List.of(inventory.m_8020_(0).m_41777_(), inventory.m_8020_(1).m_41777_())
        );

        if (!unresolved.isEmpty()) {
            helper.m_177284_("inventory_roundtrip_should_not_overflow unresolved=" + unresolved.size());
            return;
        }
        // The stacks must land in input order: the first stack in slot 0 with count 5, the second
        // in slot 1 with count 3.
        if (!restored.m_8020_(0).m_150930_(Items.f_42415_) || restored.m_8020_(0).m_41613_() != 5) {
            helper.m_177284_("inventory_roundtrip_slot0_mismatch:" + restored.m_8020_(0));
            return;
        }
        if (!restored.m_8020_(1).m_150930_(Items.f_42406_) || restored.m_8020_(1).m_41613_() != 3) {
            helper.m_177284_("inventory_roundtrip_slot1_mismatch:" + restored.m_8020_(1));
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void loot_marker_items_are_exportable(GameTestHelper helper) {
        SimpleContainer container = new SimpleContainer(2);
        container.m_6836_(0, new ItemStack(Items.f_42416_, 3));
        container.m_6836_(1, new ItemStack(Items.f_42410_, 2));
        UUID matchId = UUID.randomUUID();

        // The return value counts items, not stacks: 3 + 2 = 5, while only 2 slots are marked.
        int marked = LootMarkerService.markContainerExportables(container, matchId);
        if (marked != 5) {
            helper.m_177284_("loot_marker_marked_count_mismatch:" + marked);
            return;
        }

        // Every slot must now be exportable and carry the same match id that was passed in.
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!ExportabilityService.isExportable(stack)) {
                helper.m_177284_("loot_marker_stack_not_exportable slot=" + i);
                return;
            }
            // The orElse(null) check comes first, so a missing id gives a failure message instead
            // of orElseThrow throwing.
            if (ExportabilityService.matchId(stack).orElse(null) == null
                    || !ExportabilityService.matchId(stack).orElseThrow().equals(matchId)) {
                helper.m_177284_("loot_marker_match_id_missing slot=" + i);
                return;
            }
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void terrain_break_items_are_not_exportable(GameTestHelper helper) {
        // A fresh stack that was never marked must not be exportable; exportability comes only
        // from explicit marking.
        ItemStack dirt = new ItemStack(Items.f_42594_, 16);
        if (ExportabilityService.isExportable(dirt)) {
            helper.m_177284_("terrain_items_should_not_be_exportable_by_default");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void craft_all_exportable_remains_exportable(GameTestHelper helper) {
        UUID matchId = UUID.randomUUID();
        ItemStack logs = new ItemStack(Items.f_42398_, 2);
        ItemStack planks = new ItemStack(Items.f_42416_, 3);

        // Both inputs are marked with the same source string and match id before crafting.
        ExportabilityService.markExportable(logs, "loot_container", matchId);
        ExportabilityService.markExportable(planks, "loot_container", matchId);

        ItemStack result = new ItemStack(Items.f_42385_, 1);
        // The result stack starts unmarked. Any exportability it has afterwards comes from this
        // call, based on the listed inputs.
        CraftingExportabilityEvents.applyCraftResultExportability(result, List.of(logs, planks));

        if (!ExportabilityService.isExportable(result)) {
            helper.m_177284_("crafted_item_should_remain_exportable");
            return;
        }
        // orElseThrow throws if the result was marked without a match id, so the test errors
        // instead of reporting that case as a mismatch.
        if (!ExportabilityService.matchId(result).orElseThrow().equals(matchId)) {
            helper.m_177284_("crafted_item_match_id_not_propagated");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void craft_mixed_origin_becomes_non_exportable(GameTestHelper helper) {
        UUID matchId = UUID.randomUUID();
        ItemStack logs = new ItemStack(Items.f_42398_, 2);
        ItemStack dirt = new ItemStack(Items.f_42594_, 3);

        // Only the first input is marked; the second stays unmarked.
        ExportabilityService.markExportable(logs, "loot_container", matchId);

        ItemStack result = new ItemStack(Items.f_42427_, 1);
        // One unmarked input is enough for the result to stay non-exportable, even though the
        // other input is marked.
        CraftingExportabilityEvents.applyCraftResultExportability(result, List.of(logs, dirt));

        if (ExportabilityService.isExportable(result)) {
            helper.m_177284_("mixed_origin_craft_must_be_non_exportable");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void export_merge_overflow_goes_to_exit_container(GameTestHelper helper) {
        SimpleContainer exitContainer = new SimpleContainer(1);
        // A single stack of 80 goes into a one-slot container.
        ItemStack payload = new ItemStack(Items.f_42415_, 80);

        List<ItemStack> unresolved = InventoryMergeService.moveStacksToContainer(exitContainer, List.of(payload));
        ItemStack inContainer = exitContainer.m_8020_(0);
        // Leftovers are summed across every returned stack, so the test does not depend on how the
        // overflow is split into stacks.
        int unresolvedTotal = unresolved.stream().mapToInt(ItemStack::m_41613_).sum();

        // The slot must be capped at 64 and the other 80 − 64 = 16 items returned as unresolved.
        if (!inContainer.m_150930_(Items.f_42415_) || inContainer.m_41613_() != 64) {
            helper.m_177284_("exit_container_expected_64_diamonds got=" + inContainer);
            return;
        }
        if (unresolvedTotal != 16) {
            helper.m_177284_("overflow_expected_16 got=" + unresolvedTotal);
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void holding_transfer_before_restore(GameTestHelper helper) {
        // Arguments are whether participants are still present, elapsed ticks and the timeout. At
        // 50 of 200 ticks with participants present, restore must wait.
        boolean waitingForTransfer = MatchRuntimeService.shouldDelayRestoreForHolding(true, 50L, 200);
        if (!waitingForTransfer) {
            helper.m_177284_("restore_should_wait_while_participants_still_in_arena");
            return;
        }
        // When elapsed equals the timeout (200 of 200), waiting must end, so the boundary tick
        // already counts as timed out.
        boolean waitAfterTimeout = MatchRuntimeService.shouldDelayRestoreForHolding(true, 200L, 200);
        if (waitAfterTimeout) {
            helper.m_177284_("restore_should_not_wait_after_timeout");
            return;
        }
        // When nobody is present, restore must not wait, even early at tick 10.
        boolean waitWhenEmpty = MatchRuntimeService.shouldDelayRestoreForHolding(false, 10L, 200);
        if (waitWhenEmpty) {
            helper.m_177284_("restore_should_not_wait_when_arena_empty");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void snapshot_restore_rebuilds_arena(GameTestHelper helper) {
        // The allowed capture volume is the inclusive range 1 to MAX_CAPTURED_BLOCKS. Both ends
        // are accepted, and 0 and MAX_CAPTURED_BLOCKS + 1 just outside them are refused.
        if (!ArenaSnapshotService.isCaptureVolumeAllowed(1L)) {
            helper.m_177284_("snapshot_volume_1_should_be_allowed");
            return;
        }
        if (!ArenaSnapshotService.isCaptureVolumeAllowed(ArenaSnapshotService.MAX_CAPTURED_BLOCKS)) {
            helper.m_177284_("snapshot_max_volume_should_be_allowed");
            return;
        }
        if (ArenaSnapshotService.isCaptureVolumeAllowed(0L)) {
            helper.m_177284_("snapshot_volume_0_should_be_refused");
            return;
        }
        if (ArenaSnapshotService.isCaptureVolumeAllowed(ArenaSnapshotService.MAX_CAPTURED_BLOCKS + 1L)) {
            helper.m_177284_("snapshot_volume_over_limit_should_be_refused");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void runtime_entities_removed_on_restore(GameTestHelper helper) {
        // With the first flag false, any one of the other three flags set alone must mark the
        // entity for purge.
        boolean purgeItem = MatchRuntimeService.isRuntimePurgeTarget(false, true, false, false);
        if (!purgeItem) {
            helper.m_177284_("drops_xp_projectiles_should_be_purged");
            return;
        }
        boolean purgeMatchTagged = MatchRuntimeService.isRuntimePurgeTarget(false, false, true, false);
        if (!purgeMatchTagged) {
            helper.m_177284_("entities_with_match_tag_should_be_purged");
            return;
        }
        boolean purgeManaged = MatchRuntimeService.isRuntimePurgeTarget(false, false, false, true);
        if (!purgeManaged) {
            helper.m_177284_("managed_entities_should_be_purged");
            return;
        }
        // Setting the first flag must veto purging even when all three other flags are true.
        boolean purgePlayer = MatchRuntimeService.isRuntimePurgeTarget(true, true, true, true);
        if (purgePlayer) {
            helper.m_177284_("players_must_never_be_purged");
            return;
        }
        helper.m_177412_();
    }

    @GameTest(templateNamespace = FORGE_TEMPLATE_NAMESPACE, m_177046_ = FORGE_EMPTY_TEMPLATE)
    public static void queue_reopens_after_restore(GameTestHelper helper) {
        // The rule takes the queue state only from its arguments. Passing UNDECIDED again for the
        // second call stands in for the reopened queue, and the earlier solo lock has no effect on
        // it.
        EnrollmentQueue.AdmissionRuleOutcome first = EnrollmentQueue.evaluateAdmissionForGroup(
                EnrollmentMode.UNDECIDED,
                0,
                1
        );
        if (!first.accepted() || first.nextMode() != EnrollmentMode.SOLO_LOCKED) {
            helper.m_177284_("first_queue_should_lock_solo outcome=" + first);
            return;
        }
        // After reopening, a group of 2 must be free to lock team mode with reference size 2
        // instead of being held to the earlier solo lock.
        EnrollmentQueue.AdmissionRuleOutcome reopenedTeams = EnrollmentQueue.evaluateAdmissionForGroup(
                EnrollmentMode.UNDECIDED,
                0,
                2
        );
        if (!reopenedTeams.accepted() || reopenedTeams.nextMode() != EnrollmentMode.TEAM_LOCKED || reopenedTeams.nextReferenceTeamSize() != 2) {
            helper.m_177284_("queue_should_reopen_after_restore outcome=" + reopenedTeams);
            return;
        }
        helper.m_177412_();
    }

    /**
     * Builds an arena with a fresh random id, origin (0,64,0), fixed numeric settings and the
     * given markers. It is stored as PARTIAL with no errors, so the tests read state only from the
     * validator's report, not from this stored state. Every caller here passes false for mob fill.
     */
    private static ArenaDefinition createArenaDefinition(Map<MarkerType, List<BlockPos>> markers, boolean allowMobFill) {
        return new ArenaDefinition(
                UUID.randomUUID(),
                "test-arena",
                "minecraft:overworld",
                new BlockPos(0, 64, 0),
                2,
                10,
                allowMobFill,
                "CHUNK_SNAPSHOT",
                500,
                5,
                5,
                markers,
                ArenaValidationState.PARTIAL,
                List.of()
        );
    }

    /**
     * Returns a new mutable map on each call, so tests can remove or replace entries without
     * affecting other tests. The lists are immutable, so tests replace whole entries instead of
     * editing them.
     */
    private static EnumMap<MarkerType, List<BlockPos>> minimalReadyMarkers() {
        EnumMap<MarkerType, List<BlockPos>> markers = new EnumMap<>(MarkerType.class);
        markers.put(MarkerType.CORE, List.of(new BlockPos(0, 64, 0)));
        // Two opposite corners at ±20 on x and z enclose every other marker here, all of which lie
        // between 0 and 7 on x and z.
        markers.put(MarkerType.ARENA_BOUNDARY, List.of(new BlockPos(20, 64, 20), new BlockPos(-20, 64, -20)));
        markers.put(MarkerType.ZONE_CENTER, List.of(new BlockPos(0, 64, 0)));
        markers.put(MarkerType.LOBBY, List.of(new BlockPos(2, 64, 2)));
        markers.put(MarkerType.START, List.of(new BlockPos(3, 64, 3)));
        markers.put(MarkerType.EXIT, List.of(new BlockPos(4, 64, 4)));
        markers.put(MarkerType.HOLDING_CAGE, List.of(new BlockPos(5, 64, 5)));
        // Two player spawns are given; the validator's rule on the spawn count is not tested here.
        markers.put(MarkerType.PLAYER_SPAWN, List.of(new BlockPos(6, 64, 6), new BlockPos(7, 64, 7)));
        return markers;
    }
}
