/*
 * Implements StudioDao on a RoomDatabase, keeping palettes, recently used colours and news items
 * in three SQLite tables. Writes go through three insert adapters built once in init. Each adapter
 * binds an entity's fields to the positional parameters of an INSERT OR REPLACE, so inserting a
 * row whose key already exists overwrites that row. Reads come in two forms: Flows that re-run
 * their query whenever their table changes, and a one-shot suspend query for saved news ids.
 * Delete and toggle methods run single-statement SQL by id, and cache wraps the interface's
 * default logic in one transaction.
 */
package com.daldevel.colorreference.preview

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "OVERRIDE_BY_INLINE", "NON_FINAL_MEMBER_IN_OBJECT")
public class StudioDao_Impl(
  __db: RoomDatabase,
) : StudioDao {
  /**
   * All reads and writes run against this database, which supplies the connections and handles
   * transactions.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by every save call; when a palette row clashes on a key, the new row
   * replaces the old one instead of raising an error.
   */
  private val __paletteEntity_EntityInsertAdapter: EntityInsertAdapter<PaletteEntity>

  /**
   * Used by recent(c); if a recorded colour clashes on a key with an existing row, the new row
   * with its new usedAt replaces the old one.
   */
  private val __recentColor_EntityInsertAdapter: EntityInsertAdapter<RecentColor>

  /**
   * insertNews passes a whole list to this adapter, so every item goes through the same insert
   * statement.
   */
  private val __newsEntity_EntityInsertAdapter: EntityInsertAdapter<NewsEntity>
  init {
    this.__db = __db
    this.__paletteEntity_EntityInsertAdapter = object : EntityInsertAdapter<PaletteEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `PaletteEntity` (`id`,`colors`,`createdAt`,`favorite`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PaletteEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.colors)
        statement.bindLong(3, entity.createdAt)
        // SQLite has no boolean type, so favorite is stored as 1 or 0, and palettes() reads any
        // nonzero value back as true.
        val _tmp: Int = if (entity.favorite) 1 else 0
        statement.bindLong(4, _tmp.toLong())
      }
    }
    this.__recentColor_EntityInsertAdapter = object : EntityInsertAdapter<RecentColor>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `RecentColor` (`hex`,`usedAt`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RecentColor) {
        statement.bindText(1, entity.hex)
        statement.bindLong(2, entity.usedAt)
      }
    }
    this.__newsEntity_EntityInsertAdapter = object : EntityInsertAdapter<NewsEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `NewsEntity` (`id`,`title`,`summary`,`language`,`category`,`publisher`,`publishedAt`,`announcedAt`,`sourceUrl`,`imageUrl`,`colorCodes`,`contentType`,`isOfficialAnnouncement`,`lastVerifiedAt`,`saved`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NewsEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.summary)
        statement.bindText(4, entity.language)
        statement.bindText(5, entity.category)
        statement.bindText(6, entity.publisher)
        statement.bindLong(7, entity.publishedAt)
        // announcedAt is optional, so a null value is bound with bindNull because bindLong accepts
        // only a non-null Long.
        val _tmpAnnouncedAt: Long? = entity.announcedAt
        if (_tmpAnnouncedAt == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpAnnouncedAt)
        }
        statement.bindText(9, entity.sourceUrl)
        // imageUrl gets the same null handling, which stores SQL NULL; news() turns that back into
        // null with an isNull check.
        val _tmpImageUrl: String? = entity.imageUrl
        if (_tmpImageUrl == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpImageUrl)
        }
        statement.bindText(11, entity.colorCodes)
        statement.bindText(12, entity.contentType)
        // Both flags are stored as 1 or 0; for example, saved=true binds 1 at parameter 15, which
        // is the value savedNewsIds matches with saved=1.
        val _tmp: Int = if (entity.isOfficialAnnouncement) 1 else 0
        statement.bindLong(13, _tmp.toLong())
        statement.bindLong(14, entity.lastVerifiedAt)
        val _tmp_1: Int = if (entity.saved) 1 else 0
        statement.bindLong(15, _tmp_1.toLong())
      }
    }
  }

  public override suspend fun save(p: PaletteEntity) {
    // The arguments mean a writable connection inside a transaction, so a failed insert is rolled
    // back rather than half applied.
    return performSuspending(__db, false, true) { _connection ->
      __paletteEntity_EntityInsertAdapter.insert(_connection, p)
    }
  }

  public override suspend fun recent(c: RecentColor) {
    return performSuspending(__db, false, true) { _connection ->
      __recentColor_EntityInsertAdapter.insert(_connection, c)
    }
  }

  public override suspend fun insertNews(news: List<NewsEntity>) {
    // The whole list is inserted inside one transaction, so a failure partway through leaves none
    // of the rows written; an empty list writes nothing.
    return performSuspending(__db, false, true) { _connection ->
      __newsEntity_EntityInsertAdapter.insert(_connection, news)
    }
  }

  // Runs the interface's default implementation inside a single transaction.
  public override suspend fun cache(news: List<NewsEntity>) {
    // If the default body throws, every write it made is rolled back together.
    return performInTransactionSuspending(__db) {
      super@StudioDao_Impl.cache(news)
    }
  }

  public override fun palettes(): Flow<List<PaletteEntity>> {
    // Palettes come back newest first by createdAt.
    val _sql: String = "SELECT * FROM PaletteEntity ORDER BY createdAt DESC"
    // createFlow emits the current list and runs the query again whenever PaletteEntity is
    // written, for example after save, delete or favorite, so collectors see changes without
    // polling.
    return createFlow(__db, false, arrayOf("PaletteEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement even when a column lookup or row read
      // throws.
      try {
        // Column positions are looked up by name once, before the loop; a missing column throws
        // instead of silently reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfColors: Int = getColumnIndexOrThrow(_stmt, "colors")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfFavorite: Int = getColumnIndexOrThrow(_stmt, "favorite")
        val _result: MutableList<PaletteEntity> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one, so an empty
        // table gives an empty list.
        while (_stmt.step()) {
          val _item: PaletteEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpColors: String
          _tmpColors = _stmt.getText(_columnIndexOfColors)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpFavorite: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfFavorite).toInt()
          // Any nonzero stored value counts as true, which matches the 1 or 0 written in bind.
          _tmpFavorite = _tmp != 0
          _item = PaletteEntity(
            id = _tmpId,
            colors = _tmpColors,
            createdAt = _tmpCreatedAt,
            favorite = _tmpFavorite,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun recent(): Flow<List<RecentColor>> {
    // Only the 20 newest colours by usedAt are returned; older rows stay in the table because
    // nothing here deletes them.
    val _sql: String = "SELECT * FROM RecentColor ORDER BY usedAt DESC LIMIT 20"
    // The query runs again after any write to RecentColor, such as recent(c) recording a colour.
    return createFlow(__db, false, arrayOf("RecentColor")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfHex: Int = getColumnIndexOrThrow(_stmt, "hex")
        val _columnIndexOfUsedAt: Int = getColumnIndexOrThrow(_stmt, "usedAt")
        val _result: MutableList<RecentColor> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecentColor
          val _tmpHex: String
          _tmpHex = _stmt.getText(_columnIndexOfHex)
          val _tmpUsedAt: Long
          _tmpUsedAt = _stmt.getLong(_columnIndexOfUsedAt)
          _item = RecentColor(
            hex = _tmpHex,
            usedAt = _tmpUsedAt,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun news(): Flow<List<NewsEntity>> {
    val _sql: String = "SELECT * FROM NewsEntity ORDER BY publishedAt DESC"
    // The list is emitted again whenever NewsEntity changes, including saveNews toggles and bulk
    // writes from insertNews or cache.
    return createFlow(__db, false, arrayOf("NewsEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPublisher: Int = getColumnIndexOrThrow(_stmt, "publisher")
        val _columnIndexOfPublishedAt: Int = getColumnIndexOrThrow(_stmt, "publishedAt")
        val _columnIndexOfAnnouncedAt: Int = getColumnIndexOrThrow(_stmt, "announcedAt")
        val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_stmt, "sourceUrl")
        val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(_stmt, "imageUrl")
        val _columnIndexOfColorCodes: Int = getColumnIndexOrThrow(_stmt, "colorCodes")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfIsOfficialAnnouncement: Int = getColumnIndexOrThrow(_stmt,
            "isOfficialAnnouncement")
        val _columnIndexOfLastVerifiedAt: Int = getColumnIndexOrThrow(_stmt, "lastVerifiedAt")
        val _columnIndexOfSaved: Int = getColumnIndexOrThrow(_stmt, "saved")
        val _result: MutableList<NewsEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: NewsEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSummary: String
          _tmpSummary = _stmt.getText(_columnIndexOfSummary)
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPublisher: String
          _tmpPublisher = _stmt.getText(_columnIndexOfPublisher)
          val _tmpPublishedAt: Long
          _tmpPublishedAt = _stmt.getLong(_columnIndexOfPublishedAt)
          val _tmpAnnouncedAt: Long?
          if (_stmt.isNull(_columnIndexOfAnnouncedAt)) {
            _tmpAnnouncedAt = null
          } else {
            _tmpAnnouncedAt = _stmt.getLong(_columnIndexOfAnnouncedAt)
          }
          val _tmpSourceUrl: String
          _tmpSourceUrl = _stmt.getText(_columnIndexOfSourceUrl)
          val _tmpImageUrl: String?
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImageUrl = null
          } else {
            _tmpImageUrl = _stmt.getText(_columnIndexOfImageUrl)
          }
          val _tmpColorCodes: String
          _tmpColorCodes = _stmt.getText(_columnIndexOfColorCodes)
          val _tmpContentType: String
          _tmpContentType = _stmt.getText(_columnIndexOfContentType)
          val _tmpIsOfficialAnnouncement: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsOfficialAnnouncement).toInt()
          _tmpIsOfficialAnnouncement = _tmp != 0
          val _tmpLastVerifiedAt: Long
          _tmpLastVerifiedAt = _stmt.getLong(_columnIndexOfLastVerifiedAt)
          val _tmpSaved: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSaved).toInt()
          _tmpSaved = _tmp_1 != 0
          _item = NewsEntity(
            id = _tmpId,
            title = _tmpTitle,
            summary = _tmpSummary,
            language = _tmpLanguage,
            category = _tmpCategory,
            publisher = _tmpPublisher,
            publishedAt = _tmpPublishedAt,
            announcedAt = _tmpAnnouncedAt,
            sourceUrl = _tmpSourceUrl,
            imageUrl = _tmpImageUrl,
            colorCodes = _tmpColorCodes,
            contentType = _tmpContentType,
            isOfficialAnnouncement = _tmpIsOfficialAnnouncement,
            lastVerifiedAt = _tmpLastVerifiedAt,
            saved = _tmpSaved,
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun savedNewsIds(): List<String> {
    val _sql: String = "SELECT id FROM NewsEntity WHERE saved=1"
    // The arguments mean a read-only connection with no transaction; the query runs once per call
    // and is not observed.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is used because the query selects only id.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(id: String) {
    val _sql: String = "DELETE FROM PaletteEntity WHERE id=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters are 1-based, so the single ? takes index 1.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // step() runs the DELETE; deleting an id that does not exist changes nothing and raises no
        // error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun favorite(id: String) {
    // NOT turns a stored 1 into 0 and a 0 into 1, so calling this twice restores the original
    // value; an unknown id updates no rows.
    val _sql: String = "UPDATE PaletteEntity SET favorite=NOT favorite WHERE id=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun saveNews(id: String) {
    // Flips saved with the same toggle, so the item then either appears in savedNewsIds or drops
    // out of it.
    val _sql: String = "UPDATE NewsEntity SET saved=NOT saved WHERE id=?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every field bound here is text, an integer or a boolean, and none
     * of them needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
