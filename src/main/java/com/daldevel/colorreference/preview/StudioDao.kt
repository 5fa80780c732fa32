/*
 * Room access to cached news, recently used colors and saved palettes; reads come back as Flows
 * and writes are suspend calls.
 */
package com.daldevel.colorreference.preview

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

// cache keeps the saved flag of articles that are already stored
@Dao interface StudioDao { @Query("SELECT id FROM news WHERE isSaved = 1") suspend fun savedNewsIds(): List<String>; @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun insertNews(news: List<NewsEntity>); @Query("UPDATE news SET isSaved = 1 WHERE id = :id") suspend fun saveNews(id: String); @Query("SELECT * FROM news ORDER BY publishedAt DESC") fun news(): Flow<List<NewsEntity>>; suspend fun cache(news: List<NewsEntity>) { val saved = savedNewsIds().toSet(); insertNews(news.map { it.copy(saved = it.id in saved) }) }
    /**
     * Emits only the 12 most recently used colors, even though older rows stay in the table.
     */
    @Query("SELECT * FROM recent_colors ORDER BY usedAt DESC LIMIT 12") fun recent(): Flow<List<RecentColor>>
    /**
     * With REPLACE, inserting a color whose primary key already exists overwrites that row and its
     * usedAt.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun recent(c: RecentColor)
    @Query("SELECT * FROM palettes ORDER BY createdAt DESC") fun palettes(): Flow<List<PaletteEntity>>
    /**
     * Uses the default ABORT conflict rule, so saving a palette whose id already exists fails.
     */
    @Insert suspend fun save(p: PaletteEntity)
    @Query("DELETE FROM palettes WHERE id = :id") suspend fun delete(id: String)
    /**
     * Flips favorite between true and false on each call.
     */
    @Query("UPDATE palettes SET favorite = NOT favorite WHERE id = :id") suspend fun favorite(id: String)
}
