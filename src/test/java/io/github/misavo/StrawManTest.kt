/*
 * Tests the StrawMan plug-in end to end by driving it through the server's command dispatch, tab
 * completion, damage events and scheduler ticks, then checking the entities left in the world and
 * the messages Tester received. The fields build a whole server per test. A separate DummyManager
 * on the same plugin is used only to query dummies that the commands spawned, so its tag checks
 * must match the ones the plug-in writes.
 */
package io.github.misavo

import io.github.misavo.display.DamageDisplay
import io.github.misavo.manager.DummyManager
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextDecoration
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.Server
import org.bukkit.command.ConsoleCommandSender
import org.bukkit.entity.ArmorStand
import org.bukkit.entity.Player
import org.bukkit.entity.TextDisplay
import org.bukkit.event.entity.EntityDamageByEntityEvent
import org.bukkit.event.entity.EntityDamageEvent.DamageCause
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Each test starts from StrawMan loaded from plugin.yml by the stand-in server, with Tester at 0, 64, 0 facing +z. */
class StrawManTest {
    /**
     * JUnit creates a new instance of the class for each test method by default, so every test
     * gets its own server, world, player and scheduler.
     */
    private val server = Server()
    private val world = server.worlds[0]
    private val plugin = server.loadPlugin()
    /**
     * The player is spawned after the plug-in is enabled, and world.entities keeps spawn order, so
     * the player is always the first entity listed.
     */
    private val player = world.spawn(Location(world, 0.0, 64.0, 0.0), Player::class.java) {}
    private val manager = DummyManager(plugin)

    /**
     * Earlier replies are cleared first, so the result holds only this command's messages, one per
     * line.
     */
    private fun run(commandLine: String): String {
        player.messages.clear()
        server.dispatchCommand(player, commandLine)
        return player.messages.joinToString("\n")
    }

    private fun dummies() = world.entities.filterIsInstance<ArmorStand>()

    private fun displays() = world.entities.filterIsInstance<TextDisplay>()

    /** Spawns by the command from 3 blocks before z, which leaves Tester there. */
    private fun dummyAt(z: Double, commandLine: String = "strawman spawn hp"): ArmorStand {
        // Pitch 0 keeps the eye line at y 65.62, which meets no solid block, so the dummy falls
        // back to 3 blocks ahead and lands at exactly 0, 64, z.
        player.teleport(Location(world, 0.0, 64.0, z - 3))
        run(commandLine)
        // last() works because the world keeps spawn order.
        return dummies().last()
    }

    @Test
    fun `enabling registers the command and disabling removes every dummy`() {
        assertNotNull(plugin.getCommand("strawman"))
        assertNull(plugin.getCommand("other"))
        run("strawman spawn")
        run("strawman spawn hp")
        assertEquals(2, dummies().size)
        // Disabling leaves only the player, so onDisable must remove both kinds of dummy.
        server.disablePlugins()
        assertEquals(listOf(player), world.entities)
    }

    @Test
    fun `spawn places a tagged dummy on the block looked at or 3 blocks ahead`() {
        // With no type given, spawn makes the melee-proof kind.
        assertEquals("Target dummy spawned (melee-proof (fire only))", run("strawman spawn"))
        val ahead = dummies().single()
        // Facing +z from 0, 64, 0, three blocks ahead is z 3 at the player's own height.
        assertEquals(Location(world, 0.0, 64.0, 3.0), ahead.location)
        assertTrue(manager.isMeleeProof(ahead))
        assertEquals(Material.HAY_BLOCK, ahead.equipment.slots["helmet"]?.type)

        // Looking straight down, the first solid block is 0, 63, 0. The expected 0.5, 64.1, 0.5 is
        // that block offset by 0.5, 1.1 and 0.5.
        player.teleport(player.location.apply { pitch = 90f })
        assertEquals("Target dummy spawned (with 500.0 HP)", run("strawman spawn hp 500"))
        val below = dummies().single { it !== ahead }
        assertEquals(Location(world, 0.5, 64.1, 0.5), below.location)
        assertFalse(manager.isMeleeProof(below))
        assertEquals(500.0, below.health)

        // A rejected type spawns nothing, so the count stays at 2.
        assertEquals("Invalid type! Use 'melee-proof' or 'hp'", run("strawman spawn bow"))
        assertEquals(2, dummies().size)
        run("strawman spawn hp 5000")
        // The health asked for is held at 1024, the top of the max-health range.
        assertEquals(1024.0, dummies().last().health)
    }

