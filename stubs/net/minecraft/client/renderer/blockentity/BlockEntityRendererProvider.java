// Stand-in for Minecraft's BlockEntityRendererProvider: builds a renderer from a context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(BlockEntityRendererProvider.Context context);

    public static class Context {
        private final Font font;

        /**
         * Holds only a font here, whereas Minecraft's context carries more renderer resources.
         */
        public Context(Font font) {
            this.font = font;
        }

        public Font m_173586_() {
            return font;
        }
    }
}
