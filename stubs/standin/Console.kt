// Stand-in for the Paper server's console, not the real server: it loads StrawMan from plugin.yml on the
// stand-in server in stubs/, puts the player Tester in the world and takes one typed action a line.
package standin

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.attribute.Attribute
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.entity.Entity
import org.bukkit.entity.LivingEntity
import org.bukkit.entity.Player
import org.bukkit.entity.TextDisplay
import org.bukkit.event.entity.EntityDamageEvent.DamageCause

fun main() {
    System.setProperty("java.util.logging.SimpleFormatter.format", "[%3\$s] %5\$s%n")
    val server = Server()
    val world = server.worlds[0]
    server.loadPlugin()
    val player = world.spawn(Location(world, 0.0, 64.0, 0.0), Player::class.java) {}
    val console = ConsoleCommandSender()
    // Unlike Paper's console, which runs each typed line as a command of the console itself, this
    // loop runs slash-prefixed lines as the player Tester and reads other words as actions such as
    // hit, burn, look and tick.
    for (line in generateSequence(::readLine)) {
        val words = line.trim().split(" ")
        val rest = line.substringAfter(' ', "")
        try {
            when (words[0]) {
                "stop" -> break
                "console" -> server.dispatchCommand(console, rest)
                "tab" -> println(server.tabComplete(player, rest.removePrefix("/")))
                "look" -> player.teleport(player.location.apply { yaw = words[1].toFloat(); pitch = words[2].toFloat() })
                "hit", "burn" -> {
                    val target = world.entities.filterIsInstance<LivingEntity>().filter { it !== player }
                        .minBy { it.location.distanceSquared(player.location) }
                    val event = if (words[0] == "hit") server.damage(target, DamageCause.ENTITY_ATTACK, words[1].toDouble(), player)
                    else server.damage(target, DamageCause.FIRE, words[1].toDouble())
                    println(if (event.isCancelled) "cancelled" else if (target.health == 0.0) "died" else "health ${target.health}")
                }
                "tick" -> repeat(words.getOrNull(1)?.toInt() ?: 1) { server.scheduler.tick() }
                "op", "deop" -> player.isOp = words[0] == "op"
                "list" -> world.entities.forEach { println(describe(it)) }
                else -> require(line.startsWith("/") && server.dispatchCommand(player, line.substring(1)))
            }
        } catch (e: Exception) {
            println("? cannot do: $line (${e.message ?: e.javaClass.simpleName})")
        }
        (player.messages + console.messages).forEach(::println)
        player.messages.clear()
        console.messages.clear()
    }
    server.disablePlugins()
}

/** Kind, name or text, position, then health or scale. */
private fun describe(entity: Entity): String {
    val plain = PlainTextComponentSerializer.plainText()
    val at = entity.location
    val text = if (entity is TextDisplay) entity.text() else entity.customName()
    val line = "%s \"%s\" %.2f %.2f %.2f".format(entity.javaClass.simpleName, text?.let(plain::serialize) ?: "", at.x, at.y, at.z)
    return when (entity) {
        is LivingEntity -> "$line ${entity.health}/${entity.getAttribute(Attribute.GENERIC_MAX_HEALTH)!!.value}"
        is TextDisplay -> "$line scale ${entity.transformation.scale.x}"
        else -> line
    }
}
