// Stand-in for the Paper server API, not the real one.
package org.bukkit.attribute

enum class Attribute { GENERIC_MAX_HEALTH }

class AttributeInstance(var baseValue: Double)
