// Stand-in for Minecraft's MinecraftServer: one overworld whose data lives in a world folder, and the online players.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;

    public MinecraftServer(Path worldFolder) {
        this.overworld = new ServerLevel(this, worldFolder.resolve("data"));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    /** Saves every dirty SavedData, as the server does when it stops. */
    public void stopServer() {
        overworld.getDataStorage().save();
    }
}
