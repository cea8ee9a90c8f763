// Stand-in for the Paper server API, not the real one: commands and their senders.
package org.bukkit.command

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.plugin.Plugin

/** Keeps the messages sent to it as plain text. */
interface CommandSender {
    val messages: MutableList<String>

    fun sendMessage(message: Component) {
        messages += PlainTextComponentSerializer.plainText().serialize(message)
    }

    fun hasPermission(name: String): Boolean
}

/** The server console: not a player. */
class ConsoleCommandSender : CommandSender {
    override val messages = mutableListOf<String>()

    override fun hasPermission(name: String) = true
}

open class Command(val name: String)

/** A command declared in plugin.yml. */
class PluginCommand(name: String, val plugin: Plugin) : Command(name) {
    private var executor: CommandExecutor? = null
    var tabCompleter: TabCompleter? = null

    fun setExecutor(executor: CommandExecutor?) {
        this.executor = executor
    }

    fun execute(sender: CommandSender, label: String, args: Array<String>) =
        executor?.onCommand(sender, this, label, args) ?: false
}

fun interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean
}

fun interface TabCompleter {
    fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String>?
}
