// STAND-IN for com.google.firebase.database.ValueEventListener (firebase-database is not served here).
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    /** The stand-in has no access rules, so it never cancels a listener. */
    fun onCancelled(error: DatabaseError)
}
