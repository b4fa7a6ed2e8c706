// Stand-in for Minecraft's DirectionProperty: a named block-state property holding a Direction.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty {
    private final String name;
    private final List<Direction> values;

    public DirectionProperty(String name, List<Direction> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String name() {
        return this.name;
    }

    public List<Direction> values() {
        return this.values;
    }

    @Override
    public String toString() {
        // Only the name; Minecraft's property string also lists class and values.
        return this.name;
    }
}
