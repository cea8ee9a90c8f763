// Stand-in for the Paper server API, not the real one.
package org.bukkit.event

/** Marks a listener's method that the PluginManager calls with each event of its parameter's type. */
@Target(AnnotationTarget.FUNCTION)
annotation class EventHandler

interface Listener

abstract class Event
