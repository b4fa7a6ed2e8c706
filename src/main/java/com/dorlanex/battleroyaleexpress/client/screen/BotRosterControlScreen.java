/*
 * Client screen for a bot roster menu. It places eight fixed buttons in two rows, paints a window
 * with three inset panels and slot frames, and draws a title and a target readout read from the
 * menu on every frame. Each click sends that button's action id with the menu's f_38840_ through
 * f_96541_.f_91072_.m_105208_.
 */
package com.dorlanex.battleroyaleexpress.client.screen;

import com.dorlanex.battleroyaleexpress.marker.BotRosterControlMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class BotRosterControlScreen extends AbstractContainerScreen<BotRosterControlMenu> {
    private static final int TEXT_DARK = 0x2B2B2B;
    private static final int TEXT_MUTED = 0x404040;

    /**
     * The drawing code passes f_97726_ and f_97727_ as the window's width and height, so every
     * panel width and right-aligned label depends on these two values.
     */
    public BotRosterControlScreen(BotRosterControlMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 194;
        this.f_97727_ = 204;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // With w 39 and gap 4, the columns start 13, 56, 99 and 142 px from f_97735_. The last one
        // ends at 181, which leaves a 13 px margin in the 194-wide window.
        int x0 = f_97735_ + 13;
        int y0 = f_97736_ + 24;
        int w = 39;
        int h = 18;
        int gap = 4;

        addActionButton(x0 + (w + gap) * 0, y0, w, h, "-20", 0);
        addActionButton(x0 + (w + gap) * 1, y0, w, h, "-5", 1);
        addActionButton(x0 + (w + gap) * 2, y0, w, h, "-1", 2);
        // Action ids do not follow the layout order: Auto sends 4, and Info, in the second row,
        // sends 3.
        addActionButton(x0 + (w + gap) * 3, y0, w, h, "Auto", 4);

        // The second row runs from y 44 to 62, ending exactly at the bottom of the first inset
        // panel (18 + 44).
        y0 += h + 2;
        addActionButton(x0 + (w + gap) * 0, y0, w, h, "+1", 5);
        addActionButton(x0 + (w + gap) * 1, y0, w, h, "+5", 6);
        addActionButton(x0 + (w + gap) * 2, y0, w, h, "+20", 7);
        addActionButton(x0 + (w + gap) * 3, y0, w, h, "Info", 3);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        VanillaMenuTheme.drawWindow(guiGraphics, f_97735_, f_97736_, f_97726_, f_97727_);
        VanillaMenuTheme.drawInsetPanel(guiGraphics, f_97735_ + 7, f_97736_ + 18, f_97726_ - 14, 44);
        VanillaMenuTheme.drawInsetPanel(guiGraphics, f_97735_ + 7, f_97736_ + 66, f_97726_ - 14, 28);
        VanillaMenuTheme.drawInsetPanel(guiGraphics, f_97735_ + 7, f_97736_ + 96, f_97726_ - 14, 100);

        // Cells are 18 px, and drawSlotGrid's frame reaches 2 px further out, so each 9-wide row
        // spans 9 to 175. The last grid starts 4 px below the 3-row grid, which ends at 156.
        VanillaMenuTheme.drawSlotGrid(guiGraphics, f_97735_ + 11, f_97736_ + 72, 9, 1);
        VanillaMenuTheme.drawSlotGrid(guiGraphics, f_97735_ + 11, f_97736_ + 102, 9, 3);
        VanillaMenuTheme.drawSlotGrid(guiGraphics, f_97735_ + 11, f_97736_ + 160, 9, 1);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the window corner: x 11 lines up with f_97735_ + 11 in
        // m_7286_.
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_97726_ / 2, 6, TEXT_DARK);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Bot Fill"), 11, 12, TEXT_MUTED, false);
        // The value is right-aligned by subtracting its measured width, so a 40 px string starts
        // at 194 - 11 - 40 = 143.
        Component targetValue = Component.m_237113_(this.f_97732_.autoTargetMode() ? "Auto" : this.f_97732_.targetBots() + " bots");
        guiGraphics.m_280614_(this.f_96547_, targetValue, this.f_97726_ - 11 - this.f_96547_.m_92852_(targetValue), 12, TEXT_DARK, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Egg Templates"), 11, 58, TEXT_DARK, false);
        guiGraphics.m_280614_(this.f_96547_, this.f_169604_, 11, 92, TEXT_MUTED, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ paints before super so it lies beneath the window, and m_280072_ runs last so
        // it is drawn on top.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    private void addActionButton(int x, int y, int width, int height, String label, int actionId) {
        this.m_142416_(Button.m_253074_(Component.m_237113_(label), button -> sendAction(actionId))
                .m_252987_(x, y, width, height)
                .m_253136_());
    }

    private void sendAction(int actionId) {
        // If f_96541_ or its f_91072_ is null, the click is dropped without sending anything.
        if (this.f_96541_ == null || this.f_96541_.f_91072_ == null) {
            return;
        }
        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, actionId);
    }

    private String targetLabel() {
        if (this.f_97732_.autoTargetMode()) {
            return "auto";
        }
        return Integer.toString(this.f_97732_.targetBots());
    }
}
