// Stand-in for Minecraft's ListTag: an ordered list of tags of one type.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    final List<Tag> tags = new ArrayList<>();

    public boolean add(Tag tag) {
        return tags.add(tag);
    }

    public int size() {
        return tags.size();
    }

    public CompoundTag getCompound(int index) {
        return tags.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public int getElementType() {
        return tags.isEmpty() ? 0 : NbtIo.typeOf(tags.get(0));
    }
}
