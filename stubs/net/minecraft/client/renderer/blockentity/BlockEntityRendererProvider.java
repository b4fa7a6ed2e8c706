// Stand-in for the host type net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider (skeleton).
package net.minecraft.client.renderer.blockentity;
import net.minecraft.world.level.block.entity.BlockEntity;

import net.minecraft.client.gui.Font;

public interface BlockEntityRendererProvider<T extends BlockEntity> {
    public abstract BlockEntityRenderer<T> create(BlockEntityRendererProvider.Context context);

    public static class Context {
        public Font m_173586_() {
            return null;
        }
    }
}
