// Stand-in for Minecraft's LootTable: a few built-in chest tables that roll 2-5 stacks from a seed.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(List.of());
    public static final Map<ResourceLocation, LootTable> TABLES = new LinkedHashMap<>();

    static {
        // These tables are fixed in code here, whereas Minecraft loads loot tables with pools from
        // data packs.
        TABLES.put(new ResourceLocation("minecraft", "chests/simple_dungeon"), new LootTable(List.of(
                new Entry(Items.f_42406_, 1, 4), new Entry(Items.f_42410_, 1, 4), new Entry(Items.f_42415_, 1, 2),
                new Entry(Items.f_42385_, 2, 8), new Entry(Items.f_42416_, 4, 16))));
        TABLES.put(new ResourceLocation("minecraft", "chests/abandoned_mineshaft"), new LootTable(List.of(
                new Entry(Items.f_42406_, 1, 5), new Entry(Items.f_42410_, 1, 3), new Entry(Items.f_42415_, 1, 2),
                new Entry(Items.f_42398_, 2, 8))));
        TABLES.put(new ResourceLocation("minecraft", "chests/spawn_bonus_chest"), new LootTable(List.of(
                new Entry(Items.f_42385_, 1, 12), new Entry(Items.f_42398_, 1, 3), new Entry(Items.f_42416_, 1, 12),
                new Entry(Items.f_42427_, 1, 1))));
    }

    private final List<Entry> entries;

    private LootTable(List<Entry> entries) {
        this.entries = entries;
    }

    /** Rolls 2-5 stacks from this table's entries; the same seed gives the same stacks. */
    public List<ItemStack> roll(long seed) {
        List<ItemStack> stacks = new ArrayList<>();
        if (this.entries.isEmpty()) {
            return stacks;
        }
        Random random = new Random(seed);
        int rolls = 2 + random.nextInt(4);
        for (int i = 0; i < rolls; i++) {
            Entry entry = this.entries.get(random.nextInt(this.entries.size()));
            stacks.add(new ItemStack(entry.item(), entry.min() + random.nextInt(entry.max() - entry.min() + 1)));
        }
        return stacks;
    }

    private record Entry(Item item, int min, int max) {
    }
}
