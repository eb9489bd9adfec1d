// Stand-in for Minecraft's HolderLookup: the registries that item stacks are saved and parsed against.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
