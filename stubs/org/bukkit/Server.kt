// Stand-in for the Paper server API, not the real one: a plain server that lets StrawMan build and run here.
package org.bukkit

import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.util.Vector
import org.yaml.snakeyaml.Yaml
import java.lang.reflect.Method
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

class Server {
    val worlds = listOf(World("world"))
    val scheduler = BukkitScheduler()
    val pluginManager = PluginManager()
    val commands = mutableMapOf<String, PluginCommand>()
    private val plugins = mutableListOf<JavaPlugin>()

    /** Loads the plug-in that plugin.yml on the class path names, as a server does, and enables it. */
    fun loadPlugin(): JavaPlugin {
        val yml: Map<String, Any?> = Yaml().load(javaClass.classLoader.getResourceAsStream("plugin.yml"))
        val plugin = Class.forName(yml["main"] as String).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.server = this
        (yml["commands"] as Map<*, *>?)?.keys?.forEach { commands[it as String] = PluginCommand(it, plugin) }
        plugins += plugin
        plugin.onEnable()
        return plugin
    }

    fun disablePlugins() = plugins.forEach { it.onDisable() }

    /** Runs a command line (without its slash) from the sender; false when no such command is known. */
    fun dispatchCommand(sender: CommandSender, commandLine: String): Boolean {
        val words = commandLine.split(" ")
        val command = commands[words[0]] ?: return false
        return command.execute(sender, words[0], words.drop(1).toTypedArray())
    }

    /** The completions for the last word of a command line (without its slash). */
    fun tabComplete(sender: CommandSender, commandLine: String): List<String> {
        val words = commandLine.split(" ")
        val command = commands[words[0]] ?: return emptyList()
        return command.tabCompleter?.onTabComplete(sender, command, words[0], words.drop(1).toTypedArray()) ?: emptyList()
    }

    /** Deals damage as a server does: the plug-ins see the event first; unless cancelled, it comes off the health, and at 0 the entity dies. */
    fun damage(entity: Entity, cause: EntityDamageEvent.DamageCause, damage: Double, damager: Entity? = null): EntityDamageEvent {
        val event = if (damager == null) EntityDamageEvent(entity, cause, damage)
        else EntityDamageByEntityEvent(damager, entity, cause, damage)
        pluginManager.callEvent(event)
        if (!event.isCancelled && entity is LivingEntity) {
            entity.health = (entity.health - event.finalDamage).coerceAtLeast(0.0)
            if (entity.health == 0.0) entity.remove()
        }
        return event
    }
}

class BukkitScheduler {
    private class Task(val task: Runnable, var due: Long, val period: Long)

    private val tasks = linkedMapOf<Int, Task>()
    private var lastId = 0
    private var currentTick = 0L

    fun scheduleSyncRepeatingTask(plugin: Plugin, task: Runnable, delay: Long, period: Long): Int {
        tasks[++lastId] = Task(task, currentTick + maxOf(delay, 1), period)
        return lastId
    }

    fun cancelTask(taskId: Int) {
        tasks.remove(taskId)
    }

    /** One server tick: runs each task that is due. */
    fun tick() {
        currentTick++
        tasks.toList().forEach { (id, it) ->
            if (id in tasks && it.due <= currentTick) {
                it.due += it.period
                it.task.run()
            }
        }
    }
}

class PluginManager {
    private val handlers = mutableListOf<Pair<Listener, Method>>()

    fun registerEvents(listener: Listener, plugin: Plugin) {
        listener.javaClass.methods
            .filter { it.isAnnotationPresent(EventHandler::class.java) && it.parameterCount == 1 }
            .forEach { handlers += listener to it }
    }

    fun callEvent(event: Event) {
        handlers.filter { it.second.parameterTypes[0].isInstance(event) }.forEach { (listener, method) -> method.invoke(listener, event) }
    }
}

/** One flat world: every block below y 64 is solid. */
class World(val name: String) {
    private val all = mutableListOf<Entity>()

    /** A copy, so entities can be removed while it is walked. */
    val entities: List<Entity> get() = all.toList()

    fun isSolid(x: Int, y: Int, z: Int) = y < 64

    /** Creates the entity, runs the callback, then adds the entity to the world. */
    fun <T : Entity> spawn(location: Location, clazz: Class<T>, function: (T) -> Unit): T {
        val entity = clazz.getConstructor(Location::class.java).newInstance(location.clone())
        function(entity)
        all += entity
        return entity
    }

    fun remove(entity: Entity) {
        all -= entity
    }

    /** The entities in a box of these half-extents around the location. */
    fun getNearbyEntities(location: Location, x: Double, y: Double, z: Double): Collection<Entity> = all.filter {
        val at = it.location
        abs(at.x - location.x) <= x && abs(at.y - location.y) <= y && abs(at.z - location.z) <= z
    }
}

class Block(val world: World, val x: Int, val y: Int, val z: Int) {
    val location get() = Location(world, x.toDouble(), y.toDouble(), z.toDouble())
}

data class Location(
    var world: World?, var x: Double, var y: Double, var z: Double, var yaw: Float = 0f, var pitch: Float = 0f
) {
    fun clone() = copy()

    fun add(x: Double, y: Double, z: Double) = apply { this.x += x; this.y += y; this.z += z }

    fun add(vector: Vector) = add(vector.x, vector.y, vector.z)

    fun distanceSquared(other: Location) = (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z)

    /** The unit vector of the yaw and pitch: yaw 0 faces +z, pitch 90 looks straight down. */
    val direction: Vector
        get() {
            val yaw = Math.toRadians(yaw.toDouble())
            val pitch = Math.toRadians(pitch.toDouble())
            return Vector(-sin(yaw) * cos(pitch), -sin(pitch), cos(yaw) * cos(pitch))
        }
}

enum class Material { HAY_BLOCK, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS }

data class Color(val alpha: Int, val red: Int, val green: Int, val blue: Int) {
    companion object {
        fun fromARGB(alpha: Int, red: Int, green: Int, blue: Int) = Color(alpha, red, green, blue)
    }
}

data class NamespacedKey(val namespace: String, val key: String) {
    constructor(plugin: Plugin, key: String) : this(plugin.javaClass.simpleName.lowercase(), key)
}
