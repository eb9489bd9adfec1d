// Stand-in for Minecraft's ItemStack: an item id and a count, saved as {id, count}; no components.
// save refuses an empty stack; saveOptional writes it as an empty compound.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);

    private final String id;
    private int count;

    public ItemStack(String id, int count) {
        this.id = id;
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        setCount(count - amount);
    }

    public int getMaxStackSize() {
        // Always 64; Minecraft uses the item's own limit, such as 16 or 1.
        return 64;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(id, count);
    }

    public Component getHoverName() {
        // Strips the namespace from the id; Minecraft shows the item's translated name.
        return Component.literal(id.substring(id.indexOf(':') + 1));
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Compares ids only, as stacks carry no components here.
        return a.id.equals(b.id);
    }

    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot save an empty item stack");
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        tag.putInt("count", count);
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        CompoundTag compound = (CompoundTag) tag;
        String id = compound.getString("id");
        return id.isEmpty() ? Optional.empty() : Optional.of(new ItemStack(id, compound.getInt("count")));
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return parse(registries, tag).orElse(EMPTY);
    }
}
