// Stand-in for Minecraft's CreativeModeTab: a titled tab with an icon and a generator that lists its items.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final ItemsGenerator generator;

    private CreativeModeTab(Component title, Supplier<ItemStack> icon, ItemsGenerator generator) {
        this.title = title;
        this.icon = icon;
        this.generator = generator;
    }

    public static CreativeModeTab.Builder builder() {
        return new CreativeModeTab.Builder();
    }

    public Component title() {
        return this.title;
    }

    public ItemStack icon() {
        return this.icon == null ? ItemStack.f_41583_ : this.icon.get();
    }

    public List<ItemStack> items() {
        List<ItemStack> items = new ArrayList<>();
        if (this.generator != null) {
            // The generator gets null instead of display parameters, and each item becomes a
            // one-count stack, where vanilla fills the display list through buildContents with
            // real parameters.
            this.generator.accept(null, item -> items.add(new ItemStack(item)));
        }
        return items;
    }

    public static class Builder {
        private Component title;
        private Supplier<ItemStack> icon;
        private ItemsGenerator generator;

        public CreativeModeTab.Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        public CreativeModeTab.Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public CreativeModeTab.Builder m_257501_(CreativeModeTab.ItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this.title, this.icon, this.generator);
        }
    }

    public interface ItemsGenerator {
        void accept(Object parameters, CreativeModeTab.Output output);
    }

    public interface Output {
        void m_246326_(ItemLike item);
    }
}
