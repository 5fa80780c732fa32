/*
 * Declares the Room database over the palette, recent-colour and news tables and hands out one
 * shared instance per process.
 */
package com.daldevel.colorreference.preview

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities=[PaletteEntity::class, RecentColor::class, NewsEntity::class], version=1, exportSchema=false)
abstract class StudioDb : RoomDatabase() {
  abstract fun dao(): StudioDao
  companion object {
    @Volatile
    private var instance: StudioDb? = null
    // Double-checked lazy singleton bound to the application context.
    fun get(c: Context): StudioDb = instance ?: synchronized(this) { instance ?: Room.databaseBuilder(c.applicationContext, StudioDb::class.java, "studio.db").build().also { instance=it } }
  }
}
