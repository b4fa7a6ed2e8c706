// Stand-in for Minecraft's ItemStack: an item, a count and an optional tag; mutable, copied explicitly.
package net.minecraft.world.item;

import java.util.Locale;
import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = (Item) item;
        this.count = count;
    }

    /** Reads a stack written by save ("id", "Count", optional "tag"); unknown ids give the empty stack. */
    public static ItemStack of(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            return f_41583_;
        }
        ItemStack stack = new ItemStack(item, tag.getByte("Count"));
        if (tag.m_128441_("tag")) {
            stack.tag = tag.m_128469_("tag").m_6426_();
        }
        return stack;
    }

    public CompoundTag save(CompoundTag out) {
        out.m_128359_("id", String.valueOf(this.m_41720_().id()));
        out.putByte("Count", (byte) this.count);
        if (this.tag != null) {
            out.m_128365_("tag", this.tag.m_6426_());
        }
        return out;
    }

    public boolean m_41619_() {
        return this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public int m_41613_() {
        return this.m_41619_() ? 0 : this.count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41769_(int amount) {
        this.count += amount;
    }

    public void m_41774_(int amount) {
        this.count -= amount;
    }

    public int m_41741_() {
        return this.m_41720_().maxStackSize;
    }

    public ItemStack m_41777_() {
        if (this.m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(this.item, this.count);
        copy.tag = this.tag == null ? null : this.tag.m_6426_();
        return copy;
    }

    /** Takes up to amount items off this stack and returns them as a new stack. */
    public ItemStack split(int amount) {
        if (this.m_41619_() || amount <= 0) {
            return f_41583_;
        }
        ItemStack taken = this.m_41777_();
        taken.m_41764_(Math.min(amount, this.count));
        this.m_41774_(taken.m_41613_());
        return taken;
    }

    public Item m_41720_() {
        return this.m_41619_() ? Items.AIR : this.item;
    }

    public boolean m_150930_(Item item) {
        return this.m_41720_() == item;
    }

    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag);
    }

    public boolean m_41782_() {
        return !this.m_41619_() && this.tag != null && !this.tag.m_128456_();
    }

    public CompoundTag m_41783_() {
        return this.tag;
    }

    public CompoundTag m_41784_() {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        return this.tag;
    }

    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    /** The item's name from its id, e.g. "minecraft:zombie_spawn_egg" gives "Zombie Spawn Egg". */
    public Component m_41786_() {
        // Unlike vanilla, which returns a translatable name and honours a custom name in the
        // stack's display tag, this builds literal title-cased text from the id path and ignores
        // the tag; with no id the text is "Item".
        ResourceLocation id = this.m_41720_().id();
        StringBuilder name = new StringBuilder();
        for (String word : (id == null ? "item" : id.m_135815_()).split("_")) {
            if (!word.isEmpty()) {
                name.append(name.length() > 0 ? " " : "").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
        }
        return Component.m_237113_(name.toString());
    }

    @Override
    public String toString() {
        return this.m_41613_() + " " + this.m_41720_().id() + (this.tag != null ? " " + this.tag : "");
    }
}
