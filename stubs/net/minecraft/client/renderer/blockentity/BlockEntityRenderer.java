// Stand-in for the host type net.minecraft.client.renderer.blockentity.BlockEntityRenderer (skeleton).
package net.minecraft.client.renderer.blockentity;
import net.minecraft.world.level.block.entity.BlockEntity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;

public interface BlockEntityRenderer<T extends BlockEntity> {
    public abstract void m_6922_(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay);
    public default boolean m_5932_(T blockEntity) {
        return false;
    }
    public default int m_142163_() {
        return 0;
    }
}
