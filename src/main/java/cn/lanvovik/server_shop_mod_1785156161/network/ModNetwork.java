/*
 * Server side of the shop. It turns a mode and a page into one CompoundTag snapshot for the
 * client. It also turns each action packet into a trade or a removal, followed by a fresh
 * snapshot. Listings, buy orders and official entries live in ShopData, and balances keyed by
 * player UUID live in EconomyData; both are looked up from the server on every call rather than
 * held here. The mode and action numbers come from the static imports of the two serverbound
 * payloads. Each trade checks what it needs (entry, stock, online buyer, money or items) before
 * moving anything, so a refused step changes no state.
 */
package cn.lanvovik.server_shop_mod_1785156161.network;

import static cn.lanvovik.server_shop_mod_1785156161.network.payload.ServerboundOpenShopPayload.*;
import static cn.lanvovik.server_shop_mod_1785156161.network.payload.ServerboundShopActionPayload.*;

import cn.lanvovik.server_shop_mod_1785156161.network.payload.ClientboundSyncShopPayload;
import cn.lanvovik.server_shop_mod_1785156161.network.payload.ServerboundOpenShopPayload;
import cn.lanvovik.server_shop_mod_1785156161.network.payload.ServerboundShopActionPayload;
import cn.lanvovik.server_shop_mod_1785156161.screen.ShopScreen;
import cn.lanvovik.server_shop_mod_1785156161.shop.EconomyData;
import cn.lanvovik.server_shop_mod_1785156161.shop.ShopData;
import cn.lanvovik.server_shop_mod_1785156161.shop.ShopDisplayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the shop payloads, builds each view for the client and carries out the actions the
 * screen sends. Every action re-sends the view it belongs to.
 */
public class ModNetwork {
    /**
     * Entries per page: 46 entries make two pages, and the second holds only index 45.
     */
    private static final int PAGE_SIZE = 45;

    public static void register(RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version string between client and server for the payloads
        // registered below.
        PayloadRegistrar registrar = event.registrar("1");
        // The client handler only hands the tag to ShopScreen; all shop logic runs on the server.
        registrar.playToClient(ClientboundSyncShopPayload.TYPE, ClientboundSyncShopPayload.STREAM_CODEC,
                (payload, context) -> ShopScreen.handleSyncData(payload.data()));
        // On the server side, context.player() is the sending ServerPlayer, and the requested page
        // is passed through unchanged.
        registrar.playToServer(ServerboundOpenShopPayload.TYPE, ServerboundOpenShopPayload.STREAM_CODEC,
                (payload, context) -> openShopForPlayer((ServerPlayer) context.player(), payload.mode(), payload.page()));
        registrar.playToServer(ServerboundShopActionPayload.TYPE, ServerboundShopActionPayload.STREAM_CODEC,
                (payload, context) -> handleAction((ServerPlayer) context.player(), payload));
    }

