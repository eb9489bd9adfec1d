/*
 * Each test boots StandInHost on a fresh temporary world, joins admin, alice and bob, and credits
 * admin with 100. It then feeds console lines and checks the captured standard output for expected
 * texts. Commands covers slash commands, Screen covers buttons and slot clicks, and Rules covers
 * refusals and edge cases. Some tests skip the screen, sending raw action payloads or reading and
 * writing ShopData directly.
 */
package cn.lanvovik.server_shop_mod_1785156161;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.lanvovik.server_shop_mod_1785156161.network.payload.ServerboundShopActionPayload;
import cn.lanvovik.server_shop_mod_1785156161.shop.ShopData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.StandInHost;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Boots the mod on the stand-in host and drives it with console lines, as a player would. */
class ShopModTest {
    /**
     * restart reuses this folder within one test, so saved data can be checked after a reboot.
     */
    @TempDir
    Path world;
    private StandInHost host;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Kept so stop can restore the real console after each test.
     */
    private final PrintStream console = System.out;

    @BeforeEach
    void boot() throws Exception {
        // Autoflush makes output available at once, and UTF-8 lets the Chinese texts compare
        // correctly.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        host = StandInHost.boot(world);
        // Admin starts at 100, the base of the balances asserted below (95 after a fee of 5, 88
        // after escrowing 12).
        run("join admin 4", "join alice", "join bob", "admin /adminshop addeconomy 100");
    }

    @AfterEach
    void stop() {
        host.stop();
        System.setOut(console);
    }

