// Stand-in for the Paper server API, not the real one.
package org.bukkit.util

import org.joml.AxisAngle4f
import org.joml.Vector3f

class Vector(var x: Double, var y: Double, var z: Double) {
    fun multiply(m: Int) = apply { x *= m; y *= m; z *= m }
}

class Transformation(val translation: Vector3f, val leftRotation: AxisAngle4f, val scale: Vector3f, val rightRotation: AxisAngle4f)
