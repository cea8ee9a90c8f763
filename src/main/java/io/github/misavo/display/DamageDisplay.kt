package io.github.misavo.display

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextDecoration
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.entity.Display
import org.bukkit.entity.TextDisplay
import org.bukkit.plugin.Plugin
import org.bukkit.util.Transformation
import org.joml.AxisAngle4f
import org.joml.Vector3f

/**
 * Shows floating damage numbers when entities take damage.
 * Adds visual feedback to combat testing.
 */
class DamageDisplay(private val plugin: Plugin) {
    
    /**
     * Returns without spawning anything when the location has no world.
     */
    fun show(location: Location, damage: Double) {
        val world = location.world ?: return
        
        // Color based on damage amount
        val color = when {
            // Thresholds are checked from highest to lowest and the first match wins, so 5.0 gives
            // RED and 9.9 also gives RED.
            damage >= 10.0 -> NamedTextColor.DARK_RED
            damage >= 5.0 -> NamedTextColor.RED
            damage >= 2.0 -> NamedTextColor.GOLD
            else -> NamedTextColor.YELLOW
        }
        
        // Format damage with 1 decimal place
        val damageText = "%.1f".format(damage)
        
        val text = Component.text(damageText)
            .color(color)
            .decorate(TextDecoration.BOLD)
        
        // Spawn two blocks above the hit location
        val displayLocation = location.clone().add(0.0, 2.0, 0.0)
        
        world.spawn(displayLocation, TextDisplay::class.java) { display ->
            display.text(text)
            display.billboard = Display.Billboard.CENTER
            display.isSeeThrough = false
            // Not saved with the chunk, so a number whose animation stops early is not kept
            display.isPersistent = false
            
            // Scale based on damage (min 2x for visibility, max 5x for big hits)
            val scale = 2.0f + (damage.toFloat() * 0.1f).coerceIn(0f, 3f)
            // Extra scale is damage × 0.1, clamped to 0..3. For example, 7 damage gives 2.7 and 30
            // or more gives 5. Negative damage stays at 2.
            display.transformation = Transformation(
                Vector3f(0f, 0f, 0f),
                AxisAngle4f(0f, 0f, 0f, 1f),
                Vector3f(scale, scale, scale),
                AxisAngle4f(0f, 0f, 0f, 1f)
            )
            
            // Add background color for better visibility
            display.backgroundColor = Color.fromARGB(100, 0, 0, 0)
            
            // Animate floating upward and shrinking
            scheduleAnimation(display, displayLocation, scale)
        }
    }
    
    /**
     * Runs every tick for 40 ticks. The text rises 0.05 blocks per tick, so it ends 2 blocks above
     * where it spawned.
     */
    private fun scheduleAnimation(display: TextDisplay, startLocation: Location, startScale: Float) {
        var ticks = 0
        val maxTicks = 40 // 2 seconds
        var taskId = 0
        
        // The task first runs one tick after scheduling, so taskId already holds the returned id
        // when the lambda reads it.
        taskId = plugin.server.scheduler.scheduleSyncRepeatingTask(plugin, {
            ticks++
            
            // Float upward slowly
            val newY = startLocation.y + (ticks * 0.05)
            val location = startLocation.clone().apply { y = newY }
            display.teleport(location)
            
            // Shrink over its lifetime
            val scale = startScale * (1.0f - (ticks.toFloat() / maxTicks))
            // Scale goes from 39/40 of the spawn scale at tick 1 to half of it at tick 20. At tick 40
            // it reaches 0 and is skipped, so the last applied scale is 1/40 of the spawn scale.
            if (scale > 0) {
                display.transformation = Transformation(
                    Vector3f(0f, 0f, 0f),
                    AxisAngle4f(0f, 0f, 0f, 1f),
                    Vector3f(scale, scale, scale),
                    AxisAngle4f(0f, 0f, 0f, 1f)
                )
            }
            
            // Remove after lifetime
            if (ticks >= maxTicks) {
                // Both steps run together at tick 40, so the entity is removed before the
                // repeating task stops.
                display.remove()
                plugin.server.scheduler.cancelTask(taskId)
            }
        }, 1L, 1L)
    }
}
