/*
 * Registers the shop menu type under the mod's namespace through a deferred register, so MENUS
 * must be attached to the mod event bus before SHOP_MENU can resolve; the menu needs no feature
 * flags.
 */
package cn.lanvovik.server_shop_mod_1785156161.screen;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenuTypes {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "server_shop_mod_1785156161");

    public static final DeferredHolder<MenuType<?>, MenuType<ShopMenu>> SHOP_MENU =
            MENUS.register("shop_menu", () -> new MenuType<>(ShopMenu::new, FeatureFlagSet.of()));
}
