// Stand-in for the Paper server API, not the real one: the base of a plug-in, which the stand-in Server creates and enables.
package org.bukkit.plugin.java

import org.bukkit.Server
import org.bukkit.command.PluginCommand
import org.bukkit.plugin.Plugin
import java.util.logging.Logger

abstract class JavaPlugin : Plugin {
    override lateinit var server: Server
    val logger: Logger = Logger.getLogger(javaClass.simpleName)

    open fun onEnable() {}

    open fun onDisable() {}

    /** The command of this plug-in's plugin.yml with that name, or null. */
    fun getCommand(name: String): PluginCommand? = server.commands[name]?.takeIf { it.plugin === this }
}
