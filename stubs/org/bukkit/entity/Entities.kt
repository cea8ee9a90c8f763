// Stand-in for the Paper server API, not the real one: the entities StrawMan and the stand-in server use.
package org.bukkit.entity

import net.kyori.adventure.text.Component
import org.bukkit.Block
import org.bukkit.Color
import org.bukkit.Location
import org.bukkit.World
import org.bukkit.attribute.Attribute
import org.bukkit.attribute.AttributeInstance
import org.bukkit.command.CommandSender
import org.bukkit.inventory.EntityEquipment
import org.bukkit.persistence.PersistentDataContainer
import org.bukkit.util.Transformation
import kotlin.math.floor

open class Entity(location: Location) {
    private var at = location
    private var name: Component? = null
    val location: Location get() = at.clone()
    val world: World get() = at.world!!
    val persistentDataContainer = PersistentDataContainer()
    var isCustomNameVisible = false
    /** Whether a server would save it with its chunk: the stand-in saves nothing. */
    var isPersistent = true

    fun customName() = name

    fun customName(name: Component?) {
        this.name = name
    }

    fun teleport(location: Location): Boolean {
        at = location.clone()
        return true
    }

    fun remove() = world.remove(this)

    /** Nothing falls here: the stand-in has no physics. */
    fun setGravity(gravity: Boolean) {}
}

open class LivingEntity(location: Location) : Entity(location) {
    private val maxHealth = AttributeInstance(20.0)
    var isCollidable = true

    /** A health outside 0..max is refused, as a real server does. */
    var health = 20.0
        set(value) {
            require(value in 0.0..maxHealth.value) { "Health must be between 0 and ${maxHealth.value}, but was $value" }
            field = value
        }

    fun getAttribute(attribute: Attribute): AttributeInstance? = maxHealth.takeIf { attribute == Attribute.GENERIC_MAX_HEALTH }
}

class ArmorStand(location: Location) : LivingEntity(location) {
    var isVisible = true
    val equipment = EntityEquipment()

    /** Looks alone: nothing here draws them. */
    fun setBasePlate(basePlate: Boolean) {}

    fun setArms(arms: Boolean) {}
}

/** Its permissions follow operator status. */
class Player(location: Location) : LivingEntity(location), CommandSender {
    override val messages = mutableListOf<String>()
    var isOp = false

    override fun hasPermission(name: String) = isOp

    /** The first solid block on the line of sight from the eyes within maxDistance blocks, or null. */
    fun getTargetBlockExact(maxDistance: Int): Block? {
        val eye = location.add(0.0, 1.62, 0.0)
        val direction = eye.direction
        for (step in 0..maxDistance * 100) {
            val d = step / 100.0
            val x = floor(eye.x + direction.x * d).toInt()
            val y = floor(eye.y + direction.y * d).toInt()
            val z = floor(eye.z + direction.z * d).toInt()
            if (world.isSolid(x, y, z)) return Block(world, x, y, z)
        }
        return null
    }
}

open class Display(location: Location) : Entity(location) {
    enum class Billboard { FIXED, CENTER }

    var billboard = Billboard.FIXED
    lateinit var transformation: Transformation
}

class TextDisplay(location: Location) : Display(location) {
    private var content: Component = Component.empty()
    var isSeeThrough = false
    var backgroundColor: Color? = null

    fun text() = content

    fun text(text: Component) {
        content = text
    }
}
