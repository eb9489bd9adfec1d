// Stand-in for Minecraft's Player: a name, an offline-mode UUID made from it, an inventory and the open menu.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class Player {
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory();
    public AbstractContainerMenu containerMenu;

    public Player(String name) {
        this.name = name;
        // Always the offline-mode UUID here; Minecraft takes it from the game profile.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Component getName() {
        return Component.literal(name);
    }

    public UUID getUUID() {
        return uuid;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }
}
