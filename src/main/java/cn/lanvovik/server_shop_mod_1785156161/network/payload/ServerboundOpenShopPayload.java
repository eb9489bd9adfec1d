/*
 * Client-to-server request naming which shop view to open and which page; the codec sends mode
 * then page as two VarInts, and the receiver reads them back in that order.
 */
package cn.lanvovik.server_shop_mod_1785156161.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundOpenShopPayload(int mode, int page) implements CustomPacketPayload {

    /**
     * Mode values 0 to 5 select the view; the record itself does not check that an incoming mode
     * falls within this range.
     */
    public static final int MODE_BROWSE = 0;
    public static final int MODE_MY_LISTINGS = 1;
    public static final int MODE_ADMIN_SHOP = 2;
    public static final int MODE_BUY_BROWSE = 3;
    public static final int MODE_MY_BUY_ORDERS = 4;
    public static final int MODE_ADMIN_BUY = 5;

    public static final Type<ServerboundOpenShopPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("server_shop_mod_1785156161", "open_shop"));

    /**
     * Under VarInt, values below 128, such as typical mode and page numbers, take one byte each.
     */
    public static final StreamCodec<ByteBuf, ServerboundOpenShopPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ServerboundOpenShopPayload::mode,
            ByteBufCodecs.VAR_INT, ServerboundOpenShopPayload::page,
            ServerboundOpenShopPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
