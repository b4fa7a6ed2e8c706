/*
 * Registers the /bre command tree on the Forge bus and implements each branch as a static handler
 * that reads or changes the arena registry, the enrollment queue or the match runtime. Arena
 * lookups use ArenaRegistrySavedData taken from the server's m_129783_ level, whatever dimension
 * the sender is in. Spawn-editing handlers follow one sequence: parse the spawn type, resolve the
 * arena's core block entity, refuse while a match locks the arena, change the core's command
 * markers, then call ArenaRegistryService.upsertFromCore so the registry reflects the change.
 * Handlers return 1 on success and 0 after reporting a failure, and their messages are snake_case
 * keys.
 */
package com.dorlanex.battleroyaleexpress.command;

import com.dorlanex.battleroyaleexpress.arena.ArenaDefinition;
import com.dorlanex.battleroyaleexpress.arena.ArenaRegistrySavedData;
import com.dorlanex.battleroyaleexpress.arena.ArenaRegistryService;
import com.dorlanex.battleroyaleexpress.marker.MarkerType;
import com.dorlanex.battleroyaleexpress.marker.blockentity.BattleRoyaleCoreBlockEntity;
import com.dorlanex.battleroyaleexpress.match.MatchRuntimeService;
import com.dorlanex.battleroyaleexpress.queue.EnrollmentQueue;
import com.dorlanex.battleroyaleexpress.queue.QueueState;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Static subscriber on the Forge event bus; the annotation lets the loader find onRegisterCommands
 * without any manual registration.
 */
