// Stand-in for Minecraft's client: one client in the process, playing as the player whose menu opened last.
package net.minecraft.client;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    /** The scaled window size that screens are laid out in. */
    public static final int WIDTH = 427;
    public static final int HEIGHT = 240;

    public ServerLevel level;
    public Player player;
    public AbstractContainerScreen<?> screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** What the client does when the server opens a menu: its own copy of the menu, then the registered screen. */
    public void openMenuScreen(Player player, AbstractContainerMenu serverMenu, Component title) {
        this.player = player;
        MenuType<?> type = serverMenu.getType();
        AbstractContainerMenu menu = type.create(serverMenu.containerId, player.getInventory());
        setScreen(RegisterMenuScreensEvent.createScreen(type, menu, player.getInventory(), title));
    }

    public void setScreen(AbstractContainerScreen<?> screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(WIDTH, HEIGHT);
        }
    }
}
