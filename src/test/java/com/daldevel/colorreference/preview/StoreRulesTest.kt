/*
 * Checks the colour matchers and the Room DAO without any screen: table loading, nearest-match
 * ordering and limits, and what palettes and cached news keep across writes.
 */
package com.daldevel.colorreference.preview

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreRulesTest {
    @Test fun munsellLoadSkipsCommentsAndBlankLinesAndRejectsABadNumber() {
        // The header comment and both blank lines, one of spaces only, are skipped, leaving two
        // rows. #777777 sits near L* 50, so N5 must come before N9. A table with no rows is not
        // connected and finds nothing.
        val m = MunsellColorMatcher.load("# name,L,a,b\n\nN5,51.0,0,0\n   \nN9,90.18,0,0\n".reader())
        assertTrue(m.connected)
        assertEquals(listOf("N5", "N9"), m.findClosest(Rgb.parse("#777777")!!).map { it.code })
        assertFalse(MunsellColorMatcher.load("# only a comment\n".reader()).connected)
        assertEquals(emptyList<ColorMatch>(), MunsellColorMatcher.load("\n".reader()).findClosest(Rgb(.5, .5, .5)))
        // 5l.0 is not a number, so loading must throw instead of skipping the row.
        assertThrows(NumberFormatException::class.java) { MunsellColorMatcher.load("N5,5l.0,0,0\n".reader()) }
    }

    @Test fun labMatcherSortsByDeltaE00AndHonoursTheLimit() {
        val grey = Rgb.parse("#777777")!! // L* 50.03 under D65
        // The entries are given out of order. Results must come nearest first, carry the source
        // label and the table's Lab value, and obey the limit, with −1 giving nothing.
        val m = LicensedLabMatcher(listOf("far" to Vec3(90.0, 0.0, 0.0), "near" to Vec3(50.0, 0.0, 0.0), "mid" to Vec3(60.0, 0.0, 0.0)), ColorEngine.D65, "test table")
        val all = m.findClosest(grey)
        assertEquals(listOf("near", "mid", "far"), all.map { it.code })
        assertEquals(0.03, all[0].deltaE, 0.01); assertEquals("test table", all[0].source); assertEquals(Vec3(50.0, 0.0, 0.0), all[0].lab)
        assertEquals(listOf("near"), m.findClosest(grey, 1).map { it.code })
        assertEquals(emptyList<ColorMatch>(), m.findClosest(grey, -1))
        // Under another white the sample is adapted first: a neutral grey stays neutral.
        assertEquals("near", LicensedLabMatcher(listOf("near" to Vec3(50.0, 0.0, 0.0), "tinted" to Vec3(50.0, -3.0, 3.0)), ColorEngine.C, "C").findClosest(grey, 1).single().code)
    }

    @Test fun daoOnADatabaseFileKeepsPalettesAndSavedNews() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A real file, deleted first so rows from an earlier run cannot leak into the assertions.
        context.deleteDatabase("rules.db")
        val db = Room.databaseBuilder(context, StudioDb::class.java, "rules.db").build()
        val dao = db.dao()
        dao.save(PaletteEntity(id = "a", colors = "#111111", createdAt = 10))
        dao.save(PaletteEntity(id = "c", colors = "#333333", createdAt = 30))
        dao.save(PaletteEntity(id = "b", colors = "#222222", createdAt = 20))
        assertEquals(listOf("c", "b", "a"), dao.palettes().first().map { it.id })
        // favorite toggles, so calling it twice on b returns every palette to false, and the list
        // stays newest first.
        dao.favorite("b")
        assertEquals(listOf(false, true, false), dao.palettes().first().map { it.favorite })
        dao.favorite("b")
        assertEquals(listOf(false, false, false), dao.palettes().first().map { it.favorite })
        dao.delete("c")
        assertEquals(listOf("b", "a"), dao.palettes().first().map { it.id })

        fun story(id: String, title: String) = NewsEntity(id, title, "", "en", "graphic", "P", 1, null, "https://localhost/$id", null, "", "article", false, 0)
        dao.cache(listOf(story("x", "X"), story("y", "Y")))
        dao.saveNews("x")
        // Re-caching must update the title of x while keeping the saved flag that saveNews set,
        // and add z; savedNewsIds reports only x.
        dao.cache(listOf(story("x", "X again"), story("y", "Y again"), story("z", "Z")))
        val news = dao.news().first().associateBy { it.id }
        assertEquals(mapOf("x" to true, "y" to false, "z" to false), news.mapValues { it.value.saved })
        assertEquals("X again", news.getValue("x").title)
        assertEquals(listOf("x"), dao.savedNewsIds())
        db.close()
    }
}
