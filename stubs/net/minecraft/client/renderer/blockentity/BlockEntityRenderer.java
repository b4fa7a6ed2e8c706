// Stand-in for Minecraft's BlockEntityRenderer: draws a block entity into a buffer source.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay);

    // Whether the renderer still draws when the block itself is off screen.
    default boolean m_5932_(T blockEntity) {
        return false;
    }

    // View distance in blocks.
    default int m_142163_() {
        return 64;
    }
}
