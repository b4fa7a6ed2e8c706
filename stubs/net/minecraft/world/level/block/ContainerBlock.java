// Stand-in for Minecraft's chest and barrel blocks: a block whose block entity is a 27-slot loot container.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class ContainerBlock extends Block implements EntityBlock {
    public ContainerBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_60913_(2.5F, 2.5F));
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ChestBlockEntity(pos, state);
    }
}
