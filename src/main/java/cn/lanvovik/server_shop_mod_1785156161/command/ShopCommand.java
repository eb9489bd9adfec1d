/*
 * Handles the player trading commands. Bare /shop opens the shop menu in browse mode, /shop sell
 * lists the held stack for sale, /shop buy posts a buy order for the held item type, and /balance
 * reports the sender's money. Listings and orders go into the server-wide ShopData, while fees and
 * escrow move money through EconomyData by player UUID. Both creation paths cap a player at 50
 * active entries and store the item as a one-count template with the real quantity kept
 * separately.
 */
package cn.lanvovik.server_shop_mod_1785156161.command;

import cn.lanvovik.server_shop_mod_1785156161.network.ModNetwork;
import cn.lanvovik.server_shop_mod_1785156161.network.payload.ServerboundOpenShopPayload;
import cn.lanvovik.server_shop_mod_1785156161.screen.ShopMenu;
import cn.lanvovik.server_shop_mod_1785156161.shop.EconomyData;
import cn.lanvovik.server_shop_mod_1785156161.shop.ShopData;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;

/**
 * Main shop command: /shop, /shop sell <price>, /shop buy <price>
 */
public class ShopCommand {

    /**
     * Brigadier requires sell and buy prices of at least 1 before the handlers run; non-player
     * sources fall through and still return 1.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("shop")
                .executes(ctx -> {
                    // Open player shop
                    CommandSourceStack source = ctx.getSource();
                    if (source.getEntity() instanceof ServerPlayer sp) {
                        openShop(sp);
                    }
                    return 1;
                })
                .then(Commands.literal("sell")
                    .then(Commands.argument("price", LongArgumentType.longArg(1))
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            if (source.getEntity() instanceof ServerPlayer sp) {
                                long price = LongArgumentType.getLong(ctx, "price");
                                createListing(sp, price);
                            }
                            return 1;
                        })))
                .then(Commands.literal("buy")
                    .then(Commands.argument("price", LongArgumentType.longArg(1))
                        .executes(ctx -> {
                            CommandSourceStack source = ctx.getSource();
                            if (source.getEntity() instanceof ServerPlayer sp) {
                                long price = LongArgumentType.getLong(ctx, "price");
                                createBuyOrder(sp, price);
                            }
                            return 1;
                        }))));
    }

    /**
     * Registered as a separate top-level /balance literal with no permission requirement, and it
     * reads only the sender's own balance.
     */
    public static void registerBalanceCommand(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("balance")
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    if (source.getEntity() instanceof ServerPlayer sp) {
                        EconomyData economy = EconomyData.get(source.getServer());
                        long balance = economy.getBalance(sp.getUUID());
                        ctx.getSource().sendSuccess(() -> Component.literal("你的余额: " + balance + " 元"), false);
                    }
                    return 1;
                }));
    }

    /**
     * Mirrors AdminShopCommand.openAdminShop, using the player-shop title and MODE_BROWSE.
     */
    private static void openShop(ServerPlayer sp) {
        sp.openMenu(new SimpleMenuProvider(
            (id, inv, player) -> new ShopMenu(id, inv),
            Component.translatable("gui.server_shop_mod_1785156161.shop")
        ));
        ModNetwork.openShopForPlayer(sp, ServerboundOpenShopPayload.MODE_BROWSE, 0);
    }

    /**
     * Steps run in a set order: the cap is checked first, then the fee is taken, then the hand is
     * inspected, and an empty hand refunds the fee just charged. With a fee of 10 and an empty
     * hand, the balance drops by 10 and rises by 10 again.
     */
    private static void createListing(ServerPlayer sp, long price) {
        ShopData shopData = ShopData.get(sp.getServer());

        // Check max listings
        long activeCount = shopData.getActiveListingCount(sp.getUUID());
        if (activeCount >= 50) {
            sp.sendSystemMessage(Component.literal("已达到最大上架数量 (50个)"));
            return;
        }

        // Check listing fee
        long fee = shopData.getListingFee();
        EconomyData economy = EconomyData.get(sp.getServer());
        // deductBalance is called only for a positive fee; with a fee of 0, the short-circuit
        // skips it and no balance check happens.
        if (fee > 0 && !economy.deductBalance(sp.getUUID(), fee)) {
            sp.sendSystemMessage(Component.literal("余额不足！上架手续费需要 " + fee + " 元"));
            return;
        }

        // Get held item
        ItemStack held = sp.getMainHandItem();
        if (held.isEmpty()) {
            if (fee > 0) {
                // Refund fee
                economy.addBalance(sp.getUUID(), fee);
            }
            sp.sendSystemMessage(Component.literal("请手持要上架的物品"));
            return;
        }

        // The whole held count becomes the listing quantity: selling 16 held diamonds at price 5
        // stores a one-diamond template with quantity 16.
        int qty = held.getCount();
        // Always create single item entry, use count for quantity
        ItemStack listingItem = held.copy();
        listingItem.setCount(1);

        // Create listing
        UUID listingId = UUID.randomUUID();
        ShopData.PlayerListing newListing = new ShopData.PlayerListing(
            listingId, sp.getUUID(), sp.getName().getString(),
            listingItem, price, qty, System.currentTimeMillis()
        );
        // Emptying the held stack after saving moves the items out of the inventory, and the
        // listing then holds them as its quantity.
        shopData.addPlayerListing(newListing);

        // Remove the item from hand
        held.setCount(0);

        String feeMsg = fee > 0 ? " (手续费: " + fee + " 元)" : "";
        sp.sendSystemMessage(Component.literal("上架成功！价格: " + price + " 元, 数量: " + qty + feeMsg));
    }

    private static void createBuyOrder(ServerPlayer sp, long price) {
        ShopData shopData = ShopData.get(sp.getServer());

        // Check max orders
        long activeCount = shopData.getActiveBuyOrderCount(sp.getUUID());
        if (activeCount >= 50) {
            sp.sendSystemMessage(Component.literal("已达到最大收购订单数量 (50个)"));
            return;
        }

        // Get held item type
        ItemStack held = sp.getMainHandItem();
        if (held.isEmpty()) {
            sp.sendSystemMessage(Component.literal("请手持要收购的物品类型"));
            return;
        }

        // The held stack only names the item type and quantity, and it stays in the hand; the
        // player commits money instead.
        int qty = held.getCount();
        ItemStack orderItem = held.copy();
        orderItem.setCount(1);

        // Calculate escrow
        EconomyData economy = EconomyData.get(sp.getServer());
        long totalEscrow;
        try {
            // Escrow is price times held count, so 10 per unit with 32 held gives 320.
            // multiplyExact throws on long overflow, which is reported as insufficient balance
            // rather than letting the amount wrap.
            totalEscrow = Math.multiplyExact(price, qty);
        } catch (ArithmeticException e) {
            sp.sendSystemMessage(Component.literal("余额不足！"));
            return;
        }
        // The full escrow is taken before the order is stored, so a failed deduction leaves no
        // order behind.
        if (!economy.deductBalance(sp.getUUID(), totalEscrow)) {
            sp.sendSystemMessage(Component.literal("余额不足！需要 " + totalEscrow + " 元"));
            return;
        }

        // Create buy order
        UUID orderId = UUID.randomUUID();
        ShopData.PlayerBuyOrder newOrder = new ShopData.PlayerBuyOrder(
            orderId, sp.getUUID(), sp.getName().getString(),
            orderItem, price, qty, System.currentTimeMillis()
        );
        shopData.addPlayerBuyOrder(newOrder);

        sp.sendSystemMessage(Component.literal("收购订单已创建！价格: " + price + " 元/个, 数量: " + qty + ", 已预付: " + totalEscrow + " 元"));
    }
}
