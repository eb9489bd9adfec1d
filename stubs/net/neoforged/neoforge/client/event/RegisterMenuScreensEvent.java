// Stand-in for NeoForge's RegisterMenuScreensEvent: posted on the client's mod bus to pair menu types with screen factories.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public <M extends AbstractContainerMenu, U extends AbstractContainerScreen<M>> void register(
            MenuType<? extends M> menuType, ScreenConstructor<M, U> factory) {
        SCREENS.put(menuType, factory);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static AbstractContainerScreen<?> createScreen(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor factory = SCREENS.get(type);
        if (factory == null) {
            // Throws for an unregistered type; Minecraft only logs a warning and opens no screen.
            throw new IllegalStateException("No screen registered for menu type " + type);
        }
        return factory.create(menu, inventory, title);
    }

    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends AbstractContainerScreen<M>> {
        U create(M menu, Inventory inventory, Component title);
    }
}
