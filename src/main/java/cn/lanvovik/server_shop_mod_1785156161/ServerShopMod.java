/*
 * Wires the shop mod into NeoForge. The constructor puts the menu registry and network
 * registration on the mod event bus. A subscriber on the game bus, where RegisterCommandsEvent is
 * posted when no bus is given, adds the /shop, /balance and /adminshop trees. A client-only
 * mod-bus subscriber binds the shop menu type to ShopScreen, so a menu opened on the server shows
 * that screen on the client.
 */
package cn.lanvovik.server_shop_mod_1785156161;

import cn.lanvovik.server_shop_mod_1785156161.command.AdminShopCommand;
import cn.lanvovik.server_shop_mod_1785156161.command.ShopCommand;
import cn.lanvovik.server_shop_mod_1785156161.network.ModNetwork;
import cn.lanvovik.server_shop_mod_1785156161.screen.ModMenuTypes;
import cn.lanvovik.server_shop_mod_1785156161.screen.ShopScreen;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ServerShopMod.MODID)
public class ServerShopMod {
    public static final String MODID = "server_shop_mod_1785156161";

    public ServerShopMod(IEventBus modEventBus) {
        // Register menu types
        ModMenuTypes.MENUS.register(modEventBus);
        // Passed as a listener, so ModNetwork.register runs when the mod bus posts the event it
        // accepts, not during construction.
        modEventBus.addListener(ModNetwork::register);
    }

    @EventBusSubscriber(modid = MODID)
    public static class RegistryEvents {
        @SubscribeEvent
        public static void registerCommands(RegisterCommandsEvent event) {
            ShopCommand.register(event.getDispatcher());
            ShopCommand.registerBalanceCommand(event.getDispatcher());
            AdminShopCommand.register(event.getDispatcher());
        }
    }

    @EventBusSubscriber(modid = MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientEvents {
        @SubscribeEvent
        public static void registerScreens(RegisterMenuScreensEvent event) {
            event.register(ModMenuTypes.SHOP_MENU.get(), ShopScreen::new);
        }
    }
}
