/*
 * Builds the /adminshop command tree. Bare /adminshop and /adminshop open show the shared ShopMenu
 * in admin-shop mode. setfee and settax write the listing fee and tax percentage into ShopData,
 * and addeconomy and balance credit or read EconomyData by player UUID. add and buy turn the item
 * in the sender's main hand into an admin sale entry or an admin buy order. All state lives in the
 * server-wide ShopData and EconomyData objects, which are fetched on each call and never held
 * here.
 */
package cn.lanvovik.server_shop_mod_1785156161.command;

import cn.lanvovik.server_shop_mod_1785156161.network.ModNetwork;
import cn.lanvovik.server_shop_mod_1785156161.network.payload.ServerboundOpenShopPayload;
import cn.lanvovik.server_shop_mod_1785156161.screen.ShopMenu;
import cn.lanvovik.server_shop_mod_1785156161.shop.EconomyData;
import cn.lanvovik.server_shop_mod_1785156161.shop.ShopData;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;

/**
 * Admin shop command: /adminshop and its subcommands
 */
public class AdminShopCommand {

    /**
     * Each node is built as its own variable and attached to the base literal in the single
     * dispatcher.register call at the end; a node built here but not chained there would not be
     * reachable.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> base = Commands.literal("adminshop")
            .executes(ctx -> {
                CommandSourceStack source = ctx.getSource();
                // Sources that are not players, such as the console, do nothing here but still
                // return 1, so the command reports success.
                if (source.getEntity() instanceof ServerPlayer sp) {
                    openAdminShop(sp);
                }
                return 1;
            });

        // /adminshop open
        LiteralArgumentBuilder<CommandSourceStack> openNode = Commands.literal("open")
            .executes(ctx -> {
                CommandSourceStack source = ctx.getSource();
                if (source.getEntity() instanceof ServerPlayer sp) {
                    openAdminShop(sp);
                }
                return 1;
            });

        // /adminshop setfee <amount>
        LiteralArgumentBuilder<CommandSourceStack> setfeeNode = Commands.literal("setfee")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("amount", LongArgumentType.longArg(0))
                .executes(ctx -> {
                    long amount = LongArgumentType.getLong(ctx, "amount");
                    ShopData shopData = ShopData.get(ctx.getSource().getServer());
                    shopData.setListingFee(amount);
                    // Passing true to sendSuccess also echoes the change to other operators.
                    ctx.getSource().sendSuccess(() -> Component.literal("上架手续费已设置为 " + amount + " 元"), true);
                    return 1;
                }));

        // /adminshop settax <percent>
        LiteralArgumentBuilder<CommandSourceStack> settaxNode = Commands.literal("settax")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("rate", IntegerArgumentType.integer(0, 100))
                .executes(ctx -> {
                    int rate = IntegerArgumentType.getInteger(ctx, "rate");
                    ShopData shopData = ShopData.get(ctx.getSource().getServer());
                    shopData.setTaxRatePercent(rate);
                    ctx.getSource().sendSuccess(() -> Component.literal("税率已设置为 " + rate + "%"), true);
                    return 1;
                }));

        // /adminshop addeconomy <amount> - 给自己添加经济
        LiteralArgumentBuilder<CommandSourceStack> addeconomyNode = Commands.literal("addeconomy")
            .requires(source -> source.hasPermission(3))
            .then(Commands.argument("amount", LongArgumentType.longArg(1))
                .executes(ctx -> {
                    long amount = LongArgumentType.getLong(ctx, "amount");
                    // Credits only the sender's own account by UUID; run from the console, it
                    // changes nothing.
                    if (ctx.getSource().getEntity() instanceof ServerPlayer sp) {
                        EconomyData economy = EconomyData.get(ctx.getSource().getServer());
                        economy.addBalance(sp.getUUID(), amount);
                        ctx.getSource().sendSuccess(() -> Component.literal("已添加 " + amount + " 元到你的账户"), true);
                    }
                    return 1;
                }));

        // /adminshop balance <player> - 查看玩家余额
        LiteralArgumentBuilder<CommandSourceStack> balanceNode = Commands.literal("balance")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("player", EntityArgument.player())
                .executes(ctx -> {
                    // getPlayer throws a command syntax error when the selector matches no online
                    // player, so only online players can be looked up.
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                    EconomyData economy = EconomyData.get(ctx.getSource().getServer());
                    long balance = economy.getBalance(target.getUUID());
                    ctx.getSource().sendSuccess(() -> Component.literal(
                        target.getName().getString() + " 的余额: " + balance + " 元"), false);
                    return 1;
                }));

        // /adminshop add <price> - 管理员添加商品到商店
        LiteralArgumentBuilder<CommandSourceStack> addNode = Commands.literal("add")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("price", LongArgumentType.longArg(1))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    if (source.getEntity() instanceof ServerPlayer sp) {
                        long price = LongArgumentType.getLong(ctx, "price");
                        addAdminItem(sp, price);
                    }
                    return 1;
                }));

        // /adminshop buy <price> - 管理员添加收购订单
        LiteralArgumentBuilder<CommandSourceStack> buyNode = Commands.literal("buy")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("price", LongArgumentType.longArg(1))
                .executes(ctx -> {
                    CommandSourceStack source = ctx.getSource();
                    if (source.getEntity() instanceof ServerPlayer sp) {
                        long price = LongArgumentType.getLong(ctx, "price");
                        addAdminBuyOrder(sp, price);
                    }
                    return 1;
                }));

        dispatcher.register(base
            .then(openNode)
            .then(setfeeNode)
            .then(settaxNode)
            .then(addeconomyNode)
            .then(balanceNode)
            .then(addNode)
            .then(buyNode));
    }

    /**
     * The admin view uses the same ShopMenu as /shop and differs only in its title and in the
     * MODE_ADMIN_SHOP value sent through ModNetwork after the menu opens.
     */
    private static void openAdminShop(ServerPlayer sp) {
        sp.openMenu(new SimpleMenuProvider(
            (id, inv, player) -> new ShopMenu(id, inv),
            Component.translatable("gui.server_shop_mod_1785156161.admin_shop")
        ));
        ModNetwork.openShopForPlayer(sp, ServerboundOpenShopPayload.MODE_ADMIN_SHOP, 0);
    }

