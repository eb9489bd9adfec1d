/*
 * Immutable record pairing a listing id with its item stack, price, quantity and seller name.
 */
package cn.lanvovik.server_shop_mod_1785156161.shop;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public record ShopDisplayItem(
    UUID listingId,
    ItemStack itemStack,
    long price,
    int quantity,
    String sellerName
) {}
