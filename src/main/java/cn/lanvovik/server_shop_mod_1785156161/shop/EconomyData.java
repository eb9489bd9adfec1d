/*
 * Keeps each player's coin balance keyed by UUID as world saved data, stored in the overworld's
 * data storage so every dimension shares one copy. get either loads the stored tag through load or
 * starts empty via create, and each mutator then calls setDirty so the game writes the map back
 * through save. Zero balances are never stored: an absent entry reads as 0.
 */
package cn.lanvovik.server_shop_mod_1785156161.shop;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class EconomyData extends SavedData {
    private final Map<UUID, Long> balances = new HashMap<>();

    private EconomyData() {}

    public static EconomyData create() {
        return new EconomyData();
    }

    public static EconomyData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        EconomyData data = new EconomyData();
        CompoundTag balTag = tag.getCompound("Balances");
        for (String key : balTag.getAllKeys()) {
            // Keys are the UUID strings written by save; UUID.fromString throws on any key that
            // isn't one.
            data.balances.put(UUID.fromString(key), balTag.getLong(key));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag balTag = new CompoundTag();
        for (Map.Entry<UUID, Long> entry : balances.entrySet()) {
            balTag.putLong(entry.getKey().toString(), entry.getValue());
        }
        tag.put("Balances", balTag);
        return tag;
    }

    private static final SavedData.Factory<EconomyData> FACTORY = new SavedData.Factory<>(EconomyData::create, EconomyData::load);

    public static EconomyData get(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        return storage.computeIfAbsent(FACTORY, "server_shop_economy");
    }

    public long getBalance(UUID playerId) {
        return balances.getOrDefault(playerId, 0L);
    }

    public void setBalance(UUID playerId, long amount) {
        if (amount <= 0) {
            balances.remove(playerId);
        } else {
            balances.put(playerId, amount);
        }
        setDirty();
    }

    public void addBalance(UUID playerId, long amount) {
        long current = getBalance(playerId);
        // Clamped at zero: balance 30 plus -50 gives max(0, -20) = 0, so the entry is removed.
        long newBalance = Math.max(0, current + amount);
        if (newBalance <= 0) {
            balances.remove(playerId);
        } else {
            balances.put(playerId, newBalance);
        }
        setDirty();
    }

    public boolean deductBalance(UUID playerId, long amount) {
        long current = getBalance(playerId);
        // Fails without change when funds are short: balance 50 with amount 80 returns false,
        // while amount 50 succeeds and removes the entry.
        if (current < amount) {
            return false;
        }
        long newBalance = current - amount;
        if (newBalance <= 0) {
            balances.remove(playerId);
        } else {
            balances.put(playerId, newBalance);
        }
        setDirty();
        return true;
    }

    public Map<UUID, Long> getAllBalances() {
        // A copy, so callers can't change stored balances through it.
        return new HashMap<>(balances);
    }
}
