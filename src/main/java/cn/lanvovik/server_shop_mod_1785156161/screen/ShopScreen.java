/*
 * Client-side shop screen that shows up to 45 server-sent entries in a 5×9 grid above the player's
 * inventory, draws its whole frame from textures, and turns clicks into serverbound packets.
 * Server state arrives as a CompoundTag through handleSyncData, which applies it to the open
 * screen or holds it in a static slot until the constructor picks it up. applySyncData replaces
 * mode, page, balance and the entry list, then rebuilds the buttons so their active states match.
 * Navigation and item clicks change no local state; they send ServerboundOpenShopPayload or
 * ServerboundShopActionPayload and the screen updates on the next sync. onClose clears both static
 * references.
 */
package cn.lanvovik.server_shop_mod_1785156161.screen;

import static cn.lanvovik.server_shop_mod_1785156161.network.payload.ServerboundOpenShopPayload.*;
import static cn.lanvovik.server_shop_mod_1785156161.network.payload.ServerboundShopActionPayload.*;

import cn.lanvovik.server_shop_mod_1785156161.network.payload.ServerboundOpenShopPayload;
import cn.lanvovik.server_shop_mod_1785156161.network.payload.ServerboundShopActionPayload;
import cn.lanvovik.server_shop_mod_1785156161.shop.ShopDisplayItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

@OnlyIn(Dist.CLIENT)
public class ShopScreen extends AbstractContainerScreen<ShopMenu> {

    // ── 纹理系统 ──
    private static final String NS = "autoforge_bricks";
    /**
     * Builds a GUI texture location in the NS namespace, e.g. "slot_default" becomes
     * autoforge_bricks:textures/gui/slot_default.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath(NS, "textures/gui/" + name + ".png");
    }

    private static final ResourceLocation TEX_SLOT = tex("slot_default");
    private static final ResourceLocation TEX_PSLOT = tex("player_slots_9x4");
    private static final ResourceLocation TEX_FILL = tex("fill_white");
    private static final ResourceLocation TEX_SPLIT = tex("split_bar");
    private static final ResourceLocation TEX_TL = tex("border_corner_tl");
    private static final ResourceLocation TEX_TR = tex("border_corner_tr");
    private static final ResourceLocation TEX_BL = tex("border_corner_bl");
    private static final ResourceLocation TEX_BR = tex("border_corner_br");
    private static final ResourceLocation TEX_ET = tex("border_edge_top");
    private static final ResourceLocation TEX_EB = tex("border_edge_bottom");
    private static final ResourceLocation TEX_EL = tex("border_edge_left");
    private static final ResourceLocation TEX_ER = tex("border_edge_right");

    // ── 当前实例，以及Screen打开前收到的同步数据 ──
    private static ShopScreen currentInstance = null;
    /**
     * Both statics are shared across instances: currentInstance is the screen that syncs go to,
     * and pendingSyncData holds a sync that arrived while no screen existed.
     */
    private static CompoundTag pendingSyncData = null;

    // ── 状态 ──
    private int mode = MODE_BROWSE;
    /**
     * Zero-based page index; totalPages is kept at 1 or more by applySyncData, so the "n/m" label
     * never shows zero pages.
     */
    private int page = 0;
    private int totalPages = 1;
    private long balance = 0;
    private long listingFee = 0;
    private int taxRate = 0;
    /**
     * Only assigned when a sync carries a non-zero UUID pair, so a sync without one keeps the
     * earlier value.
     */
    private UUID playerUUID = null;
    private boolean isOp = false;

    // ── 商品列表 ──
    private final List<ShopDisplayItem> items = new ArrayList<>();

    // ── 按钮 ──
    private Button prevPageBtn;
    private Button nextPageBtn;
    private Button browseBtn;
    private Button myListingsBtn;
    private Button adminShopBtn;
    private Button buyBrowseBtn;
    private Button myBuyOrdersBtn;
    private Button adminBuyBtn;

    /**
     * Image is 172×208, which puts inventoryLabelY at 114. The instance registers itself before
     * reading the pending data, so any later sync goes straight to it. Pending data is cleared
     * after use so it is not applied twice. Buttons built here use leftPos/topPos before init has
     * set them; init rebuilds them at the right place.
     */
    public ShopScreen(ShopMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.imageWidth = 172;
        this.imageHeight = 208;
        this.inventoryLabelY = this.imageHeight - 94;
        currentInstance = this;

        // 构造时检查是否有pending data（数据先到Screen后打开的情况）
        if (pendingSyncData != null) {
            applySyncData(pendingSyncData);
            pendingSyncData = null;
        }
    }

