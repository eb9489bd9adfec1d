/*
 * Holds the server shop's state as overworld saved data: player listings, admin shop entries,
 * player buy orders and admin buy orders, each in an id-keyed map, plus a listing fee and a tax
 * rate percent. get loads it through load or creates it empty, and every mutating method calls
 * setDirty so save later writes all four maps as NBT lists of the records' own toNbt tags. Single
 * lookups return stored records directly, while the getAll methods return snapshot lists. The
 * records are immutable, so a change means building a new record and storing it with the matching
 * update method.
 */
package cn.lanvovik.server_shop_mod_1785156161.shop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ShopData extends SavedData {
    /**
     * Insertion-ordered maps: save writes records in this order and load re-inserts them in file
     * order, so ordering survives a restart. Keys are the record's own id, so a second record with
     * the same id replaces the first.
     */
    private final Map<UUID, PlayerListing> playerListings = new LinkedHashMap<>();
    private final Map<UUID, AdminShopEntry> adminItems = new LinkedHashMap<>();
    private final Map<UUID, PlayerBuyOrder> playerBuyOrders = new LinkedHashMap<>();
    private final Map<UUID, AdminBuyOrder> adminBuyOrders = new LinkedHashMap<>();
    /**
     * Both settings start at 0 for a new world and are stored as given, with no range check.
     */
    private long listingFee = 0;
    private int taxRatePercent = 0;

    private ShopData() {}

    public static ShopData create() {
        return new ShopData();
    }

    /**
     * Rebuilds every map from the tag; the registry lookup is passed through so item stacks with
     * components can be decoded.
     */
    public static ShopData load(CompoundTag tag, HolderLookup.Provider lookupProvider) {
        ShopData data = new ShopData();
        // Missing setting keys read as 0, so data saved without them loads with no fee and no tax.
        data.listingFee = tag.getLong("ListingFee");
        data.taxRatePercent = tag.getInt("TaxRatePercent");

        // A missing list, or one holding another element type, loads as empty.
        ListTag playerList = tag.getList("PlayerListings", Tag.TAG_COMPOUND);
        for (int i = 0; i < playerList.size(); i++) {
            CompoundTag entry = playerList.getCompound(i);
            PlayerListing listing = PlayerListing.fromNbt(entry, lookupProvider);
            // Keyed by the id read back from the tag; if two entries carry the same id, the later
            // one wins.
            data.playerListings.put(listing.listingId(), listing);
        }

        ListTag adminList = tag.getList("AdminItems", Tag.TAG_COMPOUND);
        for (int i = 0; i < adminList.size(); i++) {
            CompoundTag entry = adminList.getCompound(i);
            AdminShopEntry item = AdminShopEntry.fromNbt(entry, lookupProvider);
            data.adminItems.put(item.entryId(), item);
        }

        ListTag buyOrderList = tag.getList("PlayerBuyOrders", Tag.TAG_COMPOUND);
        for (int i = 0; i < buyOrderList.size(); i++) {
            CompoundTag entry = buyOrderList.getCompound(i);
            PlayerBuyOrder order = PlayerBuyOrder.fromNbt(entry, lookupProvider);
            data.playerBuyOrders.put(order.orderId(), order);
        }

        ListTag adminBuyList = tag.getList("AdminBuyOrders", Tag.TAG_COMPOUND);
        for (int i = 0; i < adminBuyList.size(); i++) {
            CompoundTag entry = adminBuyList.getCompound(i);
            AdminBuyOrder order = AdminBuyOrder.fromNbt(entry, lookupProvider);
            data.adminBuyOrders.put(order.entryId(), order);
        }

        return data;
    }

    /**
     * Each list is rebuilt from scratch on every save, so removed records simply drop out of the
     * file.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("ListingFee", listingFee);
        tag.putInt("TaxRatePercent", taxRatePercent);

        ListTag playerList = new ListTag();
        for (PlayerListing listing : playerListings.values()) {
            playerList.add(listing.toNbt(registries));
        }
        tag.put("PlayerListings", playerList);

        ListTag adminList = new ListTag();
        for (AdminShopEntry entry : adminItems.values()) {
            adminList.add(entry.toNbt(registries));
        }
        tag.put("AdminItems", adminList);

        ListTag buyOrderList = new ListTag();
        for (PlayerBuyOrder order : playerBuyOrders.values()) {
            buyOrderList.add(order.toNbt(registries));
        }
        tag.put("PlayerBuyOrders", buyOrderList);

        ListTag adminBuyList = new ListTag();
        for (AdminBuyOrder order : adminBuyOrders.values()) {
            adminBuyList.add(order.toNbt(registries));
        }
        tag.put("AdminBuyOrders", adminBuyList);

        return tag;
    }

    private static final SavedData.Factory<ShopData> FACTORY = new SavedData.Factory<>(ShopData::create, ShopData::load);

    /**
     * computeIfAbsent returns the already loaded instance when there is one, so all callers share
     * and mutate the same object.
     */
    public static ShopData get(MinecraftServer server) {
        DimensionDataStorage storage = server.overworld().getDataStorage();
        // The name is the storage key; changing it would start a fresh empty shop and leave the
        // old data unread.
        return storage.computeIfAbsent(FACTORY, "server_shop_data");
    }

    // === Settings ===

    public long getListingFee() {
        return listingFee;
    }

    public void setListingFee(long fee) {
        this.listingFee = fee;
        setDirty();
    }

    public int getTaxRatePercent() {
        return taxRatePercent;
    }

    /**
     * The rate is kept as a whole percent; nothing here applies it or bounds it to 0 through 100.
     */
    public void setTaxRatePercent(int rate) {
        this.taxRatePercent = rate;
        setDirty();
    }

    // === Player Listings ===

    public Collection<PlayerListing> getAllPlayerListings() {
        // Returns a snapshot, so callers can remove listings while iterating it without a
        // ConcurrentModificationException.
        return new ArrayList<>(playerListings.values());
    }

    public List<PlayerListing> getPlayerListings(UUID playerId) {
        List<PlayerListing> result = new ArrayList<>();
        for (PlayerListing listing : playerListings.values()) {
            if (listing.sellerUUID().equals(playerId)) {
                result.add(listing);
            }
        }
        return result;
    }

    /**
     * Counts with the same seller filter as getPlayerListings, so it always equals that list's
     * size.
     */
    public long getActiveListingCount(UUID playerId) {
        long count = 0;
        for (PlayerListing listing : playerListings.values()) {
            if (listing.sellerUUID().equals(playerId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Always returns true; an existing listing with the same id is silently replaced.
     */
    public boolean addPlayerListing(PlayerListing listing) {
        playerListings.put(listing.listingId(), listing);
        setDirty();
        return true;
    }

    public boolean removePlayerListing(UUID listingId, UUID requesterId) {
        PlayerListing listing = playerListings.get(listingId);
        if (listing == null) return false;
        // Only the seller's own UUID may remove a listing; a wrong requester or unknown id returns
        // false without marking the data dirty.
        if (!listing.sellerUUID().equals(requesterId)) return false;
        playerListings.remove(listingId);
        setDirty();
        return true;
    }

    public PlayerListing getPlayerListing(UUID listingId) {
        return playerListings.get(listingId);
    }

    /**
     * Same put as addPlayerListing: an unknown id inserts a new listing rather than failing.
     */
    public void updatePlayerListing(PlayerListing listing) {
        playerListings.put(listing.listingId(), listing);
        setDirty();
    }

    // === Admin Items ===

    public Collection<AdminShopEntry> getAllAdminItems() {
        return new ArrayList<>(adminItems.values());
    }

    public void addAdminItem(AdminShopEntry entry) {
        adminItems.put(entry.entryId(), entry);
        setDirty();
    }

    public boolean removeAdminItem(UUID entryId) {
        // Unlike player listings there is no owner check, and setDirty runs only when something
        // was actually removed.
        AdminShopEntry removed = adminItems.remove(entryId);
        if (removed != null) {
            setDirty();
        }
        return removed != null;
    }

    public AdminShopEntry getAdminItem(UUID entryId) {
        return adminItems.get(entryId);
    }

    public void updateAdminItem(AdminShopEntry entry) {
        adminItems.put(entry.entryId(), entry);
        setDirty();
    }

    // === Player Buy Orders ===

    public Collection<PlayerBuyOrder> getAllPlayerBuyOrders() {
        return new ArrayList<>(playerBuyOrders.values());
    }

    /**
     * Filters by buyer UUID in insertion order; an unknown player yields an empty list, never
     * null.
     */
    public List<PlayerBuyOrder> getPlayerBuyOrders(UUID playerId) {
        List<PlayerBuyOrder> result = new ArrayList<>();
        for (PlayerBuyOrder order : playerBuyOrders.values()) {
            if (order.buyerUUID().equals(playerId)) {
                result.add(order);
            }
        }
        return result;
    }

    /**
     * Same buyer filter as getPlayerBuyOrders, so the count equals that list's size.
     */
    public long getActiveBuyOrderCount(UUID playerId) {
        long count = 0;
        for (PlayerBuyOrder order : playerBuyOrders.values()) {
            if (order.buyerUUID().equals(playerId)) {
                count++;
            }
        }
        return count;
    }

    public void addPlayerBuyOrder(PlayerBuyOrder order) {
        playerBuyOrders.put(order.orderId(), order);
        setDirty();
    }

    public boolean removePlayerBuyOrder(UUID orderId, UUID requesterId) {
        PlayerBuyOrder order = playerBuyOrders.get(orderId);
        if (order == null) return false;
        // Same ownership rule as removePlayerListing, matched against the buyer instead of the
        // seller.
        if (!order.buyerUUID().equals(requesterId)) return false;
        playerBuyOrders.remove(orderId);
        setDirty();
        return true;
    }

    public PlayerBuyOrder getPlayerBuyOrder(UUID orderId) {
        return playerBuyOrders.get(orderId);
    }

    /**
     * An upsert like the other update methods; changing an order means storing a new record under
     * the same orderId.
     */
    public void updatePlayerBuyOrder(PlayerBuyOrder order) {
        playerBuyOrders.put(order.orderId(), order);
        setDirty();
    }

    // === Admin Buy Orders ===

    public Collection<AdminBuyOrder> getAllAdminBuyOrders() {
        return new ArrayList<>(adminBuyOrders.values());
    }

    public void addAdminBuyOrder(AdminBuyOrder entry) {
        adminBuyOrders.put(entry.entryId(), entry);
        setDirty();
    }

    /**
     * No owner check and no dirty mark when the id is unknown, matching removeAdminItem.
     */
    public boolean removeAdminBuyOrder(UUID entryId) {
        AdminBuyOrder removed = adminBuyOrders.remove(entryId);
        if (removed != null) {
            setDirty();
        }
        return removed != null;
    }

    /**
     * Returns null for an unknown id, as do the other single-record getters.
     */
    public AdminBuyOrder getAdminBuyOrder(UUID entryId) {
        return adminBuyOrders.get(entryId);
    }

    public void updateAdminBuyOrder(AdminBuyOrder entry) {
        adminBuyOrders.put(entry.entryId(), entry);
        setDirty();
    }

    // === Records ===

    public record PlayerListing(UUID listingId, UUID sellerUUID, String sellerName, ItemStack item, long price, int quantity, long createdTime) {
        /**
         * Each record's toNbt and fromNbt must use the same key names; renaming one side makes
         * that field unreadable from existing saves.
         */
        public CompoundTag toNbt(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("ListingId", listingId);
            tag.putUUID("SellerUUID", sellerUUID);
            tag.putString("SellerName", sellerName);
            // saveOptional also accepts an empty stack, which save would reject.
            tag.put("Item", item.saveOptional(registries));
            tag.putLong("Price", price);
            tag.putInt("Quantity", quantity);
            tag.putLong("CreatedTime", createdTime);
            return tag;
        }

        public static PlayerListing fromNbt(CompoundTag tag, HolderLookup.Provider registries) {
            UUID listingId = tag.getUUID("ListingId");
            UUID sellerUUID = tag.getUUID("SellerUUID");
            String sellerName = tag.getString("SellerName");
            // A stack that fails to parse loads as ItemStack.EMPTY rather than aborting the whole
            // load, so callers may meet empty items.
            ItemStack item = ItemStack.parse(registries, tag.getCompound("Item")).orElse(ItemStack.EMPTY);
            long price = tag.getLong("Price");
            int quantity = tag.getInt("Quantity");
            long createdTime = tag.getLong("CreatedTime");
            return new PlayerListing(listingId, sellerUUID, sellerName, item, price, quantity, createdTime);
        }
    }

    /**
     * Admin entry carrying both a buyPrice and a sellPrice for one item, with no seller or
     * quantity fields, saved under EntryId.
     */
    public record AdminShopEntry(UUID entryId, ItemStack item, long buyPrice, long sellPrice) {
        public CompoundTag toNbt(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("EntryId", entryId);
            tag.put("Item", item.saveOptional(registries));
            tag.putLong("BuyPrice", buyPrice);
            tag.putLong("SellPrice", sellPrice);
            return tag;
        }

        public static AdminShopEntry fromNbt(CompoundTag tag, HolderLookup.Provider registries) {
            UUID entryId = tag.getUUID("EntryId");
            ItemStack item = ItemStack.parse(registries, tag.getCompound("Item")).orElse(ItemStack.EMPTY);
            long buyPrice = tag.getLong("BuyPrice");
            long sellPrice = tag.getLong("SellPrice");
            return new AdminShopEntry(entryId, item, buyPrice, sellPrice);
        }
    }

    /**
     * Mirrors PlayerListing field for field, but its tag keys are OrderId, BuyerUUID and
     * BuyerName, so the two formats can't be read interchangeably.
     */
    public record PlayerBuyOrder(UUID orderId, UUID buyerUUID, String buyerName, ItemStack item, long price, int quantity, long createdTime) {
        public CompoundTag toNbt(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("OrderId", orderId);
            tag.putUUID("BuyerUUID", buyerUUID);
            tag.putString("BuyerName", buyerName);
            tag.put("Item", item.saveOptional(registries));
            tag.putLong("Price", price);
            tag.putInt("Quantity", quantity);
            tag.putLong("CreatedTime", createdTime);
            return tag;
        }

        public static PlayerBuyOrder fromNbt(CompoundTag tag, HolderLookup.Provider registries) {
            UUID orderId = tag.getUUID("OrderId");
            UUID buyerUUID = tag.getUUID("BuyerUUID");
            String buyerName = tag.getString("BuyerName");
            ItemStack item = ItemStack.parse(registries, tag.getCompound("Item")).orElse(ItemStack.EMPTY);
            long price = tag.getLong("Price");
            int quantity = tag.getInt("Quantity");
            long createdTime = tag.getLong("CreatedTime");
            return new PlayerBuyOrder(orderId, buyerUUID, buyerName, item, price, quantity, createdTime);
        }
    }

    /**
     * Like AdminShopEntry without a sellPrice; it shares the EntryId key name but lives in its own
     * map and list.
     */
    public record AdminBuyOrder(UUID entryId, ItemStack item, long buyPrice) {
        public CompoundTag toNbt(HolderLookup.Provider registries) {
            CompoundTag tag = new CompoundTag();
            tag.putUUID("EntryId", entryId);
            tag.put("Item", item.saveOptional(registries));
            tag.putLong("BuyPrice", buyPrice);
            return tag;
        }

        public static AdminBuyOrder fromNbt(CompoundTag tag, HolderLookup.Provider registries) {
            UUID entryId = tag.getUUID("EntryId");
            ItemStack item = ItemStack.parse(registries, tag.getCompound("Item")).orElse(ItemStack.EMPTY);
            long buyPrice = tag.getLong("BuyPrice");
            return new AdminBuyOrder(entryId, item, buyPrice);
        }
    }
}
