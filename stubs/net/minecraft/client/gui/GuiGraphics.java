// Stand-in for Minecraft's GuiGraphics: a text renderer that records the strings, items and tooltip drawn, and loads each blitted texture from the classpath.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record DrawnItem(ItemStack stack, int x, int y) {}

    public final List<String> strings = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    public final List<String> tooltip = new ArrayList<>();

    /**
     * Draws nothing and throws when the texture file is absent, while Minecraft renders the region
     * and falls back to a missing-texture image.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        String path = "assets/" + texture.namespace() + "/" + texture.path();
        if (GuiGraphics.class.getClassLoader().getResource(path) == null) {
            throw new IllegalStateException("Missing texture " + texture);
        }
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        strings.add(text);
        return x + font.width(text);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        items.add(new DrawnItem(stack, x, y));
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        lines.forEach(line -> tooltip.add(line.getString()));
    }
}
