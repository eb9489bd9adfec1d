// Stand-in for Minecraft's ServerLevel: a level with no world, only its data storage; the client shares it.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, Path dataFolder) {
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public HolderLookup.Provider registryAccess() {
        return server.registryAccess();
    }
}
