/*
 * Carries one whole CompoundTag from server to client on the sync_shop channel; whatever structure
 * the shop state needs lives inside that tag, not in this record.
 */
package cn.lanvovik.server_shop_mod_1785156161.network.payload;

import io.netty.buffer.ByteBuf;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundSyncShopPayload(CompoundTag data) implements CustomPacketPayload {

    public static final Type<ClientboundSyncShopPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("server_shop_mod_1785156161", "sync_shop"));

    /**
     * The codec writes and reads that single tag and nothing else.
     */
    public static final StreamCodec<ByteBuf, ClientboundSyncShopPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, ClientboundSyncShopPayload::data,
            ClientboundSyncShopPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
