// STAND-IN for com.google.firebase.database.DataSnapshot (firebase-database is not served here).
// An immutable view of one node of the stand-in's in-process tree (see TreeStore.kt).
package com.google.firebase.database

class DataSnapshot internal constructor(
    private val path: List<String>,
    private val data: Any?
) {
    /** The last path segment of this node, empty at the root. */
    val key: String
        get() = path.lastOrNull() ?: ""

    /** String, Boolean, Long, Double, or a HashMap of such values; null when the node is absent. */
    val value: Any?
        get() = copyOut(data)

    /** Child nodes in the service's key order: integer keys by number first, then the others by text. */
    val children: Iterable<DataSnapshot>
        get() {
            val map = data as? Map<*, *> ?: return emptyList()
            return map.keys.map { it.toString() }.sortedWith(KEY_ORDER).map { DataSnapshot(path + it, map[it]) }
        }

    fun child(path: String): DataSnapshot {
        val segments = TreeStore.split(path)
        return DataSnapshot(this.path + segments, TreeStore.valueAt(data, segments))
    }

    private companion object {
        val KEY_ORDER = Comparator<String> { a, b ->
            val ia = a.toIntOrNull()
            val ib = b.toIntOrNull()
            when {
                ia != null && ib != null -> ia.compareTo(ib)
                ia != null -> -1
                ib != null -> 1
                else -> a.compareTo(b)
            }
        }

        fun copyOut(node: Any?): Any? =
            if (node is Map<*, *>) HashMap<String, Any?>().apply {
                for ((k, v) in node) put(k.toString(), copyOut(v))
            } else node
    }
}