    /**
     * Routes a sync either to the live screen or into pendingSyncData; a second sync before any
     * screen exists replaces the first.
     */
    public static void handleSyncData(CompoundTag data) {
        if (currentInstance != null) {
            // Screen已经打开了，直接applySync
            currentInstance.applySyncData(data);
        } else {
            // Screen还没创建，存起来等Screen构造时使用
            pendingSyncData = data;
        }
    }
    /**
     * Missing keys read as 0 or false, so a partial tag resets those fields rather than keeping
     * old values. TotalPages is clamped to at least 1, e.g. 0 becomes 1, giving "1/1" with both
     * arrows disabled.
     */
    private void applySyncData(CompoundTag data) {
        this.mode = data.getInt("Mode");
        this.page = data.getInt("Page");
        this.totalPages = Math.max(1, data.getInt("TotalPages"));
        this.balance = data.getLong("Balance");
        this.listingFee = data.getLong("ListingFee");
        this.taxRate = data.getInt("TaxRate");
        this.isOp = data.getBoolean("IsOp");

        // The player UUID travels as two longs; when both are zero the field is left as it was.
        long most = data.getLong("MostSigBits");
        long least = data.getLong("LeastSigBits");
        if (most != 0 || least != 0) {
            this.playerUUID = new UUID(most, least);
        }

        // The list is cleared and refilled so indexes match the server's order for this page,
        // which the grid and click handling rely on.
        items.clear();
        ListTag list = data.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag itemTag = list.getCompound(i);
            UUID listingId = itemTag.getUUID("ListingId");
            long price = itemTag.getLong("Price");
            int quantity = itemTag.getInt("Quantity");
            String sellerName = itemTag.getString("SellerName");
            CompoundTag stackTag = itemTag.getCompound("Item");
            // Stacks are decoded with the client level's registry access; with no level loaded the
            // entry is still added with an empty stack so later indexes stay aligned.
            ItemStack stack = Minecraft.getInstance().level != null
                    ? ItemStack.parseOptional(Minecraft.getInstance().level.registryAccess(), stackTag)
                    : ItemStack.EMPTY;
            items.add(new ShopDisplayItem(listingId, stack, price, quantity, sellerName));

        }

