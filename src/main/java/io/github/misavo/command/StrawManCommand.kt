/*
 * Handles the strawman command for players only, sending its first argument to spawn, remove or
 * clear actions on the shared DummyManager and answering anything else with usage text. Spawn
 * parses an optional type and hit-point value, then places the dummy at the block in view or along
 * the facing direction. Tab suggestions mirror the accepted words.
 */
package io.github.misavo.command

import io.github.misavo.manager.DummyManager

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor

import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player

class StrawManCommand(private val dummyManager: DummyManager) : CommandExecutor, TabCompleter {

    /**
     * Every path returns true, so Bukkit never prints the command's configured usage line;
     * problems are reported through chat messages instead.
     */
    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        if (sender !is Player) {
            sender.sendMessage(Component.text("This command can only be used by players!", NamedTextColor.RED))
            return true
        }

        if (args.isEmpty()) {
            sendUsage(sender)
            return true
        }

        // Matching ignores case; "help" and any unknown word both show the usage text, and extra
        // arguments after remove or clear are ignored.
        when (args[0].lowercase()) {
            "spawn" -> handleSpawn(sender, args)
            "remove" -> handleRemove(sender)
            "clear" -> handleClear(sender)
            "help" -> sendUsage(sender)
            else -> sendUsage(sender)
        }

        return true
    }

    private fun handleSpawn(player: Player, args: Array<out String>) {
        // Default to melee-proof
        var type = DummyManager.DummyType.MELEE_PROOF
        var maxHealth = 100.0

        // Parse arguments
        if (args.size >= 2) {
            // An unrecognised second word stops before anything spawns. "melee-proof" and
            // "invulnerable" keep the default type, and with no second word the dummy is
            // melee-proof with 100 HP.
            when (args[1].lowercase()) {
                "melee-proof", "invulnerable" -> type = DummyManager.DummyType.MELEE_PROOF
                "health", "hp" -> {
                    type = DummyManager.DummyType.SET_HP
                    if (args.size >= 3) {
                        // A third argument that doesn't parse as a double, e.g. "abc", becomes
                        // 100.0. A parsed value is passed on as is, so "hp 0" reaches spawnDummy
                        // with 0.0.
                        maxHealth = args[2].toDoubleOrNull() ?: 100.0
                    }
                }
                else -> {
                    player.sendMessage(Component.text("Invalid type! Use 'melee-proof' or 'hp'", NamedTextColor.RED))
                    return
                }
            }
        }

        // Get spawn location (where player is looking, or 3 blocks in front)
        val targetBlock = player.getTargetBlockExact(5)
        // getTargetBlockExact(5) is null when no block lies within five blocks of sight. A hit
        // centres the dummy on the block's top: a block at (10, 64, -3) gives (10.5, 65.1, -2.5).
        // A miss adds three times the unit facing vector to the player's feet.
        val spawnLocation = if (targetBlock != null) {
            // Spawn on top of targeted block
            targetBlock.location.clone().add(0.5, 1.1, 0.5)
        } else {
            // Spawn 3 blocks in front of player
            player.location.clone().add(player.location.direction.multiply(3))
        }

        dummyManager.spawnDummy(spawnLocation, type, maxHealth)

        val typeText = when (type) {
            DummyManager.DummyType.MELEE_PROOF -> "melee-proof (fire only)"
            DummyManager.DummyType.SET_HP -> "with $maxHealth HP"
        }

        player.sendMessage(
            Component.text("Target dummy spawned ", NamedTextColor.GREEN)
                .append(Component.text("($typeText)", NamedTextColor.GRAY))
        )
    }

    private fun handleRemove(player: Player) {
        // Find nearest dummy within 10 blocks
        val nearbyEntities = player.world.getNearbyEntities(player.location, 10.0, 10.0, 10.0)
        // getNearbyEntities takes half-sizes, so the search is a 20×20×20 box around the player,
        // not a sphere. Only entities isDummy accepts are compared, and squared distance avoids
        // square roots.
        val nearestDummy = nearbyEntities
            .filter { dummyManager.isDummy(it) }
            .minByOrNull { it.location.distanceSquared(player.location) }

        if (nearestDummy == null) {
            player.sendMessage(Component.text("No target dummies nearby!", NamedTextColor.RED))
            return
        }

        dummyManager.removeDummy(nearestDummy)
        player.sendMessage(Component.text("Target dummy removed!", NamedTextColor.GREEN))
    }

    private fun handleClear(player: Player) {
        if (!player.hasPermission("strawman.clear")) {
            player.sendMessage(Component.text("You don't have permission to clear all dummies!", NamedTextColor.RED))
            return
        }

        val count = dummyManager.removeAllDummies()
        // The count from removeAllDummies picks the reply, so zero removed gives the yellow notice
        // instead of "Removed 0".
        if (count > 0) {
            player.sendMessage(
                Component.text("Removed ", NamedTextColor.GREEN)
                    .append(Component.text("$count", NamedTextColor.YELLOW))
                    .append(Component.text(" target dummies!", NamedTextColor.GREEN))
            )
        } else {
            player.sendMessage(Component.text("No target dummies found!", NamedTextColor.YELLOW))
        }
    }

    private fun sendUsage(sender: CommandSender) {
        sender.sendMessage(
            Component.text("=== StrawMan Commands ===", NamedTextColor.GOLD)
                .append(Component.newline())
                .append(Component.text("/strawman spawn [type] [hp]", NamedTextColor.YELLOW))
                .append(Component.text(" - Spawn a target dummy", NamedTextColor.GRAY))
                .append(Component.newline())
                .append(Component.text("  Types: ", NamedTextColor.GRAY))
                .append(Component.text("melee-proof", NamedTextColor.WHITE))
                .append(Component.text(" (default) or ", NamedTextColor.GRAY))
                .append(Component.text("hp", NamedTextColor.WHITE))
                .append(Component.newline())
                .append(Component.text("/strawman remove", NamedTextColor.YELLOW))
                .append(Component.text(" - Remove nearest dummy", NamedTextColor.GRAY))
                .append(Component.newline())
                .append(Component.text("/strawman clear", NamedTextColor.YELLOW))
                .append(Component.text(" - Remove all dummies", NamedTextColor.GRAY))
        )
    }

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String> {
        // Prefixes are matched against the lowercased input. HP values are offered only after
        // "spawn hp", not its alias "health", and they are not filtered by prefix.
        return when (args.size) {
            1 -> listOf("spawn", "remove", "clear", "help")
                .filter { it.startsWith(args[0].lowercase()) }
            2 -> if (args[0].equals("spawn", ignoreCase = true)) {
                listOf("melee-proof", "hp").filter { it.startsWith(args[1].lowercase()) }
            } else emptyList()
            3 -> if (args[0].equals("spawn", ignoreCase = true) && args[1].equals("hp", ignoreCase = true)) {
                listOf("100", "500", "1000")
            } else emptyList()
            else -> emptyList()
        }
    }
}
