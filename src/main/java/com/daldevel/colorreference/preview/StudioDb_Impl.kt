/*
 * Defines and checks the SQLite schema behind StudioDb: three tables, PaletteEntity, NewsEntity
 * and RecentColor, plus Room's room_master_table, which stores the schema's identity hash. Room
 * uses the open delegate returned by createOpenDelegate whenever a connection opens.
 * createAllTables builds a fresh database, onPreMigrate and onPostMigrate surround migrations,
 * onValidateSchema compares the live tables with the expected layout, and onOpen starts change
 * tracking. The same three table names are repeated in the DDL, the drop list, the invalidation
 * tracker and clearAllTables, so adding or renaming a table means changing each of them. One DAO
 * instance is created on first use and shared by every caller.
 */
package com.daldevel.colorreference.preview

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.Lazy
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class StudioDb_Impl : StudioDb() {
  /**
   * Kotlin's default lazy mode is synchronized, so concurrent first calls to dao() still produce a
   * single StudioDao_Impl bound to this database.
   */
  private val _studioDao: Lazy<StudioDao> = lazy {
    StudioDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 1 is the schema version. The first hash must equal the value that createAllTables writes
    // into room_master_table, because Room compares the stored hash with this one when it opens
    // the database.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "76996baa3dd68e810ba917391bf74e85",
        "15b46834234b750c64576e736f2a3199") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Every primary key here is a TEXT column supplied by the caller rather than an
        // auto-increment rowid, so inserting a second row with the same id conflicts with the
        // first.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `PaletteEntity` (`id` TEXT NOT NULL, `colors` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `favorite` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `NewsEntity` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `summary` TEXT NOT NULL, `language` TEXT NOT NULL, `category` TEXT NOT NULL, `publisher` TEXT NOT NULL, `publishedAt` INTEGER NOT NULL, `announcedAt` INTEGER, `sourceUrl` TEXT NOT NULL, `imageUrl` TEXT, `colorCodes` TEXT NOT NULL, `contentType` TEXT NOT NULL, `isOfficialAnnouncement` INTEGER NOT NULL, `lastVerifiedAt` INTEGER NOT NULL, `saved` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `RecentColor` (`hex` TEXT NOT NULL, `usedAt` INTEGER NOT NULL, PRIMARY KEY(`hex`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id 42 together with INSERT OR REPLACE keeps room_master_table at exactly one
        // row, holding the current identity hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '76996baa3dd68e810ba917391bf74e85')")
      }

      // Only the three entity tables are dropped; room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `PaletteEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `NewsEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `RecentColor`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Without this call, observers of the three tables would not be told when writes change
        // them.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        // No FTS tables are declared here, so this step only clears out FTS sync triggers that a
        // database may already contain.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      // Checks the tables in order and stops at the first mismatch, returning false with a message
      // that shows the expected and found layouts. For example, a database whose
      // NewsEntity.imageUrl column is NOT NULL differs in notNull, so the NewsEntity check fails
      // and RecentColor is never read.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsPaletteEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, affinity, notNull, primary-key position, default value
        // and created-from. A position of 1 marks the only key column; 0 means the column is not
        // part of the key.
        _columnsPaletteEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsPaletteEntity.put("colors", TableInfo.Column("colors", "TEXT", true, 0, null, 1))
        _columnsPaletteEntity.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1))
        _columnsPaletteEntity.put("favorite", TableInfo.Column("favorite", "INTEGER", true, 0, null, 1))
        val _foreignKeysPaletteEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPaletteEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPaletteEntity: TableInfo = TableInfo("PaletteEntity", _columnsPaletteEntity, _foreignKeysPaletteEntity, _indicesPaletteEntity)
        val _existingPaletteEntity: TableInfo = read(connection, "PaletteEntity")
        if (!_infoPaletteEntity.equals(_existingPaletteEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |PaletteEntity(com.daldevel.colorreference.preview.PaletteEntity).
              | Expected:
              |""".trimMargin() + _infoPaletteEntity + """
              |
              | Found:
              |""".trimMargin() + _existingPaletteEntity)
        }
        val _columnsNewsEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNewsEntity.put("id", TableInfo.Column("id", "TEXT", true, 1, null, 1))
        _columnsNewsEntity.put("title", TableInfo.Column("title", "TEXT", true, 0, null, 1))
        _columnsNewsEntity.put("summary", TableInfo.Column("summary", "TEXT", true, 0, null, 1))
        _columnsNewsEntity.put("language", TableInfo.Column("language", "TEXT", true, 0, null, 1))
        _columnsNewsEntity.put("category", TableInfo.Column("category", "TEXT", true, 0, null, 1))
        _columnsNewsEntity.put("publisher", TableInfo.Column("publisher", "TEXT", true, 0, null, 1))
        _columnsNewsEntity.put("publishedAt", TableInfo.Column("publishedAt", "INTEGER", true, 0, null, 1))
        // announcedAt and imageUrl are the only nullable columns in NewsEntity. Their false here
        // must match the missing NOT NULL in the CREATE statement, or validation fails.
        _columnsNewsEntity.put("announcedAt", TableInfo.Column("announcedAt", "INTEGER", false, 0, null, 1))
        _columnsNewsEntity.put("sourceUrl", TableInfo.Column("sourceUrl", "TEXT", true, 0, null, 1))
        _columnsNewsEntity.put("imageUrl", TableInfo.Column("imageUrl", "TEXT", false, 0, null, 1))
        _columnsNewsEntity.put("colorCodes", TableInfo.Column("colorCodes", "TEXT", true, 0, null, 1))
        _columnsNewsEntity.put("contentType", TableInfo.Column("contentType", "TEXT", true, 0, null, 1))
        _columnsNewsEntity.put("isOfficialAnnouncement", TableInfo.Column("isOfficialAnnouncement", "INTEGER", true, 0, null, 1))
        _columnsNewsEntity.put("lastVerifiedAt", TableInfo.Column("lastVerifiedAt", "INTEGER", true, 0, null, 1))
        _columnsNewsEntity.put("saved", TableInfo.Column("saved", "INTEGER", true, 0, null, 1))
        val _foreignKeysNewsEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNewsEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNewsEntity: TableInfo = TableInfo("NewsEntity", _columnsNewsEntity, _foreignKeysNewsEntity, _indicesNewsEntity)
        val _existingNewsEntity: TableInfo = read(connection, "NewsEntity")
        if (!_infoNewsEntity.equals(_existingNewsEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |NewsEntity(com.daldevel.colorreference.preview.NewsEntity).
              | Expected:
              |""".trimMargin() + _infoNewsEntity + """
              |
              | Found:
              |""".trimMargin() + _existingNewsEntity)
        }
        val _columnsRecentColor: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecentColor.put("hex", TableInfo.Column("hex", "TEXT", true, 1, null, 1))
        _columnsRecentColor.put("usedAt", TableInfo.Column("usedAt", "INTEGER", true, 0, null, 1))
        val _foreignKeysRecentColor: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecentColor: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecentColor: TableInfo = TableInfo("RecentColor", _columnsRecentColor, _foreignKeysRecentColor, _indicesRecentColor)
        val _existingRecentColor: TableInfo = read(connection, "RecentColor")
        if (!_infoRecentColor.equals(_existingRecentColor)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |RecentColor(com.daldevel.colorreference.preview.RecentColor).
              | Expected:
              |""".trimMargin() + _infoRecentColor + """
              |
              | Found:
              |""".trimMargin() + _existingRecentColor)
        }
        // This is reached only when all three tables match their expected layouts exactly.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no FTS shadow tables and no views, so only the
    // three base tables are tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "PaletteEntity", "NewsEntity",
        "RecentColor")
  }

  public override fun clearAllTables() {
    // The false agrees with the empty foreign-key sets above: no table references another, so the
    // clear does not need foreign-key handling.
    super.performClear(false, "PaletteEntity", "NewsEntity", "RecentColor")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Lists the converter classes StudioDao_Impl needs, keyed by the DAO interface, so that they
    // can be checked against the converters supplied to the database builder.
    _typeConvertersMap.put(StudioDao::class, StudioDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Left empty because schema version 1 has no auto-migration specs.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    // Left empty because no auto-migrations exist yet.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Every call returns the same instance held by _studioDao.
   */
  public override fun dao(): StudioDao = _studioDao.value
}
