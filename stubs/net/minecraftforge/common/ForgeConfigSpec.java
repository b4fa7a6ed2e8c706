// Stand-in for the host type net.minecraftforge.common.ForgeConfigSpec (skeleton).
package net.minecraftforge.common;

import java.util.function.Function;
import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {

    public static class BooleanValue {
        public Boolean get() {
            return null;
        }
    }

    public static class Builder {
        public Builder() {
        }
        public <T> Pair<T, ForgeConfigSpec> configure(Function<ForgeConfigSpec.Builder, T> consumer) {
            return null;
        }
        public ForgeConfigSpec.Builder push(String path) {
            return null;
        }
        public ForgeConfigSpec.Builder pop() {
            return null;
        }
        public ForgeConfigSpec.Builder comment(String comment) {
            return null;
        }
        public ForgeConfigSpec.IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return null;
        }
        public ForgeConfigSpec.BooleanValue define(String path, boolean defaultValue) {
            return null;
        }
    }

    public static class IntValue {
        public Integer get() {
            return null;
        }
    }
}