    @Test
    fun `remove takes the nearest dummy within 10 blocks`() {
        val far = dummyAt(3.0)
        // Tester is left at z -12, so this dummy is 3 blocks away and the one at z 3 is 15 away,
        // beyond the 10-block reach. The second remove therefore finds nothing.
        val near = dummyAt(-9.0)
        assertEquals("Target dummy removed!", run("strawman remove"))
        assertEquals(listOf(far), dummies())
        assertEquals("No target dummies nearby!", run("strawman remove"))
        assertEquals(listOf(far), dummies())
        assertFalse(near in world.entities)
    }

    @Test
    fun `clear needs the permission and counts what it removes`() {
        dummyAt(3.0)
        // The second dummy is about 294 blocks from the first. Clear still removes both, so it has
        // no distance limit.
        dummyAt(300.0)
        assertEquals("You don't have permission to clear all dummies!", run("strawman clear"))
        assertEquals(2, dummies().size)
        // Permission here follows operator status.
        player.isOp = true
        assertEquals("Removed 2 target dummies!", run("strawman clear"))
        assertEquals(emptyList<ArmorStand>(), dummies())
        assertEquals("No target dummies found!", run("strawman clear"))
    }

    @Test
    fun `usage for no or an unknown sub-command and the console is refused`() {
        val usage = run("strawman")
        assertTrue(usage.startsWith("=== StrawMan Commands ===\n/strawman spawn [type] [hp]"))
        // An unknown sub-command gives exactly the same usage text as none.
        assertEquals(usage, run("strawman fly"))
        val console = ConsoleCommandSender()
        // A non-player sender is refused before anything is spawned.
        server.dispatchCommand(console, "strawman spawn")
        assertEquals(listOf("This command can only be used by players!"), console.messages)
        assertEquals(emptyList<ArmorStand>(), dummies())
    }

    @Test
    fun `tab completes sub-commands, types and hp values`() {
        // The trailing space makes the last word empty, so every sub-command matches.
        assertEquals(listOf("spawn", "remove", "clear", "help"), server.tabComplete(player, "strawman "))
        assertEquals(listOf("remove"), server.tabComplete(player, "strawman r"))
        assertEquals(listOf("hp"), server.tabComplete(player, "strawman spawn h"))
        // The typed 9 does not narrow the offered hp values.
        assertEquals(listOf("100", "500", "1000"), server.tabComplete(player, "strawman spawn hp 9"))
    }

    @Test
    fun `melee-proof dummies take fire alone, others take every damage`() {
        val proof = dummyAt(3.0, "strawman spawn")
        // A melee-proof dummy starts at 20 health and keeps it when an attack is cancelled.
        assertTrue(server.damage(proof, DamageCause.ENTITY_ATTACK, 5.0, player).isCancelled)
        assertEquals(20.0, proof.health)
        assertEquals(emptyList<TextDisplay>(), displays())
        // With no damager this is a plain EntityDamageEvent. It is not cancelled, so health goes
        // from 20 to 17.
        server.damage(proof, DamageCause.FIRE, 3.0)
        assertEquals(17.0, proof.health)

        val hp = dummyAt(5.0)
        server.damage(hp, DamageCause.ENTITY_ATTACK, 7.0, player)
        // The hp dummy starts at 100: 100 − 7 = 93, and the next 93 brings it to 0, where the
        // server removes it.
        assertEquals(93.0, hp.health)
        server.damage(hp, DamageCause.ENTITY_ATTACK, 93.0, player)
        assertFalse(hp in world.entities)

        // An untagged armour stand is ignored by the plug-in, so it takes the hit: 20 − 5 = 15.
        val stand = world.spawn(Location(world, 0.0, 64.0, 2.0), ArmorStand::class.java) {}
        assertFalse(server.damage(stand, DamageCause.ENTITY_ATTACK, 5.0, player).isCancelled)
        assertEquals(15.0, stand.health)
    }

