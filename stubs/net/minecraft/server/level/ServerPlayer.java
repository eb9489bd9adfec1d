// Stand-in for Minecraft's ServerPlayer: a permission level, chat printed as "[name] text", and menus opened on the one client.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, String name, int permissionLevel) {
        super(name);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }

    /**
     * Prints to standard output; Minecraft sends it to the player's client.
     */
    public void sendSystemMessage(Component message) {
        System.out.println("[" + getName().getString() + "] " + message.getString());
    }

    /**
     * Opens the screen in-process; Minecraft sends the client an open-screen packet.
     */
    public void openMenu(SimpleMenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, getInventory(), this);
        Minecraft.getInstance().openMenuScreen(this, containerMenu, provider.getDisplayName());
    }
}
