// Stand-in for Minecraft's Registries: the names of the registries mods add to.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;

public class Registries {
    public static final ResourceLocation MENU = ResourceLocation.fromNamespaceAndPath("minecraft", "menu");
}
