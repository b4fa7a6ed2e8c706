// Stand-in for the host type net.minecraft.nbt.CompoundTag (skeleton).
package net.minecraft.nbt;

import java.util.UUID;

public class CompoundTag implements Tag {
    public CompoundTag() {
    }
    public void m_128405_(String key, int value) {
    }
    public void m_128356_(String key, long value) {
    }
    public void m_128359_(String key, String value) {
    }
    public void m_128379_(String key, boolean value) {
    }
    public void m_128362_(String key, UUID value) {
    }
    public void m_128385_(String key, int[] value) {
    }
    public Tag m_128365_(String key, Tag value) {
        return null;
    }
    public int m_128451_(String key) {
        return 0;
    }
    public long m_128454_(String key) {
        return 0;
    }
    public String m_128461_(String key) {
        return null;
    }
    public boolean m_128471_(String key) {
        return false;
    }
    public UUID m_128342_(String key) {
        return null;
    }
    public int[] m_128465_(String key) {
        return null;
    }
    public CompoundTag m_128469_(String key) {
        return null;
    }
    public ListTag m_128437_(String key, int elementType) {
        return null;
    }
    public boolean m_128441_(String key) {
        return false;
    }
    public boolean m_128403_(String key) {
        return false;
    }
    public void m_128473_(String key) {
    }
    public boolean m_128456_() {
        return false;
    }
    public CompoundTag m_6426_() {
        return null;
    }
    public String m_7916_() { return ""; }
}
