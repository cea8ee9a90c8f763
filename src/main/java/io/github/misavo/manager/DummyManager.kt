package io.github.misavo.manager

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextDecoration
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.attribute.Attribute
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Entity
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType
import org.bukkit.plugin.Plugin

/**
 * Manages target dummy spawning and configuration.
 * Uses armor stands with custom PDC flags for identification.
 */
class DummyManager(private val plugin: Plugin) {
    
    /**
     * Identification checks only that a BYTE value exists under these keys. The stored value is
     * ignored.
     */
    private val dummyKey = NamespacedKey(plugin, "target_dummy")
    private val invulnerableToMeleeKey = NamespacedKey(plugin, "invulnerable_melee")
    
    enum class DummyType {
        MELEE_PROOF,  // Only takes fire and lava damage
        SET_HP        // Has configurable HP pool
    }
    
    /**
     * Spawns a new target dummy at the specified location.
     * 
     * @param location Where to spawn the dummy
     * @param type The type of dummy to spawn
     * @param maxHealth Max health for SET_HP dummies (ignored for MELEE_PROOF)
     * @return The spawned armor stand entity
     */
    fun spawnDummy(location: Location, type: DummyType, maxHealth: Double = 100.0): ArmorStand {
        // Unlike the damage display, a missing world here throws an exception instead of returning
        // quietly.
        val world = location.world ?: throw IllegalArgumentException("World cannot be null")
        
        // The callback runs before the armor stand is added to the world, so it never appears
        // without its tags and equipment.
        return world.spawn(location, ArmorStand::class.java) { armorStand ->
            // Basic setup
            armorStand.isVisible = true
            // Without gravity the dummy stays exactly where it was placed.
            armorStand.setGravity(false)
            armorStand.isCollidable = true
            armorStand.customName(
                Component.text("Target Dummy")
                    .color(NamedTextColor.RED)
                    .decorate(TextDecoration.BOLD)
            )
            armorStand.isCustomNameVisible = true
            
            // Make it look more like a dummy
            armorStand.setBasePlate(false)
            armorStand.setArms(true)
            
            // Equip with a hay block head and leather armor
            armorStand.equipment.setHelmet(ItemStack(Material.HAY_BLOCK))
            armorStand.equipment.setChestplate(ItemStack(Material.LEATHER_CHESTPLATE))
            armorStand.equipment.setLeggings(ItemStack(Material.LEATHER_LEGGINGS))
            armorStand.equipment.setBoots(ItemStack(Material.LEATHER_BOOTS))
            
            // Mark as dummy
            armorStand.persistentDataContainer.set(dummyKey, PersistentDataType.BYTE, 1)
            
            // A MELEE_PROOF dummy keeps its default health. Only SET_HP changes the max health
            // attribute.
            when (type) {
                DummyType.MELEE_PROOF -> {
                    // Mark as invulnerable to melee
                    armorStand.persistentDataContainer.set(invulnerableToMeleeKey, PersistentDataType.BYTE, 1)
                }
                DummyType.SET_HP -> {
                    // Set max health
                    armorStand.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.baseValue = maxHealth
                    // Max health is raised before health is set, because Bukkit rejects a health
                    // value outside 0 to the current maximum. The server holds max health in its
                    // range, so health takes that held value.
                    armorStand.health = armorStand.getAttribute(Attribute.GENERIC_MAX_HEALTH)?.value ?: maxHealth
                }
            }
        }
    }
    
    /**
     * Checks if an entity is a target dummy.
     */
    fun isDummy(entity: Entity): Boolean {
        return entity.persistentDataContainer.has(dummyKey, PersistentDataType.BYTE)
    }
    
    /**
     * Checks if a dummy is melee-proof (invulnerable to melee).
     */
    fun isMeleeProof(entity: Entity): Boolean {
        return entity.persistentDataContainer.has(invulnerableToMeleeKey, PersistentDataType.BYTE)
    }
    
    /**
     * Determines if damage should be cancelled based on dummy type.
     * Returns true if damage should be cancelled.
     */
    fun shouldCancelDamage(event: EntityDamageByEntityEvent): Boolean {
        val victim = event.entity
        
        // Check if melee-proof dummy
        if (!victim.persistentDataContainer.has(invulnerableToMeleeKey, PersistentDataType.BYTE)) {
            // Any entity without the melee-proof tag takes damage normally, whether or not it is a
            // dummy.
            return false
        }
        
        // Cancel every cause except fire, fire tick and lava
        return when (event.cause) {
            // Only FIRE, FIRE_TICK and LAVA get through. Every other cause, including projectiles,
            // is cancelled.
            EntityDamageEvent.DamageCause.FIRE,
            EntityDamageEvent.DamageCause.FIRE_TICK,
            EntityDamageEvent.DamageCause.LAVA -> false
            else -> true
        }
    }
    
    /**
     * Removes a specific dummy entity.
     * 
     * @param entity The dummy to remove
     * @return True if successfully removed
     */
    fun removeDummy(entity: Entity): Boolean {
        // An entity that is not a dummy is left alone and reported as not removed.
        if (!isDummy(entity)) return false
        entity.remove()
        return true
    }
    
    /**
     * Removes all dummies in all loaded worlds.
     * 
     * @return Number of dummies removed
     */
    fun removeAllDummies(): Int {
        var count = 0
        // This only scans entities currently loaded in loaded worlds. Dummies in unloaded chunks
        // are neither removed nor counted.
        plugin.server.worlds.forEach { world ->
            world.entities.filterIsInstance<ArmorStand>().forEach { armorStand ->
                if (isDummy(armorStand)) {
                    armorStand.remove()
                    count++
                }
            }
        }
        return count
    }
}
