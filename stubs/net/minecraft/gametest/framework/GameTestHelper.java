// Stand-in for Minecraft's GameTestHelper: one test's origin and its outcome (success or a failure message).
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;

public class GameTestHelper {
    private final BlockPos origin;
    private boolean succeeded;
    private String failure;

    public GameTestHelper(BlockPos origin) {
        this.origin = origin;
    }

    public void m_177284_(String message) {
        if (failure == null) {
            failure = message == null ? "failed" : message;
        }
    }

    public void m_177412_() {
        succeeded = true;
    }

    public BlockPos m_177449_(BlockPos relative) {
        return origin.m_7918_(relative.m_123341_(), relative.m_123342_(), relative.m_123343_());
    }

    // null when the test passed, else why it failed.
    public String failure() {
        if (failure != null) {
            return failure;
        }
        return succeeded ? null : "test ended without success";
    }
}
