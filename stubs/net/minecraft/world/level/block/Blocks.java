// Stand-in for Minecraft's Blocks: the few vanilla blocks the host and the mod use, registered under minecraft: ids.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Only six blocks exist here, and chest and barrel are both ContainerBlock, not vanilla's distinct
 * ChestBlock and BarrelBlock.
 */
public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block BEDROCK = register("bedrock", new Block(BlockBehaviour.Properties.m_284310_()));
    public static final Block f_50087_ = register("chest", new ContainerBlock());
    public static final Block f_50618_ = register("barrel", new ContainerBlock());
    public static final Block f_50375_ = register("barrier", new Block(BlockBehaviour.Properties.m_284310_()));

    static {
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("minecraft", "chest"), ChestBlockEntity.CHEST);
        ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("minecraft", "barrel"), ChestBlockEntity.BARREL);
    }

    private Blocks() {
    }

    /** Forces this class to initialize (called from the Block constructor). */
    static void load() {
    }

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
