// Stand-in for the Paper server API, not the real one.
package org.bukkit.attribute

enum class Attribute { GENERIC_MAX_HEALTH }

/** Its value is the base value held in 1..1024, the game's range for max health. */
class AttributeInstance(var baseValue: Double) {
    val value get() = baseValue.coerceIn(1.0, 1024.0)
}
