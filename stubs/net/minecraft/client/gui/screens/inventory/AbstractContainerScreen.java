// Stand-in for the host type net.minecraft.client.gui.screens.inventory.AbstractContainerScreen (skeleton).
package net.minecraft.client.gui.screens.inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> {
    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
    }
    protected int f_97726_;
    protected int f_97727_;
    protected int f_97731_;
    protected final T f_97732_ = null;
    protected int f_97735_;
    protected int f_97736_;
    protected final Component f_169604_ = null;
    protected Font f_96547_;
    protected final Component f_96539_ = null;
    protected Minecraft f_96541_;
    protected <W> W m_142416_(W widget) {
        return null;
    }
    public void m_280273_(GuiGraphics graphics) {
    }
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
    }
    protected void m_7856_() {
    }
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
    protected AbstractContainerScreen() {
    }
}
