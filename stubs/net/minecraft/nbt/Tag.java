// Stand-in for Minecraft's NBT Tag: a compound or a list; plain values are kept inside a compound.
package net.minecraft.nbt;

public interface Tag {
    int TAG_COMPOUND = 10;
}
