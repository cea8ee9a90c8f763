// Stand-in for the Paper server API, not the real one.
package org.bukkit.plugin

import org.bukkit.Server

interface Plugin {
    val server: Server
}
