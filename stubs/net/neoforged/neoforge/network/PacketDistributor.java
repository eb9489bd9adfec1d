// Stand-in for NeoForge's PacketDistributor: encodes each payload with its registered codec and hands the decoded copy to the other side's handler, in this process.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        deliver(PayloadRegistrar.TO_SERVER, payload, Minecraft.getInstance().player);
    }

    /** Only the player at the one client has a connection to receive it. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (player == Minecraft.getInstance().player) {
            deliver(PayloadRegistrar.TO_CLIENT, payload, player);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(
            Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Route<?>> routes, T payload, Player player) {
        PayloadRegistrar.Route<T> route = (PayloadRegistrar.Route<T>) routes.get(payload.type());
        if (route == null) {
            throw new IllegalStateException("No handler registered for payload " + payload.type().id());
        }
        ByteBuf buffer = Unpooled.buffer();
        route.codec().encode(buffer, payload);
        route.handler().handle(route.codec().decode(buffer), () -> player);
    }
}
