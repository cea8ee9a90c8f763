/*
 * Plugin entry point. Enabling builds one DummyManager and one DamageDisplay, hands both to a
 * DamageListener, and binds a single StrawManCommand to strawman. Disabling removes all dummies.
 */
package io.github.misavo

import io.github.misavo.command.StrawManCommand
import io.github.misavo.display.DamageDisplay
import io.github.misavo.listener.DamageListener
import io.github.misavo.manager.DummyManager

import org.bukkit.plugin.java.JavaPlugin

class StrawMan : JavaPlugin() {

    private lateinit var dummyManager: DummyManager
    private lateinit var damageDisplay: DamageDisplay

    override fun onEnable() {
        // Initialize managers
        dummyManager = DummyManager(this)
        damageDisplay = DamageDisplay(this)

        // Register listeners
        server.pluginManager.registerEvents(DamageListener(dummyManager, damageDisplay), this)

        // Register commands
        getCommand("strawman")?.apply {
            // One instance serves as both executor and tab completer; if strawman is not declared
            // for the plugin, getCommand returns null and nothing is bound.
            StrawManCommand(dummyManager).let {
                setExecutor(it)
                tabCompleter = it
            }
        }

        logger.info("StrawMan plugin enabled! Target dummies ready for combat testing.")
    }

    override fun onDisable() {
        // Remove all dummies
        if (::dummyManager.isInitialized) {
            // The guard is needed because onDisable can run without onEnable having assigned
            // dummyManager, and reading an unassigned lateinit property throws.
            dummyManager.removeAllDummies()
        }

        logger.info("StrawMan plugin disabled. All target dummies removed.")
    }
}