    private String run(String... lines) {
        // Cleared first so each call returns only the output of its own lines.
        out.reset();
        for (String line : lines) host.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Only players joined in the given lines are online afterwards, which
     * anOfflineBuyerRefusesASale relies on.
     */
    private void restart(String... lines) throws Exception {
        host.stop();
        host = StandInHost.boot(world);
        run(lines);
    }

    private static void assertHas(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), "missing «" + part + "» in:\n" + output);
    }

    /** Sends an action as the player at the screen, with the id the screen never offers them. */
    private static void send(int action, UUID id, int amount) {
        PacketDistributor.sendToServer(new ServerboundShopActionPayload(action, 0, id.getMostSignificantBits(), id.getLeastSignificantBits(), amount));
    }

    private static ShopData shop() {
        // Goes through the client's current player, so tests open a shop as some player before
        // calling it.
        return ShopData.get(((ServerPlayer) Minecraft.getInstance().player).getServer());
    }

    @Nested
    class Commands {
        @Test
        void shopOpensThePlayerMarket() {
            assertHas(run("alice /shop", "look"), "== Shop ==", "玩家商店", "第 1/1 页");
        }

        @Test
        void sellListsTheHeldStackForTheFeeSetByAnAdmin() {
            // Fee 5 leaves 95. The listing takes the whole held stack of 4, so no diamond is left
            // in the inventory.
            String output = run("admin /adminshop setfee 5", "give admin minecraft:diamond 4", "admin /shop sell 10",
                    "admin /balance", "inv admin", "admin /shop", "look 0");
            assertHas(output, "你的余额: 95 元", "价格: 10 ¥ | 卖家: admin | 库存: 4");
            assertFalse(output.contains("diamond x"));
        }

        @Test
        void buyOrderPaysPriceTimesHeldCountIntoEscrow() {
            // Escrow is price times held count, 4 × 3 = 12, so 100 − 12 = 88, and the order asks
            // for all 3.
            assertHas(run("give admin minecraft:emerald 3", "admin /shop buy 4", "admin /balance", "admin /shop", "press 收购", "look 0"),
                    "已预付: 12 元", "你的余额: 88 元", "收购者: admin | 收购数量: 3");
        }

        @Test
        void balanceShowsWhatAddeconomyAdded() {
            assertHas(run("admin /adminshop addeconomy 5", "admin /balance", "alice /balance"), "[admin] 你的余额: 105 元", "[alice] 你的余额: 0 元");
        }

        @Test
        void adminshopAndOpenShowTheOfficialShop() {
            assertHas(run("alice /adminshop", "look"), "管理员商店");
            assertHas(run("alice /shop", "alice /adminshop open", "look"), "管理员商店");
        }

        @Test
        void balanceOfAnotherPlayer() {
            // Alice sells one dirt to the official order at 3. The unprefixed line runs as Server,
            // and an unknown name reports No player was found.
            assertHas(run("give alice minecraft:dirt 2", "give admin minecraft:dirt 1", "admin /adminshop buy 3",
                    "alice /adminshop", "press 官收", "click 0", "/adminshop balance alice", "admin /adminshop balance nobody"),
                    "[Server] alice 的余额: 3 元", "[admin] No player was found");
        }

        @Test
        void addAndBuyFillTheOfficialViews() {
            run("give admin minecraft:apple 1", "admin /adminshop add 7", "give admin minecraft:dirt 1", "admin /adminshop buy 3");
            assertHas(run("alice /adminshop", "look 0"), "slot 0: apple", "价格: 7 ¥ | 官方商品 - 无限库存");
            assertHas(run("press 官收", "look 0"), "slot 0: dirt", "价格: 3 ¥ | 官方收购 - 无限收购");
        }
    }

    @Nested
    class Screen {
        @Test
        void buttonsSwitchViews() {
            run("alice /shop");
            String[][] views = {{"官方", "管理员商店"}, {"收购", "玩家收购"}, {"官收", "官方收购"}, {"我的", "我的上架"}, {"我收", "我的收购"}, {"商店", "玩家商店"}};
            for (String[] view : views) assertHas(run("press " + view[0], "look"), view[1]);
        }

        @Test
        void pagesHold45AndTheLastPageIsClampedWhenItEmpties() {
            // 46 different stone items, one listing each, overflow the 45-slot page by exactly
            // one.
            for (int i = 0; i < 46; i++) run("give alice minecraft:stone" + i + " 1", "alice /shop sell 1");
            assertHas(run("admin /shop", "look"), "(<)  [>]", "第 1/2 页", "slot 44: stone44");
            String second = run("press >", "look");
            assertHas(second, "[<]  (>)", "第 2/2 页", "slot 0: stone45");
            assertFalse(second.contains("slot 1:"));
            // Buying the lone page-2 item leaves 45 entries, so the server clamps the requested
            // page 1 back to page 0.
            assertHas(run("click 0", "look"), "第 1/1 页", "slot 44: stone44");
        }

        @Test
        void marketClickBuysOneAndPaysTheSellerLessFlooredTax() {
            // Tax 10%: a sale at 15 pays alice 15 − 1 = 14, and admin drops to 85 with the stock
            // at 3.
            run("admin /adminshop settax 10", "give alice minecraft:diamond 4", "alice /shop sell 15");
            assertHas(run("admin /shop", "click 0", "look 0", "admin /balance", "inv admin", "/adminshop balance alice"),
                    "库存: 3", "余额: 85 ¥", "你的余额: 85 元", "diamond x1", "alice 的余额: 14 元");
        }

        @Test
        void myListingsClickTakesTheListingDown() {
            run("give alice minecraft:diamond 4", "alice /shop sell 10", "alice /shop", "press 我的");
            String output = run("click 0", "look", "inv alice");
            assertHas(output, "下架成功", "diamond x4");
            assertFalse(output.contains("slot 0:"));
        }

        @Test
        void officialClickBuysAndAnOpsShiftClickDeletes() {
            run("give admin minecraft:apple 1", "admin /adminshop add 7", "give admin minecraft:dirt 1");
            // Buying at 7 leaves 93; apple x2 means add kept the held apple.
            assertHas(run("admin /adminshop", "click 0", "admin /balance", "inv admin"), "你的余额: 93 元", "apple x2");
            // An op's shift click deletes instead of buying, so the balance stays 93.
            String deleted = run("admin /adminshop", "click 0 shift", "look", "admin /balance");
            assertHas(deleted, "已删除官方商品", "你的余额: 93 元");
            assertFalse(deleted.contains("slot 0:"));
        }

        @Test
        void buyOrderClickSellsOneAndMyOrderClickRefundsTheRest() {
            run("give admin minecraft:emerald 3", "admin /shop buy 4", "give alice minecraft:emerald 2", "alice /shop", "press 收购");
            // Alice sells one at 4 with zero tax, keeps 1 emerald, and admin goes from 3 to 4; 2
            // remain ordered.
            assertHas(run("click 0", "look 0", "alice /balance", "inv alice", "inv admin"),
                    "收购数量: 2", "你的余额: 4 元", "emerald x1", "emerald x4");
            // Cancelling refunds 2 remaining × 4 = 8, so 88 + 8 = 96.
            assertHas(run("admin /shop", "press 我收", "click 0", "look", "admin /balance"), "退还 8 元", "你的余额: 96 元");
        }

        @Test
        void officialBuyClickSellsAndAnOpsShiftClickDeletes() {
            run("give admin minecraft:dirt 1", "admin /adminshop buy 3", "give alice minecraft:dirt 10", "alice /adminshop", "press 官收");
            assertHas(run("click 0", "alice /balance", "inv alice"), "你的余额: 3 元", "dirt x9");
            String deleted = run("admin /adminshop", "press 官收", "click 0 shift", "look");
            assertHas(deleted, "已删除官方收购");
            assertFalse(deleted.contains("slot 0:"));
        }

        @Test
        void labelsAndTooltipsShowWhatTheServerSent() {
            run("give admin minecraft:apple 1", "admin /adminshop add 7");
            // The shift hint appears for the op only.
            assertHas(run("admin /adminshop", "look 0"), "管理员商店  第 1/1 页  余额: 100 ¥", "Shift+点击删除此商品");
            assertFalse(run("alice /adminshop", "look 0").contains("Shift+"));
        }

        @Test
        void balancesAndShopDataLastAcrossARestart() throws Exception {
            // Tax 20%: alice gets 10 − 2 = 8 and admin pays 10; both balances and the stock of 3
            // must survive the reboot.
            run("give alice minecraft:diamond 4", "alice /shop sell 10", "admin /adminshop settax 20", "admin /shop", "click 0");
            restart("join alice", "join admin 4");
            assertHas(run("alice /balance", "admin /balance", "alice /shop", "look 0"), "[alice] 你的余额: 8 元", "[admin] 你的余额: 90 元", "库存: 3");
        }
    }

    @Nested
    class Rules {
        @Test
        void listingFeeIsRefundedForAnEmptyHandAndListingsStopAt50() {
            // An empty hand refunds the fee of 1.
            assertHas(run("admin /adminshop setfee 1", "admin /shop sell 10", "admin /balance"), "请手持要上架的物品", "你的余额: 100 元");
            for (int i = 0; i < 50; i++) run("give admin minecraft:stone 1", "admin /shop sell 1");
            // 50 listings at fee 1 cost 50; the 51st is refused, the gold stays in hand and no fee
            // is kept.
            assertHas(run("give admin minecraft:gold 1", "admin /shop sell 1", "inv admin", "admin /balance"), "已达到最大上架数量", "hand 0: gold x1", "你的余额: 50 元");
        }

        @Test
        void shortFundsRefuseABuyOrderAndAPurchase() {
            // Alice has 0, so an order for 2 emeralds at 1 is refused and none is created.
            String order = run("give alice minecraft:emerald 2", "alice /shop buy 1", "alice /shop", "press 我收", "look");
            assertHas(order, "余额不足！需要 2 元");
            assertFalse(order.contains("slot 0:"));
            run("give admin minecraft:diamond 1", "admin /shop sell 5", "alice /shop");
            assertHas(run("click 0", "look 0", "inv alice"), "余额不足", "库存: 1");
        }

        @Test
        void onlyTheSellerOrBuyerMayTakeDownOrCancel() {
            run("give alice minecraft:diamond 2", "alice /shop sell 10", "give admin minecraft:emerald 2", "admin /shop buy 4", "bob /shop");
            UUID listing = shop().getAllPlayerListings().iterator().next().listingId();
            UUID order = shop().getAllPlayerBuyOrders().iterator().next().orderId();
            // Bob targets another player's listing and order; both must survive, and bob must gain
            // nothing.
            send(ServerboundShopActionPayload.ACTION_REMOVE_LISTING, listing, 0);
            send(ServerboundShopActionPayload.ACTION_REMOVE_BUY_ORDER, order, 0);
            assertNotNull(shop().getPlayerListing(listing));
            assertNotNull(shop().getPlayerBuyOrder(order));
            String bob = run("inv bob", "bob /balance");
            assertHas(bob, "你的余额: 0 元");
            assertFalse(bob.contains("diamond"));
        }

        @Test
        void anOfflineBuyerRefusesASale() throws Exception {
            run("give admin minecraft:emerald 2", "admin /shop buy 4");
            // After the reboot only alice is online, so the admin's order cannot take her emerald.
            restart("join alice", "give alice minecraft:emerald 1", "alice /shop", "press 收购");
            assertHas(run("click 0", "inv alice", "look 0"), "收购者不在线", "emerald x1", "收购数量: 2");
        }

        @Test
        void adminCommandsAndDeletesCheckTheLevel() {
            // Subcommands above the player's level are skipped while parsing, so the word itself
            // is reported as an incorrect argument.
            assertHas(run("alice /adminshop setfee 1", "alice /adminshop settax 1", "alice /adminshop add 1"), "Incorrect argument for command: setfee",
                    "Incorrect argument for command: settax", "Incorrect argument for command: add");
            assertHas(run("join mod 2", "mod /adminshop addeconomy 5", "mod /balance"), "Incorrect argument for command: addeconomy", "你的余额: 0 元");
            assertHas(run("admin /adminshop settax 101"), "Integer must be between 0 and 100, found 101");
            run("give admin minecraft:apple 1", "admin /adminshop add 7", "give admin minecraft:dirt 1", "admin /adminshop buy 3", "bob /adminshop");
            UUID item = shop().getAllAdminItems().iterator().next().entryId();
            send(ServerboundShopActionPayload.ACTION_ADMIN_REMOVE, item, 0);
            send(ServerboundShopActionPayload.ACTION_ADMIN_BUY_REMOVE, shop().getAllAdminBuyOrders().iterator().next().entryId(), 0);
            // The last resend left bob on the official buy view, so his shift click, without
            // rights to delete, becomes a sale he has no dirt for.
            assertHas(run("click 0 shift"), "你没有足够的物品");
            assertEquals(1, shop().getAllAdminItems().size());
            assertEquals(1, shop().getAllAdminBuyOrders().size());
        }

        @Test
        void aCountBelowOneTradesNothing() {
            run("give alice minecraft:diamond 2", "alice /shop sell 10", "admin /shop");
            // A count of −1 hits the guard in buyFromPlayer: balance 100 and stock 2 are
            // unchanged.
            send(ServerboundShopActionPayload.ACTION_BUY_PLAYER, shop().getAllPlayerListings().iterator().next().listingId(), -1);
            assertHas(run("admin /balance", "look 0"), "你的余额: 100 元", "库存: 2");
        }

        @Test
        void aStackThatFailsToParseLoadsAsEmptyAndSavesAgain() throws Exception {
            CompoundTag listing = new CompoundTag();
            listing.putUUID("ListingId", UUID.randomUUID());
            listing.putUUID("SellerUUID", UUID.randomUUID());
            // An empty Item tag cannot parse as a stack and must load as an empty one.
            listing.put("Item", new CompoundTag());
            ListTag listings = new ListTag();
            listings.add(listing);
            CompoundTag saved = new CompoundTag();
            saved.put("PlayerListings", listings);
            ShopData.PlayerListing loaded = ShopData.load(saved, null).getAllPlayerListings().iterator().next();
            assertTrue(loaded.item().isEmpty());
            run("alice /shop");
            // The empty stack must still sync as air and survive a save and reload.
            shop().addPlayerListing(loaded);
            assertHas(run("alice /shop", "look"), "slot 0: air");
            restart("join alice", "alice /shop");
            assertHas(run("look"), "slot 0: air");
        }
    }
}
