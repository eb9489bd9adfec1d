package cn.lanvovik.server_shop_mod_1785156161;

import cn.lanvovik.server_shop_mod_1785156161.command.AdminShopCommand;
import cn.lanvovik.server_shop_mod_1785156161.command.ShopCommand;
import cn.lanvovik.server_shop_mod_1785156161.screen.ModMenuTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ServerShopMod.MODID)
public class ServerShopMod {
    public static final String MODID = "server_shop_mod_1785156161";

    public ServerShopMod(IEventBus modEventBus) {
        // Register menu types
        ModMenuTypes.MENUS.register(modEventBus);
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
}
