// Stand-in for Minecraft's AbstractContainerScreen: a menu's window, its buttons, slots and labels.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> {
    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97731_;
    protected final T f_97732_;
    protected int f_97735_;
    protected int f_97736_;
    protected final Component f_169604_;
    protected Font f_96547_;
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    private final List<Button> buttons = new ArrayList<>();
    private int screenWidth;
    private int screenHeight;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        this.f_97732_ = menu;
        this.f_96539_ = title;
        // A fixed literal here, whereas Minecraft takes this label from the player inventory's
        // display name, which is translated.
        this.f_169604_ = Component.m_237113_("Inventory");
        this.f_97731_ = this.f_97727_ - 94;
    }

    // Opens the screen in a window of the given size: sets the client and font, then runs m_7856_.
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.font;
        this.screenWidth = width;
        this.screenHeight = height;
        this.buttons.clear();
        m_7856_();
    }

    public List<Button> buttons() {
        return buttons;
    }

    /**
     * Only Button widgets are kept for drawing here, and any other widget is returned unrecorded,
     * whereas Minecraft's addRenderableWidget registers every widget it is given.
     */
    protected <W> W m_142416_(W widget) {
        if (widget instanceof Button button) {
            buttons.add(button);
        }
        return widget;
    }

    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, screenWidth, screenHeight, 0xC0101010);
    }

    // Tooltip of the slot under the mouse: the stack's name.
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
        Slot slot = hoveredSlot(mouseX, mouseY);
        if (slot != null && slot.m_6657_()) {
            Component name = slot.m_7993_().m_41786_();
            graphics.m_280509_(mouseX + 10, mouseY - 14, mouseX + 14 + f_96547_.m_92852_(name), mouseY - 2, 0xF0100010);
            graphics.m_280614_(f_96547_, name, mouseX + 12, mouseY - 13, 0xFFFFFFFF, true);
        }
    }

    // Centres the window in the screen.
    protected void m_7856_() {
        this.f_97735_ = (screenWidth - f_97726_) / 2;
        this.f_97736_ = (screenHeight - f_97727_) / 2;
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(f_96547_, f_96539_, 8, 6, 0x404040, false);
        graphics.m_280614_(f_96547_, f_169604_, 8, f_97731_, 0x404040, false);
    }

    // Background, buttons, then the slots' stacks and the labels relative to the window corner.
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        for (Button button : buttons) {
            button.render(graphics, f_96547_);
        }
        graphics.translate(f_97735_, f_97736_);
        for (Slot slot : f_97732_.f_38839_) {
            if (slot.m_6657_()) {
                renderStack(graphics, slot.m_7993_(), slot.x, slot.y);
            }
        }
        m_280003_(graphics, mouseX, mouseY);
        graphics.translate(-f_97735_, -f_97736_);
    }

    // No item art here: a stack shows as a square coloured from its item id, with its count.
    private void renderStack(GuiGraphics graphics, ItemStack stack, int x, int y) {
        graphics.m_280509_(x, y, x + 16, y + 16, 0xFF000000 | stack.m_41720_().id().hashCode() & 0xFFFFFF);
        if (stack.m_41613_() > 1) {
            Component count = Component.m_237113_(Integer.toString(stack.m_41613_()));
            graphics.m_280614_(f_96547_, count, x + 17 - f_96547_.m_92852_(count), y + 8, 0xFFFFFF, true);
        }
    }

    private Slot hoveredSlot(int mouseX, int mouseY) {
        for (Slot slot : f_97732_.f_38839_) {
            int x = f_97735_ + slot.x;
            int y = f_97736_ + slot.y;
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                return slot;
            }
        }
        return null;
    }
}
