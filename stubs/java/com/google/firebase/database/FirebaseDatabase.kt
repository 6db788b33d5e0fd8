// STAND-IN for com.google.firebase.database.FirebaseDatabase (firebase-database is not served here).
// One in-process tree store per process instead of the Firebase Realtime Database service; nothing
// leaves the process and nothing is kept across runs. Only the members the app calls are declared.
package com.google.firebase.database

class FirebaseDatabase private constructor() {
    private val store = TreeStore()

    /** The root of the tree (Java `getReference()`). */
    val reference: DatabaseReference
        get() = DatabaseReference(store, emptyList())

    companion object {
        private val defaultInstance by lazy { FirebaseDatabase() }

        @JvmStatic
        fun getInstance(): FirebaseDatabase = defaultInstance
    }
}
