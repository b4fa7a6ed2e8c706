// Stand-in for Minecraft's BlockBehaviour: only its block settings builder.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {

    public static class Properties {
        /**
         * Hardness, resistance and occlusion are only stored and nothing reads them, unlike
         * Minecraft.
         */
        private float hardness;
        private float resistance;
        private boolean occludes = true;

        public static BlockBehaviour.Properties m_284310_() {
            return new BlockBehaviour.Properties();
        }

        public BlockBehaviour.Properties m_60913_(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        public BlockBehaviour.Properties m_60955_() {
            this.occludes = false;
            return this;
        }
    }
}