        // Rebuilding here refreshes the arrows' active states for the new page and totalPages.
        rebuildButtons();
    }

    @Override
    protected void init() {
        super.init();
        // super.init sets leftPos and topPos, so the buttons are rebuilt after it at the final
        // screen position.
        rebuildButtons();
    }

    /**
     * Old widgets are removed first, so repeated syncs or resizes do not stack duplicate buttons.
     */
    private void rebuildButtons() {
        if (prevPageBtn != null) removeWidget(prevPageBtn);
        if (nextPageBtn != null) removeWidget(nextPageBtn);
        if (browseBtn != null) removeWidget(browseBtn);
        if (myListingsBtn != null) removeWidget(myListingsBtn);
        if (adminShopBtn != null) removeWidget(adminShopBtn);
        if (buyBrowseBtn != null) removeWidget(buyBrowseBtn);
        if (myBuyOrdersBtn != null) removeWidget(myBuyOrdersBtn);
        if (adminBuyBtn != null) removeWidget(adminBuyBtn);

        int x = leftPos;
        int y = topPos;

        // ── 翻页按钮（底部栏左右） ──
        prevPageBtn = Button.builder(Component.literal("<"), b -> changePage(page - 1))
                .pos(x + 5, y + 5 + 5*18 + 2)
                .size(16, 12).build();
        addRenderableWidget(prevPageBtn);
        // Arrows are enabled only when a neighbouring page exists, e.g. page 0 of 3 gives prev
        // inactive and next active; page 0 of 1 disables both.
        prevPageBtn.active = page > 0;

        nextPageBtn = Button.builder(Component.literal(">"), b -> changePage(page + 1))
                .pos(x + imageWidth - 5 - 16, y + 5 + 5*18 + 2)
                .size(16, 12).build();
        addRenderableWidget(nextPageBtn);
        nextPageBtn.active = page < totalPages - 1;

        // ── 导航按钮 ──
        int btnY = y + 5 + 5*18 + 2;
        // 第一排：商店 官方 收购 官收
        browseBtn = Button.builder(Component.literal("商店"), b -> requestOpen(MODE_BROWSE, 0))
                .pos(x + 21, btnY).size(28, 12).build();
        // Button row sits at y+97, just below the grid (which ends at y+95); every mode button
        // asks for page 0 of its mode.
        addRenderableWidget(browseBtn);

        adminShopBtn = Button.builder(Component.literal("官方"), b -> requestOpen(MODE_ADMIN_SHOP, 0))
                .pos(x + 55, btnY).size(28, 12).build();
        addRenderableWidget(adminShopBtn);

        buyBrowseBtn = Button.builder(Component.literal("收购"), b -> requestOpen(MODE_BUY_BROWSE, 0))
                .pos(x + 89, btnY).size(28, 12).build();
        addRenderableWidget(buyBrowseBtn);

        adminBuyBtn = Button.builder(Component.literal("官收"), b -> requestOpen(MODE_ADMIN_BUY, 0))
                .pos(x + 123, btnY).size(28, 12).build();
        addRenderableWidget(adminBuyBtn);

        // 第二排：我的上架 / 我的收购
        myListingsBtn = Button.builder(Component.literal("我的"), b -> requestOpen(MODE_MY_LISTINGS, 0))
                .pos(x + 21, btnY + 14).size(28, 12).build();
        addRenderableWidget(myListingsBtn);

        myBuyOrdersBtn = Button.builder(Component.literal("我收"), b -> requestOpen(MODE_MY_BUY_ORDERS, 0))
                .pos(x + 123, btnY + 14).size(28, 12).build();
        addRenderableWidget(myBuyOrdersBtn);
    }

    // ── 翻页 ──
    private void changePage(int newPage) {
        // Out-of-range pages are ignored, matching the arrow active states.
        if (newPage < 0 || newPage >= totalPages) return;
        requestOpen(mode, newPage);
    }

    // ── 请求打开不同视图 ──
    private void requestOpen(int newMode, int newPage) {
        // Only sends the request; the screen changes when the server answers with a sync.
        PacketDistributor.sendToServer(new ServerboundOpenShopPayload(newMode, newPage));
    }

    // ── 玩家购买 ──
    private void buyItem(UUID listingId, int actionType) {
        // The entry UUID is split into its two halves, quantity is fixed at 1, and the current
        // page is sent with every action.
        PacketDistributor.sendToServer(new ServerboundShopActionPayload(
                actionType,
                page,
                listingId.getMostSignificantBits(),
                listingId.getLeastSignificantBits(),
                1
        ));
    }

    // ── 创建上架（默认1件） ──
    private void createListing() {
        // No entry is targeted, so the id fields carry the constant pair 1L/0L instead of a UUID;
        // quantity is 1.
        PacketDistributor.sendToServer(new ServerboundShopActionPayload(
                ACTION_CREATE_LISTING,
                page,
                1L, 0L, 1
        ));
    }

    private void createBuyOrder() {
        PacketDistributor.sendToServer(new ServerboundShopActionPayload(
                ACTION_CREATE_BUY_ORDER,
                page,
                1L, 0L, 1
        ));
    }

    // ── 卸下商品 ──
    private void removeListing(UUID listingId) {
        // Removal and cancel actions send quantity 0, while buy and fulfil actions send 1.
        PacketDistributor.sendToServer(new ServerboundShopActionPayload(
                ACTION_REMOVE_LISTING,
                page,
                listingId.getMostSignificantBits(),
                listingId.getLeastSignificantBits(),
                0
        ));
    }

    // ── 管理员删除 ──
    private void removeAdminItem(UUID listingId) {
        PacketDistributor.sendToServer(new ServerboundShopActionPayload(
                ACTION_ADMIN_REMOVE,
                page,
                listingId.getMostSignificantBits(),
                listingId.getLeastSignificantBits(),
                0
        ));
    }

    // ── 收购出售 ──
    private void fulfillBuyOrder(UUID orderId) {
        PacketDistributor.sendToServer(new ServerboundShopActionPayload(
                ACTION_FULFILL_BUY_ORDER,
                page,
                orderId.getMostSignificantBits(),
                orderId.getLeastSignificantBits(),
                1
        ));
    }

    // ── 取消收购 ──
    private void cancelBuyOrder(UUID orderId) {
        PacketDistributor.sendToServer(new ServerboundShopActionPayload(
                ACTION_REMOVE_BUY_ORDER,
                page,
                orderId.getMostSignificantBits(),
                orderId.getLeastSignificantBits(),
                0
        ));
    }

    // ── 管理员收购出售 ──
    private void fulfillAdminBuyOrder(UUID entryId) {
        PacketDistributor.sendToServer(new ServerboundShopActionPayload(
                ACTION_FULFILL_ADMIN_BUY,
                page,
                entryId.getMostSignificantBits(),
                entryId.getLeastSignificantBits(),
                1
        ));
    }

    // ── 管理员删除收购 ──
    private void removeAdminBuyOrder(UUID entryId) {
        PacketDistributor.sendToServer(new ServerboundShopActionPayload(
                ACTION_ADMIN_BUY_REMOVE,
                page,
                entryId.getMostSignificantBits(),
                entryId.getLeastSignificantBits(),
                0
        ));
    }

    // ═══════════════════════════════════════
    //  渲染：GUI背景完全由纹理绘制
    // ═══════════════════════════════════════

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // Frame is built from 5×5 corner textures plus 1-pixel-wide edge and fill textures that
        // blit spreads over the full length, e.g. the top edge covers W-10 = 162 pixels.
        int x = leftPos;
        int y = topPos;
        int W = imageWidth;
        int H = imageHeight;

        // 填充背景
        g.blit(TEX_FILL, x + 5, y + 5, 0, 0, W - 10, H - 10, 1, 1);

        // 四角
        g.blit(TEX_TL, x, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_TR, x + W - 5, y, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BL, x, y + H - 5, 0, 0, 5, 5, 5, 5);
        g.blit(TEX_BR, x + W - 5, y + H - 5, 0, 0, 5, 5, 5, 5);

        // 边缘
        g.blit(TEX_ET, x + 5, y, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EB, x + 5, y + H - 5, 0, 0, W - 10, 5, 1, 5);
        g.blit(TEX_EL, x, y + 5, 0, 0, 5, H - 10, 5, 1);
        g.blit(TEX_ER, x + W - 5, y + 5, 0, 0, 5, H - 10, 5, 1);

        // 商店区域5×9 = 45格
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 9; col++) {
                // Slot origins start 5 pixels inside the frame at an 18-pixel pitch; the slot
                // texture is drawn one pixel up and left of each origin.
                int slotX = x + 5 + col * 18;
                int slotY = y + 5 + row * 18;
                g.blit(TEX_SLOT, slotX - 1, slotY - 1, 0, 0, 18, 18, 18, 18);
            }
        }

        // 分割条
        int splitY = y + 5 + 6 * 18;
        g.blit(TEX_SPLIT, x + 5, splitY, 0, 0, W - 10, 14, 1, 14);

        // 玩家背包区域
        int playerInvLeft = x + (W - 162) / 2;
        int playerInvTop = splitY + 14;
        g.blit(TEX_PSLOT, playerInvLeft - 1, playerInvTop - 1, 0, 0, 162, 76, 162, 76);

        // ── 渲染商品物品 ──
        for (int i = 0; i < items.size() && i < 45; i++) {
            int row = i / 9;
            int col = i % 9;
            int slotX = x + 5 + col * 18 + 1;
            int slotY = y + 5 + row * 18 + 1;
            g.renderItem(items.get(i).itemStack(), slotX, slotY);
        }
    }

    /**
     * Because this override is empty, the base render path draws no background, so render calls
     * renderBg itself before super.render.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float partialTick) {
        // 空——所有渲染在render()中处理
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        renderBg(g, partialTick, mx, my);
        // super.render draws the slots and widgets over the background, and the tooltip is drawn
        // after it so it appears on top.
        super.render(g, mx, my, partialTick);

        // ── Tooltip（最后渲染确保在最上层） ──
        int hoveredIdx = getHoveredItemIndex(mx, my);
        // A hovered cell can be inside the grid yet past the last entry, so the index is checked
        // against the list size.
        if (hoveredIdx >= 0 && hoveredIdx < items.size()) {
            ShopDisplayItem entry = items.get(hoveredIdx);
            List<Component> tooltip = new ArrayList<>();
            tooltip.add(entry.itemStack().getHoverName());
            tooltip.add(Component.literal("价格: ").append(Component.literal(entry.price() + " ¥").withColor(0x55DDFF)));

            if (mode == MODE_BROWSE) {
                tooltip.add(Component.literal("卖家: ").append(Component.literal(entry.sellerName()).withColor(0xFF99CC)));
                // In the public browse views a quantity of 0 or less is shown as unlimited; the
                // personal views show the raw number.
                tooltip.add(Component.literal("库存: " + (entry.quantity() > 0 ? entry.quantity() : "无限")));
            } else if (mode == MODE_MY_LISTINGS) {
                tooltip.add(Component.literal("库存: " + entry.quantity()));
                tooltip.add(Component.literal("点击下架"));
            } else if (mode == MODE_ADMIN_SHOP) {
                tooltip.add(Component.literal("官方商品 - 无限库存"));
                // The Shift hint is shown only to operators, matching the check in mouseClicked.
                if (isOp) tooltip.add(Component.literal("Shift+点击删除此商品"));
            } else if (mode == MODE_BUY_BROWSE) {
                tooltip.add(Component.literal("收购者: " + entry.sellerName()));
                tooltip.add(Component.literal("收购数量: " + (entry.quantity() > 0 ? entry.quantity() : "无限")));
                tooltip.add(Component.literal("点击出售物品"));
            } else if (mode == MODE_MY_BUY_ORDERS) {
                tooltip.add(Component.literal("收购数量: " + entry.quantity()));
                tooltip.add(Component.literal("点击取消订单"));
            } else if (mode == MODE_ADMIN_BUY) {
                tooltip.add(Component.literal("官方收购 - 无限收购"));
                if (isOp) tooltip.add(Component.literal("Shift+点击删除此收购"));
                tooltip.add(Component.literal("点击出售物品"));
            }

            g.renderComponentTooltip(font, tooltip, mx, my);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        // 标题
        String title = switch (mode) {
            case MODE_BROWSE -> "玩家商店";
            case MODE_MY_LISTINGS -> "我的上架";
            case MODE_ADMIN_SHOP -> "管理员商店";
            case MODE_BUY_BROWSE -> "玩家收购";
            case MODE_MY_BUY_ORDERS -> "我的收购";
            case MODE_ADMIN_BUY -> "官方收购";
            default -> "商店";
        };
        // Label coordinates here are relative to leftPos/topPos, so the title and balance sit 10
        // pixels above titleLabelY.
        g.drawString(font, title, titleLabelX, titleLabelY - 10, 0x5555FF, false);

        // 页码
        String pageText = "第 " + (page + 1) + "/" + totalPages + " 页";
        // Page text is centred on the 172-wide image, e.g. an 80-pixel string starts at 86 - 40 =
        // 46.
        g.drawString(font, pageText, imageWidth / 2 - font.width(pageText) / 2, 113, 0x00FF00, false);

        // 余额
        String balanceText = "余额: " + balance + " ¥";
        // Balance is right-aligned to end 5 pixels inside the right border.
        g.drawString(font, balanceText, imageWidth - 5 - font.width(balanceText), titleLabelY - 10, 0xFFFF00, false);
    }

    // ── 物品格子命中检测 ──
    private int getHoveredItemIndex(int mx, int my) {
        // Positions left of or above the grid return early because integer division rounds toward
        // zero, e.g. -5/18 is 0, which would otherwise hit column 0.
        int lx = leftPos + 5;
        int ly = topPos + 5;
        if (mx < lx || my < ly) return -1;
        int col = (mx - lx) / 18;
        int row = (my - ly) / 18;
        if (col < 0 || col >= 9 || row < 0 || row >= 5) return -1;
        // Index runs row by row, e.g. row 2, column 3 gives 21, matching the order used by
        // renderBg.
        return row * 9 + col;
    }

    // ── 鼠标点击 ──
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Mouse coordinates are truncated to ints before the hit test.
        int idx = getHoveredItemIndex((int) mx, (int) my);
        // A click on a filled cell is consumed and sends one action chosen by mode; clicks on
        // empty cells or outside the grid fall through to super so buttons still work.
        if (idx >= 0 && idx < items.size()) {
            ShopDisplayItem entry = items.get(idx);
            if (mode == MODE_BROWSE) {
                buyItem(entry.listingId(), ACTION_BUY_PLAYER);
                return true;
            } else if (mode == MODE_MY_LISTINGS) {
                removeListing(entry.listingId());
                return true;
            } else if (mode == MODE_ADMIN_SHOP) {
                // Operators holding Shift delete the entry; everyone else, or an operator without
                // Shift, buys it instead.
                if (isOp && hasShiftDown()) {
                    removeAdminItem(entry.listingId());
                } else {
                    buyItem(entry.listingId(), ACTION_BUY_ADMIN);
                }
                return true;
            } else if (mode == MODE_BUY_BROWSE) {
                // 收购出售
                fulfillBuyOrder(entry.listingId());
                return true;
            } else if (mode == MODE_MY_BUY_ORDERS) {
                // 取消收购
                cancelBuyOrder(entry.listingId());
                return true;
            } else if (mode == MODE_ADMIN_BUY) {
                // 管理员收购出售 / Shift+删除
                if (isOp && hasShiftDown()) {
                    removeAdminBuyOrder(entry.listingId());
                } else {
                    fulfillAdminBuyOrder(entry.listingId());
                }
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void onClose() {
        // Clearing both statics stops later syncs from reaching a closed screen and keeps stale
        // data from being applied to the next one.
        super.onClose();
        currentInstance = null;
        pendingSyncData = null;
    }
}