@Mod.EventBusSubscriber(modid = "battleroyaleexpress", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BRECommandEvents {
    /**
     * Private constructor keeps the class non-instantiable; all its handlers are static.
     */
    private BRECommandEvents() {
    }

    /**
     * Builds the whole /bre tree in one register call each time the event fires. The argument
     * names given here (arenaId, arenaName, type, pos, playerName) are the keys the handlers read
     * back from the context, so renaming one here means renaming it in the matching handler.
     * Branches guarded by the requires predicate with 2 (spawn, revalidate, forcestop, killallbut)
     * are the ones the help text tags as op.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // arenaId is a single-word argument, which accepts the hyphenated UUID form parsed later,
        // while showname takes a greedy string so names with spaces work; because a greedy
        // argument consumes the rest of the input, it has no children.
        event.getDispatcher().register(
            Commands.m_82127_("bre")
                .executes(context -> executeRoot(context.getSource()))
                .then(Commands.m_82127_("arena")
                    .then(Commands.m_82127_("list")
                        .executes(context -> executeArenaList(context.getSource())))
                    .then(Commands.m_82127_("nearest")
                        .executes(context -> executeArenaNearest(context.getSource())))
                    .then(Commands.m_82127_("show")
                        .then(Commands.m_82129_("arenaId", StringArgumentType.word())
                            .executes(context -> executeArenaShow(context.getSource(), context))))
                    .then(Commands.m_82127_("showname")
                        .then(Commands.m_82129_("arenaName", StringArgumentType.greedyString())
                            .executes(context -> executeArenaShowName(context.getSource(), context))))
                    .then(Commands.m_82127_("spawn")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("list")
                            .then(Commands.m_82129_("arenaId", StringArgumentType.word())
                                .executes(context -> executeArenaSpawnList(context.getSource(), context))))
                        .then(Commands.m_82127_("add")
                            .then(Commands.m_82129_("arenaId", StringArgumentType.word())
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                    .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                        .executes(context -> executeArenaSpawnAdd(context.getSource(), context))))))
                        .then(Commands.m_82127_("remove")
                            .then(Commands.m_82129_("arenaId", StringArgumentType.word())
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                    .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                        .executes(context -> executeArenaSpawnRemove(context.getSource(), context))))))
                        .then(Commands.m_82127_("clear")
                            .then(Commands.m_82129_("arenaId", StringArgumentType.word())
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                    .executes(context -> executeArenaSpawnClear(context.getSource(), context))))))
                    .then(Commands.m_82127_("revalidate")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> executeArenaRevalidate(context.getSource()))))
                .then(Commands.m_82127_("queue")
                    .then(Commands.m_82127_("status")
                        .executes(context -> executeQueueStatus(context.getSource()))))
                .then(Commands.m_82127_("match")
                    .then(Commands.m_82127_("status")
                        .executes(context -> executeMatchStatus(context.getSource())))
                    .then(Commands.m_82127_("forcestop")
                        .requires(source -> source.m_6761_(2))
                        .executes(context -> executeMatchForceStop(context.getSource())))
                    .then(Commands.m_82127_("killallbut")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("playerName", StringArgumentType.word())
                            .executes(context -> executeMatchKillAllBut(context.getSource(), context)))))
        );
    }

    /**
     * Prints a fixed usage list and returns 1. It does not check the sender's permission level, so
     * op-only entries are shown to everyone with an (op) note, and this text has to be kept in
     * step with the tree above by hand.
     */
    private static int executeRoot(CommandSourceStack source) {
        source.m_288197_(() -> Component.m_237113_("BattleRoyale Express commands:"), false);
        source.m_288197_(() -> Component.m_237113_("/bre arena list"), false);
        source.m_288197_(() -> Component.m_237113_("/bre arena nearest"), false);
        source.m_288197_(() -> Component.m_237113_("/bre arena show <arenaId>"), false);
        source.m_288197_(() -> Component.m_237113_("/bre arena showname <arenaName>"), false);
        source.m_288197_(() -> Component.m_237113_("/bre arena spawn list <arenaId> (op)"), false);
        source.m_288197_(() -> Component.m_237113_("/bre arena spawn add <arenaId> <player|bot> <x y z> (op)"), false);
        source.m_288197_(() -> Component.m_237113_("/bre arena spawn remove <arenaId> <player|bot> <x y z> (op)"), false);
        source.m_288197_(() -> Component.m_237113_("/bre arena spawn clear <arenaId> <player|bot> (op)"), false);
        source.m_288197_(() -> Component.m_237113_("/bre arena revalidate (op)"), false);
        source.m_288197_(() -> Component.m_237113_("/bre queue status"), false);
        source.m_288197_(() -> Component.m_237113_("/bre match status"), false);
        source.m_288197_(() -> Component.m_237113_("/bre match forcestop (op)"), false);
        source.m_288197_(() -> Component.m_237113_("/bre match killallbut <playerName> (op debug)"), false);
        return 1;
    }

    /**
     * Lists every registered arena: a count line first, then one line per arena with its id,
     * validation state and participant range.
     */
    private static int executeArenaList(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        ArenaRegistrySavedData registry = ArenaRegistrySavedData.get(server.m_129783_());
        source.m_288197_(() -> Component.m_237113_("arena_count=" + registry.all().size()), false);

        // Sorted by name, then by id, so arenas that share a name still list in a fixed order; the
        // count line above covers the same collection, so it matches the number of lines printed
        // here.
        registry.all().stream()
                .sorted(Comparator.comparing(ArenaDefinition::arenaName).thenComparing(ArenaDefinition::arenaId))
                .forEach(definition -> source.m_288197_(
                        () -> Component.m_237113_(definition.arenaName()
                                + " id=" + definition.arenaId()
                                + " state=" + definition.validationState()
                                + " players=" + definition.minParticipants() + "-" + definition.maxParticipants()),
                        false
                ));

        return 1;
    }

    /**
     * Prints the arena whose core is closest to the sender within the sender's own dimension; an
     * empty registry, or no arena in this dimension, gives the not-found error and 0.
     */
    private static int executeArenaNearest(CommandSourceStack source) {
        Optional<ArenaDefinition> nearestArena = findNearestArena(source);
        if (nearestArena.isEmpty()) {
            source.m_81352_(Component.m_237113_("arena_not_found_in_current_dimension"));
            return 0;
        }

        return printArena(source, nearestArena.get());
    }

    /**
     * Looks an arena up by the UUID typed as arenaId. A malformed id and an id that is well formed
     * but not registered give different error keys, so a typo can be told apart from an unknown
     * arena.
     */
    private static int executeArenaShow(CommandSourceStack source, CommandContext<CommandSourceStack> context) {
        Optional<UUID> arenaIdOptional = parseArenaId(context, "arenaId");
        if (arenaIdOptional.isEmpty()) {
            source.m_81352_(Component.m_237113_("invalid_arena_id"));
            return 0;
        }

        // The lookup goes through the saved data of the m_129783_ level, the same registry every
        // handler here reads.
        Optional<ArenaDefinition> definitionOptional = ArenaRegistrySavedData.get(source.m_81377_().m_129783_())
                .find(arenaIdOptional.get());
        if (definitionOptional.isEmpty()) {
            source.m_81352_(Component.m_237113_("arena_not_found"));
            return 0;
        }

        return printArena(source, definitionOptional.get());
    }

    /**
     * Finds an arena by name in two passes: first an exact case-insensitive match, and only if
     * none exists, the first arena whose lowercased name contains the lowercased query. Example:
     * with arenas named "Desert Ruins" and "Ruins", the query "ruins" returns "Ruins" through the
     * exact pass even if "Desert Ruins" streams first; the query "desert" falls through to the
     * substring pass and returns "Desert Ruins".
     */
    private static int executeArenaShowName(CommandSourceStack source, CommandContext<CommandSourceStack> context) {
        // Trimming before the blank check rejects input made only of spaces, which would otherwise
        // match every name in the substring pass, since every string contains the empty string.
        String arenaName = StringArgumentType.getString(context, "arenaName").trim();
        if (arenaName.isBlank()) {
            source.m_81352_(Component.m_237113_("empty_arena_name"));
            return 0;
        }

        ArenaRegistrySavedData registry = ArenaRegistrySavedData.get(source.m_81377_().m_129783_());

        // When several arenas match in either pass, the first in the order registry.all() streams
        // them wins, and the fallback supplier runs only when the exact pass finds nothing. The
        // substring pass uses toLowerCase without a locale, so its case folding follows the JVM
        // default locale, unlike equalsIgnoreCase in the exact pass.
        Optional<ArenaDefinition> definitionOptional = registry.all().stream()
            .filter(definition -> definition.arenaName().equalsIgnoreCase(arenaName))
            .findFirst()
            .or(() -> registry.all().stream()
                .filter(definition -> definition.arenaName().toLowerCase().contains(arenaName.toLowerCase()))
                .findFirst());

        if (definitionOptional.isEmpty()) {
            source.m_81352_(Component.m_237113_("arena_name_not_found"));
            return 0;
        }

        return printArena(source, definitionOptional.get());
    }

    /**
     * Shared detail printer for nearest, show and showname, sending six lines: identity, dimension
     * with core position, validation state with its errors, participant bounds, mob fill with
     * restore mode, and marker counts. It returns 1 so callers can return its result directly.
     */
    private static int printArena(CommandSourceStack source, ArenaDefinition definition) {
        source.m_288197_(() -> Component.m_237113_("arena=" + definition.arenaName() + " id=" + definition.arenaId()), false);
        source.m_288197_(() -> Component.m_237113_("dimension=" + definition.dimensionId()
                + " core=" + definition.corePos().m_123344_()), false);
        source.m_288197_(() -> Component.m_237113_("state=" + definition.validationState()
                + " errors=" + definition.validationErrors()), false);
        source.m_288197_(() -> Component.m_237113_("participants min=" + definition.minParticipants()
                + " max=" + definition.maxParticipants()), false);
        source.m_288197_(() -> Component.m_237113_("mob_fill=" + definition.allowMobFill()
                + " restore=" + definition.restoreMode()), false);
        source.m_288197_(() -> Component.m_237113_(markerCounts(definition)), false);
        return 1;
    }

    /**
     * Only arenas whose stored dimension string equals the sender level's key location are
     * considered, so positions are never compared across dimensions.
     */
    private static Optional<ArenaDefinition> findNearestArena(CommandSourceStack source) {
        ServerLevel level = source.m_81372_();
        Vec3 sourcePos = source.m_81371_();
        // The registry stores dimensions as strings, so the level key's location is turned into
        // text before the comparison.
        String dimensionId = level.m_46472_().m_135782_().toString();

        ArenaRegistrySavedData registry = ArenaRegistrySavedData.get(source.m_81377_().m_129783_());
        // min picks the arena with the smallest m_203193_ value between its core position and the
        // sender's exact position; when the filter leaves no arena, the result is empty.
        return registry.all().stream()
                .filter(definition -> definition.dimensionId().equals(dimensionId))
                .min(Comparator.comparingDouble(definition -> definition.corePos().m_203193_(sourcePos)));
    }

    /**
     * Re-runs validation for every arena through ArenaRegistryService.revalidateAll against the
     * m_129783_ level, then reports only that it finished, not which arenas changed state. Like
     * the other changing commands, it sends its reply with true where read-only replies pass
     * false.
     */
    private static int executeArenaRevalidate(CommandSourceStack source) {
        ArenaRegistryService.revalidateAll(source.m_81377_().m_129783_());
        source.m_288197_(() -> Component.m_237113_("arena_revalidate_complete"), true);
        return 1;
    }

    /**
     * Lists an arena's player and bot spawn markers: a summary line with both counts, then one
     * line per position. It reads only the stored definition, so it needs neither the core block
     * entity nor a loaded chunk, and it shows the registry as of the last upsert.
     */
    private static int executeArenaSpawnList(CommandSourceStack source, CommandContext<CommandSourceStack> context) {
        Optional<ArenaDefinition> definitionOptional = findArenaByUuidArgument(source, context, "arenaId");
        if (definitionOptional.isEmpty()) {
            source.m_81352_(Component.m_237113_("arena_not_found"));
            return 0;
        }

        ArenaDefinition definition = definitionOptional.get();
        source.m_288197_(() -> Component.m_237113_("spawn_points arena=" + definition.arenaName()
                + " id=" + definition.arenaId()
                + " player=" + definition.markerCount(MarkerType.PLAYER_SPAWN)
                + " bot=" + definition.markerCount(MarkerType.BOT_SPAWN)), false);

        // A type with no list in the markers map yields an empty list, so an arena without spawns
        // prints only the summary line.
        definition.markers().getOrDefault(MarkerType.PLAYER_SPAWN, List.of())
            .forEach(pos -> source.m_288197_(() -> Component.m_237113_("player_spawn " + pos.m_123344_()), false));
        definition.markers().getOrDefault(MarkerType.BOT_SPAWN, List.of())
            .forEach(pos -> source.m_288197_(() -> Component.m_237113_("bot_spawn " + pos.m_123344_()), false));

        return 1;
    }

    /**
     * Adds one command spawn marker to the arena's core and refreshes the registry entry from that
     * core. The checks run in order (type word, arena and core block entity, match lock, sender
     * dimension), and each failure reports its own key and returns 0 before anything is changed.
     */
    private static int executeArenaSpawnAdd(CommandSourceStack source, CommandContext<CommandSourceStack> context) {
        // The type is parsed first, so a wrong type word is reported even when the arena id is
        // also wrong.
        Optional<MarkerType> markerTypeOptional = parseCommandSpawnType(context);
        if (markerTypeOptional.isEmpty()) {
            source.m_81352_(Component.m_237113_("invalid_spawn_type_use_player_or_bot"));
            return 0;
        }

        // The core must resolve right now (registered arena, existing level, position passing
        // m_46805_, core block entity present), because the marker change is made on the block
        // entity and the registry is only rebuilt from it afterwards.
        Optional<CoreContext> coreContextOptional = resolveArenaCoreContext(source, context);
        if (coreContextOptional.isEmpty()) {
            source.m_81352_(Component.m_237113_("arena_core_unavailable"));
            return 0;
        }

        CoreContext coreContext = coreContextOptional.get();
        // While MatchRuntimeService reports the arena locked, spawn edits are refused, so markers
        // cannot change under a running match.
        if (MatchRuntimeService.forServer(source.m_81377_()).isArenaLocked(coreContext.definition().arenaId())) {
            source.m_81352_(Component.m_237113_("arena_locked_during_match"));
            return 0;
        }

        // The sender has to be in the arena's dimension, because the position argument is read
        // relative to the sender; the check compares dimension locations rather than level
        // instances.
        if (!source.m_81372_().m_46472_().m_135782_().equals(coreContext.level().m_46472_().m_135782_())) {
            source.m_81352_(Component.m_237113_("spawn_command_wrong_dimension_for_arena"));
            return 0;
        }

        MarkerType markerType = markerTypeOptional.get();
        // The pos argument is read and passed through m_7949_ before use, so the same value
        // reaches addCommandMarker and the reply.
        BlockPos markerPos = BlockPosArgument.m_264582_(context, "pos").m_7949_();
        // A false result covers both a position already present and a type the core refuses; the
        // command cannot tell them apart, hence the combined error key.
        boolean added = coreContext.core().addCommandMarker(markerType, markerPos);
        if (!added) {
            source.m_81352_(Component.m_237113_("spawn_point_already_present_or_invalid_type"));
            return 0;
        }

        // Rebuilds the registry entry from the core at its stored position, so later registry
        // reads such as spawn list and show see the new marker; skipping this leaves the registry
        // counts stale.
        ArenaRegistryService.upsertFromCore(coreContext.level(), coreContext.definition().corePos());
        Optional<ArenaDefinition> refreshed = ArenaRegistrySavedData.get(source.m_81377_().m_129783_())
                .find(coreContext.definition().arenaId());
        // The reply's total is the refreshed registry count, falling back to the core's own
        // command marker count only when the arena is no longer found. orElse evaluates its
        // argument eagerly, so commandMarkerCount is called even when the registry value is used.
        int count = refreshed
                .map(def -> def.markerCount(markerType))
                .orElse(coreContext.core().commandMarkerCount(markerType));

        source.m_288197_(() -> Component.m_237113_("spawn_point_added type=" + markerType.id()
                + " pos=" + markerPos.m_123344_()
                + " total=" + count), true);
        return 1;
    }

    /**
     * Mirror of the add handler: the same checks in the same order, then removeCommandMarker at
     * the given position, the registry upsert, and a total read back the same way.
     */
    private static int executeArenaSpawnRemove(CommandSourceStack source, CommandContext<CommandSourceStack> context) {
        Optional<MarkerType> markerTypeOptional = parseCommandSpawnType(context);
        if (markerTypeOptional.isEmpty()) {
            source.m_81352_(Component.m_237113_("invalid_spawn_type_use_player_or_bot"));
            return 0;
        }

        Optional<CoreContext> coreContextOptional = resolveArenaCoreContext(source, context);
        if (coreContextOptional.isEmpty()) {
            source.m_81352_(Component.m_237113_("arena_core_unavailable"));
            return 0;
        }

        CoreContext coreContext = coreContextOptional.get();
        if (MatchRuntimeService.forServer(source.m_81377_()).isArenaLocked(coreContext.definition().arenaId())) {
            source.m_81352_(Component.m_237113_("arena_locked_during_match"));
            return 0;
        }

        if (!source.m_81372_().m_46472_().m_135782_().equals(coreContext.level().m_46472_().m_135782_())) {
            source.m_81352_(Component.m_237113_("spawn_command_wrong_dimension_for_arena"));
            return 0;
        }

        MarkerType markerType = markerTypeOptional.get();
        BlockPos markerPos = BlockPosArgument.m_264582_(context, "pos").m_7949_();
        // False means no command marker of that type sits at exactly this position; nothing is
        // changed and the registry is not touched.
        boolean removed = coreContext.core().removeCommandMarker(markerType, markerPos);
        if (!removed) {
            source.m_81352_(Component.m_237113_("spawn_point_not_found"));
            return 0;
        }

        // Same refresh and read-back as in add, so the reply's total is the count after the
        // removal.
        ArenaRegistryService.upsertFromCore(coreContext.level(), coreContext.definition().corePos());
        Optional<ArenaDefinition> refreshed = ArenaRegistrySavedData.get(source.m_81377_().m_129783_())
                .find(coreContext.definition().arenaId());
        int count = refreshed
                .map(def -> def.markerCount(markerType))
                .orElse(coreContext.core().commandMarkerCount(markerType));

        source.m_288197_(() -> Component.m_237113_("spawn_point_removed type=" + markerType.id()
                + " pos=" + markerPos.m_123344_()
                + " total=" + count), true);
        return 1;
    }

    /**
     * Removes every command marker of one type from the core. It resolves the core and respects
     * the match lock like add and remove, but it takes no position argument and has no dimension
     * check, so a sender in any dimension can clear an arena elsewhere as long as its core
     * resolves.
     */
    private static int executeArenaSpawnClear(CommandSourceStack source, CommandContext<CommandSourceStack> context) {
        Optional<MarkerType> markerTypeOptional = parseCommandSpawnType(context);
        if (markerTypeOptional.isEmpty()) {
            source.m_81352_(Component.m_237113_("invalid_spawn_type_use_player_or_bot"));
            return 0;
        }

        Optional<CoreContext> coreContextOptional = resolveArenaCoreContext(source, context);
        if (coreContextOptional.isEmpty()) {
            source.m_81352_(Component.m_237113_("arena_core_unavailable"));
            return 0;
        }

        CoreContext coreContext = coreContextOptional.get();
        if (MatchRuntimeService.forServer(source.m_81377_()).isArenaLocked(coreContext.definition().arenaId())) {
            source.m_81352_(Component.m_237113_("arena_locked_during_match"));
            return 0;
        }

        MarkerType markerType = markerTypeOptional.get();
        int cleared = coreContext.core().clearCommandMarkers(markerType);
        // When clearCommandMarkers reports nothing removed, the command fails with the
        // already-empty key and skips the registry refresh.
        if (cleared <= 0) {
            source.m_81352_(Component.m_237113_("spawn_points_already_empty"));
            return 0;
        }

        // The refresh runs only after a real change, and the reply reports how many markers were
        // removed rather than a new total.
        ArenaRegistryService.upsertFromCore(coreContext.level(), coreContext.definition().corePos());
        source.m_288197_(() -> Component.m_237113_("spawn_points_cleared type=" + markerType.id() + " removed=" + cleared), true);
        return 1;
    }

    /**
     * Prints the server's active enrollment queue on one line. Having no queue is not treated as a
     * failure: it prints queue=none and still returns 1.
     */
    private static int executeQueueStatus(CommandSourceStack source) {
        Optional<QueueState> queueState = EnrollmentQueue.forServer(source.m_81377_()).activeQueue();
        if (queueState.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("queue=none"), false);
            return 1;
        }

        QueueState queue = queueState.get();
        source.m_288197_(() -> Component.m_237113_(
            "queue arena=" + queue.arenaName()
                + " arenaId=" + queue.arenaId()
                + " mode=" + queue.mode()
                + " participants=" + queue.participantCount() + "/" + queue.maxParticipants()
                + " teams=" + queue.teamCount()
                + " min=" + queue.minParticipants()
                + " refTeamSize=" + queue.referenceTeamSize()
        ), false);
        return 1;
    }

    /**
     * Prints a one-line snapshot of the active match, or match=none with result 1 when no match is
     * active.
     */
    private static int executeMatchStatus(CommandSourceStack source) {
        Optional<MatchRuntimeService.MatchStatusSnapshot> snapshotOptional = MatchRuntimeService.forServer(source.m_81377_())
            .activeMatch();
        if (snapshotOptional.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("match=none"), false);
            return 1;
        }

        MatchRuntimeService.MatchStatusSnapshot snapshot = snapshotOptional.get();
        // zoneRadius is formatted to two decimals with String.format, which follows the default
        // locale: 12.3456 becomes 12.35, or 12,35 under a locale that uses a decimal comma.
        source.m_288197_(() -> Component.m_237113_(
                "match id=" + snapshot.matchId()
                    + " arenaId=" + snapshot.arenaId()
                    + " phase=" + snapshot.phase()
                    + " phaseTicks=" + snapshot.phaseTicks()
                    + " activeTicks=" + snapshot.activeTicks()
                    + " teams=" + snapshot.aliveTeamCount() + "/" + snapshot.totalTeamCount()
                    + " zoneRadius=" + String.format("%.2f", snapshot.currentZoneRadius())
        ), false);
        return 1;
    }

    /**
     * Force-completes the active match. The snapshot is read first because
     * forceCompleteActiveMatch needs that match's arena id; without an active match the command
     * fails before the runtime is asked to do anything.
     */
    private static int executeMatchForceStop(CommandSourceStack source) {
        MinecraftServer server = source.m_81377_();
        MatchRuntimeService runtimeService = MatchRuntimeService.forServer(server);

        Optional<MatchRuntimeService.MatchStatusSnapshot> snapshotOptional = runtimeService.activeMatch();
        if (snapshotOptional.isEmpty()) {
            source.m_81352_(Component.m_237113_("force_stop_no_active_match"));
            return 0;
        }

        MatchRuntimeService.MatchStatusSnapshot snapshot = snapshotOptional.get();
        // The runtime receives the server, the arena id from the snapshot and the reason string
        // command_forced_stop.
        MatchRuntimeService.ForceStopOutcome outcome = runtimeService.forceCompleteActiveMatch(
            server,
            snapshot.arenaId(),
            "command_forced_stop"
        );

        // A refused stop relays the runtime's own message text as the error and returns 0.
        if (!outcome.success()) {
            source.m_81352_(Component.m_237113_(outcome.message()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("force_stop_accepted arena=" + snapshot.arenaId()), true);
        return 1;
    }

    /**
     * Debug command that asks the runtime to eliminate every participant except the named player,
     * then reports the survivor and how many humans and bots were eliminated. The name is passed
     * as typed: matching and failure cases are decided by debugEliminateAllExcept, and its message
     * is shown on failure.
     */
    private static int executeMatchKillAllBut(CommandSourceStack source, CommandContext<CommandSourceStack> context) {
        // A single-word argument, so only a name without spaces can be given.
        String playerName = StringArgumentType.getString(context, "playerName");
        MatchRuntimeService.DebugKillOutcome outcome = MatchRuntimeService.forServer(source.m_81377_())
            .debugEliminateAllExcept(source.m_81377_(), playerName);

        if (!outcome.success()) {
            source.m_81352_(Component.m_237113_(outcome.message()));
            return 0;
        }

        source.m_288197_(
            () -> Component.m_237113_(
                "debug_killallbut_ok survivor=" + outcome.survivorName()
                    + " eliminated_humans=" + outcome.eliminatedHumans()
                    + " eliminated_bots=" + outcome.eliminatedBots()
            ),
            true
        );
        return 1;
    }

    /**
     * Combines UUID parsing with the registry lookup. A malformed id and an unregistered id both
     * come back empty, so callers of this helper report one error key for both.
     */
    private static Optional<ArenaDefinition> findArenaByUuidArgument(
            CommandSourceStack source,
            CommandContext<CommandSourceStack> context,
            String argumentName
    ) {
        Optional<UUID> arenaId = parseArenaId(context, argumentName);
        if (arenaId.isEmpty()) {
            return Optional.empty();
        }

        return ArenaRegistrySavedData.get(source.m_81377_().m_129783_()).find(arenaId.get());
    }

    /**
     * Parses the named string argument as a UUID and turns the IllegalArgumentException that
     * UUID.fromString throws for malformed text into an empty result; for example "abc" gives
     * empty, while a hyphenated UUID parses.
     */
    private static Optional<UUID> parseArenaId(CommandContext<CommandSourceStack> context, String argumentName) {
        String rawArenaId = StringArgumentType.getString(context, argumentName);
        try {
            return Optional.of(UUID.fromString(rawArenaId));
        } catch (IllegalArgumentException exception) {
            return Optional.empty();
        }
    }

    /**
     * Resolves everything needed to edit an arena's markers: the registry definition, the level
     * for its stored dimension, and the core block entity at its core position. Each step can fail
     * (bad id, unknown arena, unparsable dimension, missing level, position failing m_46805_, or a
     * block entity of another kind), and each failure collapses into the same empty result.
     */
    private static Optional<CoreContext> resolveArenaCoreContext(
            CommandSourceStack source,
            CommandContext<CommandSourceStack> context
    ) {
        Optional<ArenaDefinition> definitionOptional = findArenaByUuidArgument(source, context, "arenaId");
        if (definitionOptional.isEmpty()) {
            return Optional.empty();
        }

        ArenaDefinition definition = definitionOptional.get();
        // The stored dimension string is parsed back into a location; a null result stops the
        // lookup here instead of throwing later.
        ResourceLocation dimensionId = ResourceLocation.m_135820_(definition.dimensionId());
        if (dimensionId == null) {
            return Optional.empty();
        }

        // The level is fetched with a dimension key built from that location, and m_46805_ is
        // checked on the core position before the block entity is read.
        ServerLevel level = source.m_81377_().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimensionId));
        if (level == null || !level.m_46805_(definition.corePos())) {
            return Optional.empty();
        }

        // The block entity must be the core type; anything else, including no block entity at all,
        // fails the instanceof test and yields empty.
        BlockEntity blockEntity = level.m_7702_(definition.corePos());
        if (!(blockEntity instanceof BattleRoyaleCoreBlockEntity core)) {
            return Optional.empty();
        }

        return Optional.of(new CoreContext(level, definition, core));
    }

    /**
     * Maps the type word to a spawn marker type, accepting singular and plural aliases after
     * trimming and lowercasing with Locale.ROOT. For example "Bots" and "MOB" both give BOT_SPAWN,
     * while "zombie" gives empty and triggers the caller's invalid-type error.
     */
    private static Optional<MarkerType> parseCommandSpawnType(CommandContext<CommandSourceStack> context) {
        String raw = StringArgumentType.getString(context, "type").trim().toLowerCase(Locale.ROOT);
        return switch (raw) {
            case "player", "players", "human", "humans" -> Optional.of(MarkerType.PLAYER_SPAWN);
            case "bot", "bots", "mob", "mobs" -> Optional.of(MarkerType.BOT_SPAWN);
            default -> Optional.empty();
        };
    }

    /**
     * Builds the marker summary line used by printArena, with one count for each of the eleven
     * marker types in the chain below, in a fixed order.
     */
    private static String markerCounts(ArenaDefinition definition) {
        return "markers core=" + definition.markerCount(MarkerType.CORE)
                + " boundary=" + definition.markerCount(MarkerType.ARENA_BOUNDARY)
                + " zone=" + definition.markerCount(MarkerType.ZONE_CENTER)
                + " lobby=" + definition.markerCount(MarkerType.LOBBY)
                + " start=" + definition.markerCount(MarkerType.START)
                + " exit=" + definition.markerCount(MarkerType.EXIT)
                + " holding=" + definition.markerCount(MarkerType.HOLDING_CAGE)
                + " playerSpawns=" + definition.markerCount(MarkerType.PLAYER_SPAWN)
                + " botRoster=" + definition.markerCount(MarkerType.BOT_ROSTER)
                + " botSpawns=" + definition.markerCount(MarkerType.BOT_SPAWN)
                + " loot=" + definition.markerCount(MarkerType.LOOT);
    }

    /**
     * Bundle returned by resolveArenaCoreContext, so the spawn handlers get the level, the
     * registry definition and the live core block entity from one lookup; the level is what
     * upsertFromCore and the dimension checks use.
     */
    private record CoreContext(ServerLevel level, ArenaDefinition definition, BattleRoyaleCoreBlockEntity core) {
    }
}
