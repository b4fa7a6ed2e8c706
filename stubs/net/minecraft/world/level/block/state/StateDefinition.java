// Stand-in for Minecraft's StateDefinition: the states of one block (one per FACING value, or a single state).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class StateDefinition<O, S> {
    final List<S> states = new ArrayList<>();

    public S m_61090_() {
        return this.states.get(0);
    }

    public static class Builder<O, S> {
        final List<DirectionProperty> properties = new ArrayList<>();

        public StateDefinition.Builder<O, S> m_61104_(DirectionProperty... properties) {
            this.properties.addAll(List.of(properties));
            return this;
        }
    }
}
