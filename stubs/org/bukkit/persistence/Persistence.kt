// Stand-in for the Paper server API, not the real one: data kept on an entity under namespaced keys.
package org.bukkit.persistence

import org.bukkit.NamespacedKey

class PersistentDataType<P, C>(val complexType: Class<C>) {
    companion object {
        val BYTE = PersistentDataType<Byte, Byte>(Byte::class.javaObjectType)
    }
}

class PersistentDataContainer {
    private val values = mutableMapOf<NamespacedKey, Any>()

    fun <P, C : Any> set(key: NamespacedKey, type: PersistentDataType<P, C>, value: C) {
        values[key] = value
    }

    /** True when a value of that type is kept under the key. */
    fun <P, C> has(key: NamespacedKey, type: PersistentDataType<P, C>) = type.complexType.isInstance(values[key])
}
