// Stand-in for Minecraft's LevelChunk: a 16x16 column view of a level.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk {
    private final Level level;
    private final int chunkX;
    private final int chunkZ;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    public Map<BlockPos, BlockEntity> m_62954_() {
        Map<BlockPos, BlockEntity> found = new LinkedHashMap<>();
        for (Map.Entry<BlockPos, BlockEntity> entry : level.blockEntities().entrySet()) {
            BlockPos pos = entry.getKey();
            if (pos.m_123341_() >> 4 == chunkX && pos.m_123343_() >> 4 == chunkZ) {
                found.put(pos, entry.getValue());
            }
        }
        return found;
    }
    public void m_8092_(boolean unsaved) {
        // Every level is written in full at save, so a chunk needs no mark of its own.
    }
}
