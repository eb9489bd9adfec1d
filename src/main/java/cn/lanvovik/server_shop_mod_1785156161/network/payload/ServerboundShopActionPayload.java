/*
 * A single client-to-server packet carries every shop action: actionType picks the operation from
 * the constants below, page carries a page number, the two longs carry the halves of a listing or
 * order UUID, and amount carries the numeric argument.
 */
package cn.lanvovik.server_shop_mod_1785156161.network.payload;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundShopActionPayload(
        int actionType,
        int page,
        long listingIdMost,
        long listingIdLeast,
        int amount
) implements CustomPacketPayload {

    /**
     * Action codes 0 to 18 share one int field; the record does not validate the value, and fields
     * an action does not use are still written.
     */
    public static final int ACTION_BUY_PLAYER = 0;
    public static final int ACTION_BUY_ADMIN = 1;
    public static final int ACTION_CREATE_LISTING = 2;
    public static final int ACTION_REMOVE_LISTING = 3;
    public static final int ACTION_EDIT_LISTING_PRICE = 4;
    public static final int ACTION_EDIT_LISTING_QTY = 5;
    public static final int ACTION_ADMIN_ADD = 6;
    public static final int ACTION_ADMIN_REMOVE = 7;
    public static final int ACTION_ADMIN_EDIT_PRICE = 8;
    public static final int ACTION_CHANGE_PAGE = 9;
    public static final int ACTION_FULFILL_BUY_ORDER = 10;
    public static final int ACTION_CREATE_BUY_ORDER = 11;
    public static final int ACTION_REMOVE_BUY_ORDER = 12;
    public static final int ACTION_EDIT_BUY_ORDER_PRICE = 13;
    public static final int ACTION_EDIT_BUY_ORDER_QTY = 14;
    public static final int ACTION_ADMIN_BUY_ADD = 15;
    public static final int ACTION_ADMIN_BUY_REMOVE = 16;
    public static final int ACTION_ADMIN_BUY_EDIT_PRICE = 17;
    public static final int ACTION_FULFILL_ADMIN_BUY = 18;

    public static final Type<ServerboundShopActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("server_shop_mod_1785156161", "shop_action"));

    /**
     * Fields go on the wire in declaration order: two VarInts, two VarLongs, then one VarInt; a
     * UUID half with high bits set, including any negative one, takes up to ten bytes.
     */
    public static final StreamCodec<ByteBuf, ServerboundShopActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ServerboundShopActionPayload::actionType,
            ByteBufCodecs.VAR_INT, ServerboundShopActionPayload::page,
            ByteBufCodecs.VAR_LONG, ServerboundShopActionPayload::listingIdMost,
            ByteBufCodecs.VAR_LONG, ServerboundShopActionPayload::listingIdLeast,
            ByteBufCodecs.VAR_INT, ServerboundShopActionPayload::amount,
            ServerboundShopActionPayload::new);

    /**
     * Rebuilds the UUID from its most- and least-significant halves, so senders must split it with
     * getMostSignificantBits and getLeastSignificantBits.
     */
    public UUID getListingId() {
        return new UUID(listingIdMost, listingIdLeast);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
