package com.cc1.dashcam.support

import com.cc1.dashcam.model.database.AppDatabase

/** AppDatabase is a process-wide singleton: closes and forgets it, so each test opens its own file. */
fun resetDatabase() {
    // Reflection, because the singleton is held in a private static field named "instance".
    val field = AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    // With the field null, the next use opens a new database.
    field.set(null, null)
}
