// Stand-in for the Paper server API, not the real one.
package org.bukkit.inventory

import org.bukkit.Material

class ItemStack(val type: Material)

/** What an entity wears, by slot. */
class EntityEquipment {
    val slots = mutableMapOf<String, ItemStack>()

    fun setHelmet(item: ItemStack) = slots.set("helmet", item)

    fun setChestplate(item: ItemStack) = slots.set("chestplate", item)

    fun setLeggings(item: ItemStack) = slots.set("leggings", item)

    fun setBoots(item: ItemStack) = slots.set("boots", item)
}
