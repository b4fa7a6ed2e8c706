/*
 * Serves as the base block for beacon-assembly marker parts, adding a FACING state that defaults
 * to SOUTH. A placed part faces opposite to the placement context's direction, follows rotation
 * and mirroring, and takes its outline and collision shape from BeaconAssemblyShapes by part and
 * facing. Its static helpers read and write facing in a way that works for states without FACING;
 * the core block uses them to align stacked markers.
 */
package com.dorlanex.battleroyaleexpress.marker;

import com.dorlanex.battleroyaleexpress.beacon.BeaconAssemblyPart;
import com.dorlanex.battleroyaleexpress.beacon.BeaconAssemblyShapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BeaconAssemblyMarkerBlock extends AbstractMarkerBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    private final BeaconAssemblyPart assemblyPart;

    protected BeaconAssemblyMarkerBlock(MarkerType markerType, BeaconAssemblyPart assemblyPart) {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(2.0F, 6.0F).m_60955_(), markerType);
        this.assemblyPart = assemblyPart;
        // SOUTH here matches the fallback of resolveFacing, so default states and states without
        // FACING resolve the same way.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.SOUTH));
    }

    public BeaconAssemblyPart assemblyPart() {
        return this.assemblyPart;
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The part turns back toward the placer, because it takes the opposite of the context's
        // direction.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring works through the rotation that mirror maps the current facing to, so FACING
        // is the only state it changes.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        builder.m_61104_(FACING);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BeaconAssemblyShapes.shapeFor(this.assemblyPart, resolveFacing(state));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision reuses the outline, so what players hit matches what they see selected.
        return this.m_5940_(state, level, pos, context);
    }

    /**
     * States without FACING, such as other blocks, resolve to SOUTH instead of throwing.
     */
    public static Direction resolveFacing(BlockState state) {
        if (state.m_61138_(FACING)) {
            return state.m_61143_(FACING);
        }
        return Direction.SOUTH;
    }

    public static BlockState withFacing(BlockState state, Direction facing) {
        if (!state.m_61138_(FACING)) {
            return state;
        }
        // Any facing whose axis fails m_122479_ is stored as SOUTH, and states without FACING come
        // back unchanged.
        return state.m_61124_(FACING, facing.m_122434_().m_122479_() ? facing : Direction.SOUTH);
    }
}
