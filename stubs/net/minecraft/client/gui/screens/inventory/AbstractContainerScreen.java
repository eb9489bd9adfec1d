// Stand-in for Minecraft's AbstractContainerScreen (with Screen folded in): layout, buttons, drawing order, clicks and the shift key.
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

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> {
    private static boolean shiftDown;

    protected final T menu;
    protected final Component title;
    protected final Font font = new Font();
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    /**
     * Stays 0 here, while Minecraft sets it to imageHeight - 94 (72 by default) in the
     * constructor.
     */
    protected int inventoryLabelY;
    protected int leftPos;
    protected int topPos;
    protected int width;
    protected int height;
    private final List<Button> widgets = new ArrayList<>();

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        this.menu = menu;
        this.title = title;
    }

    public static boolean hasShiftDown() {
        return shiftDown;
    }

    /** The stand-in's keyboard: the host holds shift down around a click. */
    public static void setShiftDown(boolean down) {
        shiftDown = down;
    }

    public Component getTitle() {
        return title;
    }

    public int getGuiLeft() {
        return leftPos;
    }

    public int getGuiTop() {
        return topPos;
    }

    public List<Button> children() {
        return widgets;
    }

    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    protected <W extends Button> W addRenderableWidget(W widget) {
        widgets.add(widget);
        return widget;
    }

    protected void removeWidget(Button widget) {
        widgets.remove(widget);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Button widget : widgets) {
            widget.render(graphics, font);
        }
        renderLabels(graphics, mouseX - leftPos, mouseY - topPos);
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /**
     * Draws only the title, while Minecraft's version also draws the player inventory's title at
     * inventoryLabelX and inventoryLabelY.
     */
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title.getString(), titleLabelX, titleLabelY, 0x404040, false);
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A press may re-sync the screen and rebuild its buttons, so the loop runs over a copy.
        for (Button widget : List.copyOf(widgets)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    /**
     * Only clears the screen, while Minecraft's container screen first calls closeContainer on the
     * player, which tells the server the menu closed.
     */
    public void onClose() {
        Minecraft.getInstance().setScreen(null);
    }
}
