/*
 * Builds the mod's common configuration once, in a static initializer, and exposes both the built
 * spec and the holder of its typed values. The builder runs the Common constructor, so each value
 * is declared and bounded before the spec exists. register hands the spec to the mod loading
 * context as a common config, after which the values in COMMON can be read.
 */
package com.dorlanex.battleroyaleexpress.config;

import com.dorlanex.battleroyaleexpress.BREConstants;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.commons.lang3.tuple.Pair;

public final class BREConfig {
    public static final ForgeConfigSpec COMMON_SPEC;
    public static final Common COMMON;

    static {
        // configure runs the Common constructor against the builder, then builds the spec and
        // returns both. COMMON and COMMON_SPEC therefore always describe the same set of keys.
        Pair<Common, ForgeConfigSpec> commonSpecPair = new ForgeConfigSpec.Builder().configure(Common::new);
        COMMON = commonSpecPair.getLeft();
        COMMON_SPEC = commonSpecPair.getRight();
    }

    private BREConfig() {
    }

    public static void register() {
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, COMMON_SPEC);
    }

    public static final class Common {
        public final ForgeConfigSpec.IntValue minParticipants;
        public final ForgeConfigSpec.IntValue maxParticipants;
        public final ForgeConfigSpec.IntValue countdownSeconds;
        public final ForgeConfigSpec.IntValue gracePeriodSeconds;
        public final ForgeConfigSpec.BooleanValue autoStartCountdownWhenReady;
        public final ForgeConfigSpec.BooleanValue allowSingleHumanStartWhenMobFill;
        public final ForgeConfigSpec.BooleanValue botFillToMaxParticipants;

        Common(ForgeConfigSpec.Builder builder) {
            // Every key below lives under the match section. The pop at the end closes that
            // section before the builder goes on to build the spec.
            builder.push("match");
            // Each participant bound accepts 2 to 200 on its own range; nothing here compares the
            // two bounds with each other.
            this.minParticipants = builder
                    .comment("Minimum required participants before starting a match.")
                    .defineInRange("minParticipants", BREConstants.DEFAULT_MIN_PARTICIPANTS, 2, 200);
            this.maxParticipants = builder
                    .comment("Hard participant cap for one active match in V1.")
                    .defineInRange("maxParticipants", BREConstants.DEFAULT_MAX_PARTICIPANTS, 2, 200);
            // Both durations are whole seconds from 0 to 600, so a zero countdown or a zero grace
            // period is accepted.
            this.countdownSeconds = builder
                    .comment("Countdown duration before teleport and match start.")
                    .defineInRange("countdownSeconds", BREConstants.DEFAULT_COUNTDOWN_SECONDS, 0, 600);
            this.gracePeriodSeconds = builder
                    .comment("Grace period duration after teleport.")
                    .defineInRange("gracePeriodSeconds", BREConstants.DEFAULT_GRACE_PERIOD_SECONDS, 0, 600);
            this.autoStartCountdownWhenReady = builder
                    .comment("When true, Start marker click auto-starts countdown as soon as queue is eligible.")
                    .define("autoStartCountdownWhenReady", true);
            this.allowSingleHumanStartWhenMobFill = builder
                    .comment("When true and mob fill is enabled, one human can start a match and bots complete the roster.")
                    .define("allowSingleHumanStartWhenMobFill", true);
            // With the default of false, bot fill aims at the minimum participant count unless
            // this setting is switched on.
            this.botFillToMaxParticipants = builder
                    .comment("When true, bot fill targets max participants. When false, bot fill targets minimum participants.")
                    .define("botFillToMaxParticipants", false);
            builder.pop();
        }
    }
}
