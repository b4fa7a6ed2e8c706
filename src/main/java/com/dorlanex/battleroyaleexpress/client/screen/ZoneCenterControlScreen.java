/*
 * Client screen for a zone centre menu. Nine buttons, labelled as radius steps and snapshot
 * actions, each send a fixed action id with the menu's f_38840_ through
 * f_96541_.f_91072_.m_105208_. The labels reread terrainSnapshotRadius, hasSavedSnapshot and
 * savedSnapshotRadius from the menu on each draw, so the screen keeps no copy of them.
 */
package com.dorlanex.battleroyaleexpress.client.screen;

import com.dorlanex.battleroyaleexpress.marker.ZoneCenterControlMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class ZoneCenterControlScreen extends AbstractContainerScreen<ZoneCenterControlMenu> {
    private static final int TEXT_DARK = 0x2B2B2B;
    private static final int TEXT_MUTED = 0x404040;

    public ZoneCenterControlScreen(ZoneCenterControlMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The window is 236 by 184, and the panel widths and the right-aligned Saved label are
        // derived from these values.
        this.f_97726_ = 236;
        this.f_97727_ = 184;
        // Moves the inventory label below the window so it is not drawn
        this.f_97731_ = this.f_97727_ + 1000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Three 68 px columns with 6 px gaps start 11, 85 and 159 from f_97735_. The last one ends
        // at 227, inside the 236 px window.
        int x0 = f_97735_ + 11;
        int y0 = f_97736_ + 68;
        int w = 68;
        int h = 20;
        int gap = 6;

        addActionButton(x0 + (w + gap) * 0, y0, w, h, "-25", 0);
        addActionButton(x0 + (w + gap) * 1, y0, w, h, "-5", 1);
        addActionButton(x0 + (w + gap) * 2, y0, w, h, "-1", 2);

        // The second row sits at y 92 and ends at 112, inside the panel that spans 54 to 116.
        y0 += h + 4;
        // The positive steps use ids 6 to 8, because 3 to 5 belong to the snapshot row.
        addActionButton(x0 + (w + gap) * 0, y0, w, h, "+1", 6);
        addActionButton(x0 + (w + gap) * 1, y0, w, h, "+5", 7);
        addActionButton(x0 + (w + gap) * 2, y0, w, h, "+25", 8);

        // This row steps by w + 5 = 73, which puts buttons at 11, 84 and 157, and sits at y 128
        // within the panel from 120 to 152.
        addActionButton(f_97735_ + 11, f_97736_ + 128, w, h, "Info", 3);
        addActionButton(f_97735_ + 11 + (w + 5), f_97736_ + 128, w, h, "Save", 4);
        addActionButton(f_97735_ + 11 + (w + 5) * 2, f_97736_ + 128, w, h, "Restore", 5);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        VanillaMenuTheme.drawWindow(guiGraphics, f_97735_, f_97736_, f_97726_, f_97727_);
        // These rectangles use absolute coordinates offset by f_97735_ and f_97736_, while
        // m_280003_ draws relative to the window corner.
        VanillaMenuTheme.drawInsetPanel(guiGraphics, f_97735_ + 7, f_97736_ + 18, f_97726_ - 14, 32);
        VanillaMenuTheme.drawInsetPanel(guiGraphics, f_97735_ + 7, f_97736_ + 54, f_97726_ - 14, 62);
        VanillaMenuTheme.drawInsetPanel(guiGraphics, f_97735_ + 7, f_97736_ + 120, f_97726_ - 14, 32);
        VanillaMenuTheme.drawInsetPanel(guiGraphics, f_97735_ + 7, f_97736_ + 156, f_97726_ - 14, 16);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_97726_ / 2, 6, TEXT_DARK);

        Component selected = Component.m_237113_("Radius: " + f_97732_.terrainSnapshotRadius());
        Component snapshotState = Component.m_237113_(f_97732_.hasSavedSnapshot() ? "Snapshot Ready" : "Snapshot Missing");
        // When no snapshot is saved, savedSnapshotRadius is not read and "-" is shown instead.
        Component saved = Component.m_237113_("Saved: " + (f_97732_.hasSavedSnapshot() ? f_97732_.savedSnapshotRadius() : "-"));

        guiGraphics.m_280614_(this.f_96547_, selected, 10, 22, TEXT_DARK, false);
        // The colour switches on the same flag, so the readiness text and its colour always agree.
        guiGraphics.m_280614_(this.f_96547_, snapshotState, 10, 34, f_97732_.hasSavedSnapshot() ? 0x236B2D : 0x8B2F2F, false);
        // This label is right-aligned with a 10 px margin: a 50 px wide text starts at 236 - 10 -
        // 50 = 176.
        guiGraphics.m_280614_(this.f_96547_, saved, this.f_97726_ - 10 - this.f_96547_.m_92852_(saved), 22, TEXT_DARK, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Radius Controls"), 10, 58, TEXT_DARK, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Snapshot Actions"), 10, 124, TEXT_DARK, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_("Status stays in chat and action bar."), 10, 159, TEXT_MUTED, false);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The order sets the layering: m_280273_ goes under the window and widgets, and m_280072_
        // is drawn over them.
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
        // If f_96541_ or its f_91072_ is null, the button press sends nothing.
        if (this.f_96541_ == null || this.f_96541_.f_91072_ == null) {
            return;
        }
        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, actionId);
    }
}
