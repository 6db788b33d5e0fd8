// STAND-IN for com.google.firebase.database.DatabaseError (firebase-database is not served here).
// The in-process store never fails, so the stand-in passes null where the service would report an
// error and never creates one of these.
package com.google.firebase.database

class DatabaseError internal constructor(private val message: String) {
    override fun toString(): String = "DatabaseError: $message"
}
