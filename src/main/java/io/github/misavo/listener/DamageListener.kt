package io.github.misavo.listener

import io.github.misavo.display.DamageDisplay
import io.github.misavo.manager.DummyManager

import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent

/**
 * Protects melee-proof dummies and shows the damage that a dummy takes.
 */
class DamageListener(
    private val dummyManager: DummyManager,
    private val damageDisplay: DamageDisplay
) : Listener {

    /**
     * A damage by an entity arrives here too, as an EntityDamageByEntityEvent.
     */
    @EventHandler
    fun onDamage(event: EntityDamageEvent) {
        val dummy = event.entity
        if (!dummyManager.isDummy(dummy)) return

        // Cancelled damage shows no number
        if (event is EntityDamageByEntityEvent && dummyManager.shouldCancelDamage(event)) {
            event.isCancelled = true
            return
        }

        damageDisplay.show(dummy.location, event.finalDamage)
    }
}
