// Stand-in for the Paper server API, not the real one.
package org.bukkit.event.entity

import org.bukkit.entity.Entity
import org.bukkit.event.Event

open class EntityDamageEvent(val entity: Entity, val cause: DamageCause, val damage: Double) : Event() {
    enum class DamageCause { ENTITY_ATTACK, FIRE, FIRE_TICK, LAVA }

    var isCancelled = false

    /** No armour or effects here, so all the damage is dealt. */
    val finalDamage get() = damage
}

class EntityDamageByEntityEvent(val damager: Entity, entity: Entity, cause: DamageCause, damage: Double) :
    EntityDamageEvent(entity, cause, damage)