    /**
     * Stores a one-item copy of the held stack as the item template, so the entry describes a
     * single unit at the given price. The sender's stack stays in hand and is not consumed. For
     * example, holding 64 stone with price 5 yields an entry of one stone at 5 with a random UUID
     * and a final argument of 0.
     */
    private static void addAdminItem(ServerPlayer sp, long price) {
        ItemStack held = sp.getMainHandItem();
        if (held.isEmpty()) {
            sp.sendSystemMessage(Component.literal("请手持要添加的商品"));
            return;
        }

        // copy() before setCount(1) leaves the held stack's count untouched.
        ItemStack entryItem = held.copy();
        entryItem.setCount(1);

        ShopData shopData = ShopData.get(sp.getServer());
        ShopData.AdminShopEntry newEntry = new ShopData.AdminShopEntry(
            UUID.randomUUID(), entryItem, price, 0
        );
        shopData.addAdminItem(newEntry);

        sp.sendSystemMessage(Component.literal("已添加商品到管理员商店，价格: " + price + " 元"));
    }

    /**
     * Follows the same pattern as addAdminItem, but the one-item copy becomes an AdminBuyOrder
     * with a per-unit price; unlike ShopCommand.createBuyOrder, no balance is deducted and no
     * quantity is recorded.
     */
    private static void addAdminBuyOrder(ServerPlayer sp, long price) {
        ItemStack held = sp.getMainHandItem();
        if (held.isEmpty()) {
            sp.sendSystemMessage(Component.literal("请手持要收购的物品"));
            return;
        }

        ItemStack entryItem = held.copy();
        entryItem.setCount(1);

        ShopData shopData = ShopData.get(sp.getServer());
        ShopData.AdminBuyOrder newEntry = new ShopData.AdminBuyOrder(
            UUID.randomUUID(), entryItem, price
        );
        shopData.addAdminBuyOrder(newEntry);

        sp.sendSystemMessage(Component.literal("已添加官方收购，收购价: " + price + " 元/个"));
    }
}
