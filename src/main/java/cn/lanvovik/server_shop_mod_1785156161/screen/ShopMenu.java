package cn.lanvovik.server_shop_mod_1785156161.screen;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The shop grid is drawn by ShopScreen from synced data; the menu itself holds only the player's
 * 36 slots, placed where ShopScreen.renderBg draws them.
 */
public class ShopMenu extends AbstractContainerMenu {

    public ShopMenu(int id, Inventory inv) {
        super(ModMenuTypes.SHOP_MENU.get(), id);
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inv, 9 + row * 9 + col, 5 + col * 18, 127 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inv, col, 5 + col * 18, 185));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
