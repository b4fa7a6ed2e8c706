// Stand-in for the host type net.minecraft.gametest.framework.GameTestHelper (skeleton).
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;

public class GameTestHelper {
    public void m_177284_(String message) {
    }
    public void m_177412_() {
    }
    public BlockPos m_177449_(BlockPos relative) {
        return null;
    }
}
