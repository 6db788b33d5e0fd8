// STAND-IN for com.google.firebase.database.DatabaseReference (firebase-database is not served here).
// A path into the stand-in's in-process tree (see TreeStore.kt). Writes apply at once, their value
// events and completion callbacks run on the main looper; no write ever fails.
package com.google.firebase.database

class DatabaseReference internal constructor(
    private val store: TreeStore,
    private val path: List<String>
) {
    /** [pathString] may hold several segments separated by '/'. */
    fun child(pathString: String): DatabaseReference =
        DatabaseReference(store, path + TreeStore.split(pathString))

    /** Each key of [update] is a path relative to this node; a null value removes that node. */
    fun updateChildren(update: Map<String, Any?>, listener: CompletionListener?) {
        store.write(update.map { (childPath, value) -> path + TreeStore.split(childPath) to value })
        complete(listener)
    }

    fun removeValue(listener: CompletionListener?) {
        store.write(listOf(path to null))
        complete(listener)
    }

    /** Delivers the current value now (posted) and again after every change of it. */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        store.addListener(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        store.removeListener(path, listener)
    }

    private fun complete(listener: CompletionListener?) {
        if (listener != null) store.post { listener.onComplete(null, this) }
    }

    interface CompletionListener {
        fun onComplete(error: DatabaseError?, ref: DatabaseReference)
    }
}
