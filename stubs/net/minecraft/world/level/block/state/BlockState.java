// Stand-in for Minecraft's BlockState: a block plus its FACING value, interned with a stable numeric id.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private static final List<BlockState> ALL = new ArrayList<>();

    private final Block block;
    private final StateDefinition<Block, BlockState> definition;
    private final DirectionProperty property;
    private final Direction facing;
    private final int id;

    private BlockState(Block block, StateDefinition<Block, BlockState> definition, DirectionProperty property, Direction facing) {
        this.block = block;
        this.definition = definition;
        this.property = property;
        this.facing = facing;
        this.id = ALL.size();
        ALL.add(this);
    }

    /** Builds the states of a block from its builder (only the first property, FACING, is used). */
    public static StateDefinition<Block, BlockState> define(Block block, StateDefinition.Builder<Block, BlockState> builder) {
        StateDefinition<Block, BlockState> definition = new StateDefinition<>();
        if (builder.properties.isEmpty()) {
            definition.states.add(new BlockState(block, definition, null, null));
        } else {
            DirectionProperty property = builder.properties.get(0);
            for (Direction value : property.values()) {
                definition.states.add(new BlockState(block, definition, property, value));
            }
        }
        return definition;
    }

    public int id() {
        return this.id;
    }

    public static BlockState byId(int id) {
        return id >= 0 && id < ALL.size() ? ALL.get(id) : null;
    }

    public Block m_60734_() {
        return this.block;
    }

    public boolean m_60713_(Block block) {
        return this.block == block;
    }

    /**
     * Only air counts as replaceable in this stub, whereas Minecraft also treats blocks such as
     * water and tall grass as replaceable.
     */
    public boolean m_247087_() {
        return this.block == Blocks.f_50016_;
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        if (this.block == Blocks.f_50016_) {
            return Shapes.m_83040_();
        }
        // A null context is passed here, where Minecraft passes an empty collision context.
        return this.block.m_5939_(this, level, pos, null);
    }

    public boolean m_155947_() {
        return this.block instanceof EntityBlock;
    }

    public boolean m_61138_(DirectionProperty property) {
        return this.property == property;
    }

    public Direction m_61143_(DirectionProperty property) {
        if (!this.m_61138_(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return this.facing;
    }

    public BlockState m_61124_(DirectionProperty property, Direction value) {
        if (!this.m_61138_(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        for (BlockState state : this.definition.states) {
            if (state.facing == value) {
                return state;
            }
        }
        throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + this);
    }

    public BlockState m_60717_(Rotation rotation) {
        return this.block.m_6843_(this, rotation);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == this.block && state.facing == this.facing;
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(this.block), this.facing);
    }

    @Override
    public String toString() {
        String name = String.valueOf(this.block.id());
        return this.facing == null ? name : name + "[" + this.property.name() + "=" + this.facing.name().toLowerCase(Locale.ROOT) + "]";
    }
}