    @Test
    fun `a damage number rises and shrinks from its spawn scale, then goes`() {
        val dummy = dummyAt(3.0)
        server.damage(dummy, DamageCause.ENTITY_ATTACK, 7.0, player)
        val number = displays().single()
        assertEquals("7.0", (number.text() as net.kyori.adventure.text.TextComponent).content())
        assertTrue(number.text().hasDecoration(TextDecoration.BOLD))
        // The number appears 2 blocks above the dummy: y 64 becomes 66.
        assertEquals(Location(world, 0.0, 66.0, 3.0), number.location)
        assertEquals(2.7f, number.transformation.scale.x, 1e-5f)
        // A repeating task first runs on the tick after it is scheduled.
        server.scheduler.tick()
        assertEquals(66.05, number.location.y, 1e-9)
        // One tick raises it by 0.05 and multiplies the scale by 0.975: 2.7 × 0.975 = 2.6325.
        assertEquals(2.6325f, number.transformation.scale.x, 1e-5f)
        repeat(38) { server.scheduler.tick() }
        assertEquals(listOf(number), displays())
        // It is still there after 39 ticks and gone on the 40th.
        server.scheduler.tick()
        assertEquals(emptyList<TextDisplay>(), displays())
    }

    @Test
    fun `the number's colour steps at 2, 5 and 10 and its scale is clamped`() {
        // Called directly on a fresh DamageDisplay for the same plugin, with no dummy involved.
        val display = DamageDisplay(plugin)
        val at = Location(world, 0.0, 64.0, 0.0)
        // Each boundary value takes the colour of the band above it: 2.0 is gold, 5.0 is red and
        // 10.0 is dark red.
        val colours = listOf(1.9, 2.0, 4.9, 5.0, 9.9, 10.0).map { damage ->
            display.show(at, damage)
            displays().last().text().color()
        }
        assertEquals(
            listOf(NamedTextColor.YELLOW, NamedTextColor.GOLD, NamedTextColor.GOLD, NamedTextColor.RED, NamedTextColor.RED, NamedTextColor.DARK_RED),
            colours
        )
        val scales = listOf(-4.0, 30.0, 45.0).map { damage ->
            display.show(at, damage)
            displays().last().transformation.scale.x
        }
        // Negative damage gives the lower bound 2, and both 30 and 45 give the upper bound 5.
        assertEquals(listOf(2f, 5f, 5f), scales)
        server.scheduler.tick()
        // The last display, spawned at scale 5, shrinks by the same factor: 5 × 0.975 = 4.875.
        assertEquals(4.875f, displays().last().transformation.scale.x)
    }

    @Test
    fun `only fire, fire tick and lava get through to a melee-proof dummy`() {
        val proof = dummyAt(3.0, "strawman spawn")
        val hp = dummyAt(5.0)
        // Every cause in the server's enum is tried against the melee-proof dummy.
        val passes = DamageCause.values().filter { !manager.shouldCancelDamage(EntityDamageByEntityEvent(player, proof, it, 1.0)) }
        assertEquals(listOf(DamageCause.FIRE, DamageCause.FIRE_TICK, DamageCause.LAVA), passes)
        // An hp dummy is never protected, even from an attack by a player.
        assertFalse(manager.shouldCancelDamage(EntityDamageByEntityEvent(player, hp, DamageCause.ENTITY_ATTACK, 1.0)))
    }

    @Test
    fun `an hp value that is not a number falls back to 100`() {
        // A non-numeric hp gives the same 100 as leaving the value out.
        assertEquals("Target dummy spawned (with 100.0 HP)", run("strawman spawn hp abc"))
        assertEquals(100.0, dummies().single().health)
    }
}
