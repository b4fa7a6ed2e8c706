// Stand-in for Minecraft's SavedData: per-level data written to <world>/data/<name>.dat when marked dirty.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public SavedData() {
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void m_77762_() {
        dirty = true;
    }
    public abstract CompoundTag m_7176_(CompoundTag tag);
}