    /**
     * Gathers every entry of the mode as a ShopDisplayItem, clamps the page, then writes the
     * header fields and only that page's slice. handleAction calls it after each action with the
     * page the client was on, so the view is rebuilt from current data.
     */
    public static void openShopForPlayer(ServerPlayer sp, int mode, int page) {
        MinecraftServer server = sp.getServer();
        ShopData shopData = ShopData.get(server);
        List<ShopDisplayItem> entries = new ArrayList<>();
        switch (mode) {
            case MODE_BROWSE, MODE_MY_LISTINGS -> {
                // Browse shows every listing, while My Listings shows only those whose seller is
                // the caller; both fill the quantity and seller-name fields the same way.
                for (ShopData.PlayerListing l : mode == MODE_BROWSE ? shopData.getAllPlayerListings() : shopData.getPlayerListings(sp.getUUID())) {
                    entries.add(new ShopDisplayItem(l.listingId(), l.item(), l.price(), l.quantity(), l.sellerName()));
                }
            }
            case MODE_ADMIN_SHOP -> {
                // Official entries have no stock or owner, so quantity 0 and an empty name are
                // sent; official buy orders below do the same.
                for (ShopData.AdminShopEntry e : shopData.getAllAdminItems()) {
                    entries.add(new ShopDisplayItem(e.entryId(), e.item(), e.buyPrice(), 0, ""));
                }
            }
            case MODE_BUY_BROWSE, MODE_MY_BUY_ORDERS -> {
                for (ShopData.PlayerBuyOrder o : mode == MODE_BUY_BROWSE ? shopData.getAllPlayerBuyOrders() : shopData.getPlayerBuyOrders(sp.getUUID())) {
                    entries.add(new ShopDisplayItem(o.orderId(), o.item(), o.price(), o.quantity(), o.buyerName()));
                }
            }
            case MODE_ADMIN_BUY -> {
                for (ShopData.AdminBuyOrder o : shopData.getAllAdminBuyOrders()) {
                    entries.add(new ShopDisplayItem(o.entryId(), o.item(), o.buyPrice(), 0, ""));
                }
            }
            // An unknown mode yields an empty list, but a one-page snapshot is still sent.
            default -> {}
        }

        // Ceiling division with a floor of one page: 46 entries give (46 + 44) / 45 = 2 pages, and
        // 0 entries give 0, which is raised to 1.
        int totalPages = Math.max(1, (entries.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        // Clamps into 0..totalPages-1. For example, page 1 requested after the lone item on page 2
        // was bought (45 entries left) shows page 0.
        int shownPage = Math.max(0, Math.min(page, totalPages - 1));
        CompoundTag data = new CompoundTag();
        data.putInt("Mode", mode);
        data.putInt("Page", shownPage);
        data.putInt("TotalPages", totalPages);
        data.putLong("Balance", EconomyData.get(server).getBalance(sp.getUUID()));
        data.putLong("ListingFee", shopData.getListingFee());
        data.putInt("TaxRate", shopData.getTaxRatePercent());
        // Level 2 is the same level handleAction requires for the two official delete actions.
        data.putBoolean("IsOp", sp.hasPermissions(2));
        data.putLong("MostSigBits", sp.getUUID().getMostSignificantBits());
        data.putLong("LeastSigBits", sp.getUUID().getLeastSignificantBits());

        ListTag items = new ListTag();
        // The clamped page keeps the start inside the list: page 1 of 46 entries is subList(45,
        // 46), and an empty list gives subList(0, 0).
        for (ShopDisplayItem entry : entries.subList(shownPage * PAGE_SIZE, Math.min(entries.size(), (shownPage + 1) * PAGE_SIZE))) {
            CompoundTag itemTag = new CompoundTag();
            itemTag.putUUID("ListingId", entry.listingId());
            itemTag.putLong("Price", entry.price());
            itemTag.putInt("Quantity", entry.quantity());
            itemTag.putString("SellerName", entry.sellerName());
            // saveOptional writes an empty stack as an empty tag, so a stack that loaded empty
            // still syncs.
            itemTag.put("Item", entry.itemStack().saveOptional(server.registryAccess()));
            items.add(itemTag);
        }
        data.put("Items", items);
        PacketDistributor.sendToPlayer(sp, new ClientboundSyncShopPayload(data));
    }

    /**
     * Runs the action, then resends the view it belongs to at the page the client sent. Refused
     * actions are resent too, showing current data.
     */
    private static void handleAction(ServerPlayer sp, ServerboundShopActionPayload payload) {
        UUID id = payload.getListingId();
        int count = payload.amount();
        int view = switch (payload.actionType()) {
            case ACTION_BUY_PLAYER -> {
                buyFromPlayer(sp, id, count);
                yield MODE_BROWSE;
            }
            case ACTION_BUY_ADMIN -> {
                buyFromAdmin(sp, id, count);
                yield MODE_ADMIN_SHOP;
            }
            case ACTION_REMOVE_LISTING -> {
                removeListing(sp, id);
                yield MODE_MY_LISTINGS;
            }
            case ACTION_ADMIN_REMOVE -> {
                // The permission test comes first, so removeAdminItem is never reached below level
                // 2; both failures share one message.
                if (sp.hasPermissions(2) && ShopData.get(sp.getServer()).removeAdminItem(id)) {
                    sp.sendSystemMessage(Component.literal("已删除官方商品"));
                } else {
                    sp.sendSystemMessage(Component.literal("删除失败：没有权限或商品不存在"));
                }
                yield MODE_ADMIN_SHOP;
            }
            case ACTION_FULFILL_BUY_ORDER -> {
                fulfillBuyOrder(sp, id, count);
                yield MODE_BUY_BROWSE;
            }
            case ACTION_REMOVE_BUY_ORDER -> {
                removeBuyOrder(sp, id);
                yield MODE_MY_BUY_ORDERS;
            }
            case ACTION_ADMIN_BUY_REMOVE -> {
                if (sp.hasPermissions(2) && ShopData.get(sp.getServer()).removeAdminBuyOrder(id)) {
                    sp.sendSystemMessage(Component.literal("已删除官方收购"));
                } else {
                    sp.sendSystemMessage(Component.literal("删除失败：没有权限或收购不存在"));
                }
                yield MODE_ADMIN_BUY;
            }
            case ACTION_FULFILL_ADMIN_BUY -> {
                fulfillAdminBuy(sp, id, count);
                yield MODE_ADMIN_BUY;
            }
            // Unknown action types give -1, and no snapshot is sent.
            default -> -1;
        };
        if (view >= 0) {
            openShopForPlayer(sp, view, payload.page());
        }
    }

    /**
     * Counts below one return before any lookup; otherwise a negative count would give a negative
     * cost.
     */
    private static void buyFromPlayer(ServerPlayer sp, UUID listingId, int count) {
        if (count < 1) return;
        ShopData shopData = ShopData.get(sp.getServer());
        ShopData.PlayerListing listing = shopData.getPlayerListing(listingId);
        // A count larger than the stock is refused whole rather than filled in part.
        if (listing == null || listing.quantity() < count) {
            sp.sendSystemMessage(Component.literal("商品不存在或库存不足"));
            return;
        }
        EconomyData economy = EconomyData.get(sp.getServer());
        long cost = listing.price() * count;
        // Money leaves the buyer first; if deductBalance refuses, nothing else has changed yet.
        if (!economy.deductBalance(sp.getUUID(), cost)) {
            sp.sendSystemMessage(Component.literal("余额不足！需要 " + cost + " 元"));
            return;
        }
        // Only a balance changes, so the seller is paid even when offline.
        economy.addBalance(listing.sellerUUID(), afterTax(shopData, cost));
        giveItems(sp, listing.item(), count);
        // Selling the last units drops the listing. Otherwise it is replaced by a copy with the
        // same id and creation time and a reduced stock.
        if (listing.quantity() == count) {
            // Given the seller's UUID, because removePlayerListing removes only for the owner,
            // which removeListing relies on.
            shopData.removePlayerListing(listingId, listing.sellerUUID());
        } else {
            shopData.updatePlayerListing(new ShopData.PlayerListing(listing.listingId(), listing.sellerUUID(), listing.sellerName(),
                    listing.item(), listing.price(), listing.quantity() - count, listing.createdTime()));
        }
        sp.sendSystemMessage(Component.literal("购买成功！花费 " + cost + " 元"));
    }

    private static void buyFromAdmin(ServerPlayer sp, UUID entryId, int count) {
        if (count < 1) return;
        ShopData.AdminShopEntry entry = ShopData.get(sp.getServer()).getAdminItem(entryId);
        if (entry == null) {
            sp.sendSystemMessage(Component.literal("商品不存在"));
            return;
        }
        // Official entries have no stock, so only the buyer's money is checked, and no one is
        // paid.
        long cost = entry.buyPrice() * count;
        if (!EconomyData.get(sp.getServer()).deductBalance(sp.getUUID(), cost)) {
            sp.sendSystemMessage(Component.literal("余额不足！需要 " + cost + " 元"));
            return;
        }
        giveItems(sp, entry.item(), count);
        sp.sendSystemMessage(Component.literal("购买成功！花费 " + cost + " 元"));
    }

    private static void removeListing(ServerPlayer sp, UUID listingId) {
        ShopData shopData = ShopData.get(sp.getServer());
        // The listing is fetched before removal so its items can be returned. Because the caller's
        // UUID is passed, a missing id and another player's listing get the same message.
        ShopData.PlayerListing listing = shopData.getPlayerListing(listingId);
        if (listing == null || !shopData.removePlayerListing(listingId, sp.getUUID())) {
            sp.sendSystemMessage(Component.literal("只能下架自己的商品"));
            return;
        }
        giveItems(sp, listing.item(), listing.quantity());
        sp.sendSystemMessage(Component.literal("下架成功！物品已退回"));
    }

    /**
     * The caller sells to the order's buyer. The order, the online buyer and the held items are
     * checked in turn before anything moves.
     */
    private static void fulfillBuyOrder(ServerPlayer sp, UUID orderId, int count) {
        if (count < 1) return;
        MinecraftServer server = sp.getServer();
        ShopData shopData = ShopData.get(server);
        ShopData.PlayerBuyOrder order = shopData.getPlayerBuyOrder(orderId);
        if (order == null || order.quantity() < count) {
            sp.sendSystemMessage(Component.literal("收购订单不存在或数量不足"));
            return;
        }
        // The items go straight into the buyer's inventory, so the buyer must be online.
        ServerPlayer buyer = server.getPlayerList().getPlayer(order.buyerUUID());
        if (buyer == null) {
            sp.sendSystemMessage(Component.literal("收购者不在线，无法出售"));
            return;
        }
        if (!takeItems(sp, order.item(), count)) {
            sp.sendSystemMessage(Component.literal("你没有足够的物品"));
            return;
        }
        giveItems(buyer, order.item(), count);
        // Paid from the escrow taken when the order was placed.
        long income = afterTax(shopData, order.price() * count);
        EconomyData.get(server).addBalance(sp.getUUID(), income);
        if (order.quantity() == count) {
            // Removed with the buyer's UUID, as the buyer owns the order.
            shopData.removePlayerBuyOrder(orderId, order.buyerUUID());
        } else {
            shopData.updatePlayerBuyOrder(new ShopData.PlayerBuyOrder(order.orderId(), order.buyerUUID(), order.buyerName(),
                    order.item(), order.price(), order.quantity() - count, order.createdTime()));
        }
        sp.sendSystemMessage(Component.literal("出售成功！获得 " + income + " 元"));
    }

    private static void removeBuyOrder(ServerPlayer sp, UUID orderId) {
        ShopData shopData = ShopData.get(sp.getServer());
        ShopData.PlayerBuyOrder order = shopData.getPlayerBuyOrder(orderId);
        if (order == null || !shopData.removePlayerBuyOrder(orderId, sp.getUUID())) {
            sp.sendSystemMessage(Component.literal("只能取消自己的收购订单"));
            return;
        }
        // Refunds only what the remaining quantity escrowed: price 4 with 2 left returns 8, while
        // units already sold stay paid out.
        long refund = order.price() * order.quantity();
        EconomyData.get(sp.getServer()).addBalance(sp.getUUID(), refund);
        sp.sendSystemMessage(Component.literal("收购订单已取消，退还 " + refund + " 元"));
    }

    private static void fulfillAdminBuy(ServerPlayer sp, UUID entryId, int count) {
        // Official buy orders have no limit, so only the seller's items are checked.
        if (count < 1) return;
        ShopData.AdminBuyOrder order = ShopData.get(sp.getServer()).getAdminBuyOrder(entryId);
        if (order == null) {
            sp.sendSystemMessage(Component.literal("收购不存在"));
            return;
        }
        if (!takeItems(sp, order.item(), count)) {
            sp.sendSystemMessage(Component.literal("你没有足够的物品"));
            return;
        }
        // Untaxed and taken from no balance, so this money is newly created.
        long income = order.buyPrice() * count;
        EconomyData.get(sp.getServer()).addBalance(sp.getUUID(), income);
        sp.sendSystemMessage(Component.literal("出售成功！获得 " + income + " 元"));
    }

    /** Official trades are tax free; a player paid by another player loses floor(amount x rate / 100). */
    private static long afterTax(ShopData shopData, long amount) {
        // Integer division floors the tax: 15 at 10% takes 150 / 100 = 1 and leaves 14; at rate 0
        // the full amount passes.
        return amount - amount * shopData.getTaxRatePercent() / 100;
    }

    private static void giveItems(ServerPlayer player, ItemStack item, int count) {
        // Copies first so setCount does not change the stack kept in the listing or order record.
        ItemStack stack = item.copy();
        stack.setCount(count);
        // Items that do not fit are dropped at the player rather than lost.
        player.getInventory().placeItemBackInInventory(stack);
    }

    /** Takes count items like the given one from the inventory, or nothing when it holds fewer. */
    private static boolean takeItems(ServerPlayer player, ItemStack item, int count) {
        Inventory inv = player.getInventory();
        int held = 0;
        // The first pass only counts across every slot, so a short inventory is refused before any
        // stack shrinks.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            // Matches both item and components, so a renamed or enchanted stack does not count as
            // the ordered item.
            if (ItemStack.isSameItemSameComponents(inv.getItem(i), item)) held += inv.getItem(i).getCount();
        }
        if (held < count) return false;
        // The count test stops once enough is taken: 5 wanted from slots of 3 and 4 takes 3, then
        // 2.
        for (int i = 0; i < inv.getContainerSize() && count > 0; i++) {
            ItemStack stack = inv.getItem(i);
            if (ItemStack.isSameItemSameComponents(stack, item)) {
                int taken = Math.min(count, stack.getCount());
                // shrink changes the inventory's own stack in place; a stack brought to zero
                // becomes empty.
                stack.shrink(taken);
                count -= taken;
            }
        }
        return true;
    }
}
