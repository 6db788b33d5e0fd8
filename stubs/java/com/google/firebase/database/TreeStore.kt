// STAND-IN part of com.google.firebase.database (firebase-database is not served here): the tree the
// stand-in FirebaseDatabase keeps in memory. Nodes are immutable maps (copy on write), leaves are
// String, Boolean, Long or Double, as the Realtime Database stores them. Value events are delivered on
// the main looper, to the listeners of the written path, of its ancestors and of its descendants,
// whenever the value they watch changed.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

internal class TreeStore {
    private var root: Any? = null
    private val listeners = ArrayList<Pair<List<String>, ValueEventListener>>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Applies every (path, value) pair at once; a null value removes the node. */
    fun write(changes: List<Pair<List<String>, Any?>>) {
        val events = ArrayList<Runnable>()
        synchronized(this) {
            val before = root
            var after = before
            for ((path, value) in changes) after = put(after, path, normalize(value))
            root = after
            for ((watched, listener) in listeners) {
                if (changes.none { isPrefix(it.first, watched) || isPrefix(watched, it.first) }) continue
                val newValue = valueAt(after, watched)
                if (valueAt(before, watched) != newValue) events += delivery(watched, listener, newValue)
            }
        }
        events.forEach { mainHandler.post(it) }
    }

    fun addListener(path: List<String>, listener: ValueEventListener) {
        val value = synchronized(this) {
            listeners += path to listener
            valueAt(root, path)
        }
        mainHandler.post(delivery(path, listener, value))
    }

    fun removeListener(path: List<String>, listener: ValueEventListener) {
        synchronized(this) { listeners.removeAll { it.first == path && it.second === listener } }
    }

    fun post(job: Runnable) {
        mainHandler.post(job)
    }

    /** A listener removed before its event runs gets nothing more. */
    private fun delivery(path: List<String>, listener: ValueEventListener, value: Any?) = Runnable {
        val active = synchronized(this) { listeners.any { it.first == path && it.second === listener } }
        if (active) listener.onDataChange(DataSnapshot(path, value))
    }

    private fun isPrefix(prefix: List<String>, path: List<String>) =
        prefix.size <= path.size && prefix == path.subList(0, prefix.size)

    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        @Suppress("UNCHECKED_CAST")
        val map = LinkedHashMap((node as? Map<String, Any>) ?: emptyMap())
        val child = put(map[path[0]], path.subList(1, path.size), value)
        if (child == null) map.remove(path[0]) else map[path[0]] = child
        return map.ifEmpty { null }
    }

    /** Numbers become Long (whole) or Double, maps are copied without their empty branches. */
    private fun normalize(value: Any?): Any? = when (value) {
        null, is String, is Boolean -> value
        is Int, is Long, is Short, is Byte -> value.toLong()
        is Float, is Double -> {
            val d = value.toDouble()
            if (d == Math.rint(d) && d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) d.toLong() else d
        }
        is Map<*, *> -> {
            val map = LinkedHashMap<String, Any>()
            for ((k, v) in value) normalize(v)?.let { map[k.toString()] = it }
            map.ifEmpty { null }
        }
        else -> throw IllegalArgumentException("Unsupported value type: ${value.javaClass.name}")
    }

    companion object {
        fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

        fun valueAt(node: Any?, path: List<String>): Any? {
            var current = node
            for (segment in path) current = (current as? Map<*, *>)?.get(segment) ?: return null
            return current
        }
    }
}
