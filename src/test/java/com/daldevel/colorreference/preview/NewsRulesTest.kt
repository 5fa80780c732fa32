/*
 * Checks the news rules at two levels. RssFeed parsing and classification are called directly on
 * literal feeds. NewsSync runs as a real worker against a local MockWebServer and is judged by its
 * Result, the Room news cache and the feedError preference. Nothing clears the cache or the flag
 * between sync() calls, so later assertions in a test see what earlier syncs left behind.
 */
package com.daldevel.colorreference.preview

import androidx.datastore.preferences.core.edit
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.net.ProxySelector
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class NewsRulesTest {
    @get:Rule val fresh = FreshInstall(onboarded = true)
    private val source = FeedSource("Pub", "https://pub.example/feed", "Lifestyle")
    private val server = httpsServer()
    /**
     * Captured when the test object is built, before routeAllThrough can replace it, so stop() can
     * put it back.
     */
    private val default = ProxySelector.getDefault()

    @After fun stop() { server.shutdown(); ProxySelector.setDefault(default) }

    private fun ms(iso: String) = Instant.parse(iso).toEpochMilli()
    /**
     * The defaults give a titled item with an https link and a valid RFC 822 date, so each variant
     * below breaks exactly one rule; date = "" leaves the item undated.
     */
    private fun item(n: Any, link: String = "https://pub.example/$n", date: String = "<pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate>") =
        "<item><title>T$n</title><link>$link</link>$date</item>"

    /**
     * Of the six RSS items only Tchair and New survive; the http link, the missing date, the
     * unparseable date and the blank title each drop one. New is dated through dc:date, so March
     * sorts it ahead of January. Its Runway category maps to Fashion, and Tchair, whose text holds
     * chair, is expected as Furniture.
     */
    @Test fun rssAndAtomKeepTitledHttpsDatedItemsNewestFirst() {
        val rss = """<?xml version="1.0"?><rss xmlns:dc="http://purl.org/dc/elements/1.1/"><channel><title>C</title><link>https://pub.example/</link>
            ${item("chair")}<item><title>New</title><link>https://pub.example/new</link><dc:date>2024-03-01T00:00:00Z</dc:date><category>Runway</category></item>
            ${item("http", "http://pub.example/http")}${item("undated", date = "")}${item("bad", date = "<pubDate>yesterday</pubDate>")}
            <item><title> </title><link>https://pub.example/blank</link><pubDate>Tue, 02 Jan 2024 10:00:00 GMT</pubDate></item></channel></rss>"""
        val items = RssFeed.parse(rss, source, 7)
        assertEquals(listOf("New", "Tchair"), items.map { it.title })
        assertEquals(listOf(ms("2024-03-01T00:00:00Z"), ms("2024-01-02T10:00:00Z")), items.map { it.publishedAt })
        assertEquals(listOf("Fashion", "Furniture"), items.map { it.category })
        assertEquals(listOf("Pub", "Pub"), items.map { it.publisher }); assertEquals(7L, items[0].lastVerifiedAt)
        // The entry must skip the rel="replies" link for the plain one and take published over the
        // later updated date. Matching no keyword, it falls back to the source's category.
        val atom = """<feed xmlns="http://www.w3.org/2005/Atom"><title>F</title><entry><title>Entry</title>
            <link rel="replies" href="https://pub.example/comments"/><link href="https://pub.example/e"/>
            <updated>2024-05-01T00:00:00Z</updated><published>2024-04-01T00:00:00Z</published></entry></feed>"""
        val entry = RssFeed.parse(atom, source, 0).single()
        assertEquals("https://pub.example/e", entry.sourceUrl); assertEquals(ms("2024-04-01T00:00:00Z"), entry.publishedAt)
        assertEquals("Lifestyle", entry.category)
    }

    @Test fun rssRefusesDoctypeAndKeepsAtMost100() {
        assertThrows(IllegalArgumentException::class.java) { RssFeed.parse("<!doctype rss><rss><channel>${item(1)}</channel></rss>", source, 0) }
        // All 120 items share one date, so only the count is checked, and it must be cut to 100.
        assertEquals(100, RssFeed.parse((1..120).joinToString("", "<rss><channel>", "</channel></rss>") { item(it) }, source, 0).size)
    }

    /**
     * Each text mixes words from two groups, and the expected answer is the earlier group, which
     * pins the order Fashion, Interior, Furniture, Graphic Design. colour yields the fallback
     * passed as second argument.
     */
    @Test fun classifyTakesTheFirstMatchingGroup() {
        val cases = mapOf("Runway paint" to "Fashion", "paint sofa" to "Interior", "sofa branding" to "Furniture",
            "branding House" to "Graphic Design", "building" to "Architecture", "colour" to "Lifestyle")
        cases.forEach { (text, category) -> assertEquals(text, category, RssFeed.classify(text, "Lifestyle")) }
    }

    /**
     * A null response enqueues nothing, for cases where no request should reach the server. The
     * worker is built and run directly, with no WorkManager scheduling.
     */
    private fun sync(response: MockResponse?, feed: String = server.url("/feed.json").toString()): Result {
        response?.let(server::enqueue)
        runBlocking { fresh.context.preferences.edit { it[PrefKeys.feed] = feed } }
        return runBlocking { TestListenableWorkerBuilder<NewsSync>(fresh.context).build().doWork() }
    }
    private fun cached() = runBlocking { StudioDb.get(fresh.context).dao().news().first() }
    private fun failed() = runBlocking { fresh.context.preferences.data.first()[PrefKeys.feedError] }

    @Test fun newsSyncRefusesUnsafeOrOversizedFeeds() {
        val ok = story("ok", 1)
        // The http URL must fail before any connection, as the zero request count confirms.
        assertEquals(Result.failure(), sync(null, server.url("/feed.json").toString().replace("https:", "http:")))
        assertEquals(0, server.requestCount)
        assertEquals(Result.failure(), sync(feed(ok, story("plain", 2, url = "http://news.example/plain"))))
        assertEquals(Result.failure(), sync(feed(*Array(501) { story("$it", 1L + it) })))
        val json = "[$ok]"
        // The padding makes the body exactly 1,000,001 ASCII bytes, one over the limit, while the
        // 1,000,000-byte copy below passes. A chunked body sends no Content-Length, so the size is
        // known only while reading.
        assertEquals(Result.failure(), sync(MockResponse().setChunkedBody(" ".repeat(1_000_001 - json.length) + json, 8192)))
        assertEquals(emptyList<NewsEntity>(), cached()); assertEquals(true, failed())
        assertEquals(Result.success(), sync(MockResponse().setChunkedBody(" ".repeat(1_000_000 - json.length) + json, 8192)))
        assertEquals(Result.success(), sync(feed(*Array(500) { story("$it", 1L + it) })))
        // 501 is the ok story plus the 500 numbered ones, so successful syncs add to the cache,
        // and success resets the flag to false.
        assertEquals(501, cached().size); assertEquals(false, failed())
    }

    @Test fun newsSyncDropsBadColourCodesAndTakesNullAnnouncementAsAbsent() {
        // Expected to keep #ff0000 upper-cased, expand the hashless 0f0 to #00FF00, and drop nope
        // and the five-digit #12345.
        assertEquals(Result.success(), sync(feed(story("c", 1, colors = """["#ff0000","nope","0f0","#12345"]"""))))
        assertEquals("#FF0000,#00FF00", cached().single().colorCodes)
        assertEquals(Result.success(), sync(feed(story("n", 2).replace("}", ""","announcedAt":null}"""), story("a", 3).replace("}", ""","announcedAt":4}"""))))
        // Only story a carries a value; the explicit null of n and the missing field of c both end
        // up null.
        assertEquals(listOf(4L, null, null), cached().map { it.announcedAt })
    }

    /**
     * Unlike sync(), this test writes no feed URL. Two RSS sources are fetched through a CONNECT
     * proxy; the first answers with one item and the second with HTTP 500, and one readable source
     * is enough for success.
     */
    @Test fun rssFallbackNeedsOneReadableSource() {
        val proxy = httpsServer("design-milk.com", "www.dezeen.com", tunnelProxy = true)
        // After answering CONNECT, the connection switches to TLS so the tunnelled GET can be
        // served.
        val tunnel = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
        for (reply in listOf(tunnel, MockResponse().setBody("<rss><channel>${item("sofa")}</channel></rss>"), tunnel, MockResponse().setResponseCode(500))) proxy.enqueue(reply)
        routeAllThrough(InetSocketAddress("localhost", proxy.port))
        // Set beforehand so the later false proves the fallback clears it.
        runBlocking { fresh.context.preferences.edit { it[PrefKeys.feedError] = true } }
        assertEquals(Result.success(), runBlocking { TestListenableWorkerBuilder<NewsSync>(fresh.context).build().doWork() })
        assertEquals(listOf("Design Milk" to "Furniture"), cached().map { it.publisher to it.category })
        assertEquals(false, failed())
        // One tunnel, then one GET, for each host, first source before second.
        assertEquals(listOf("CONNECT design-milk.com:443 HTTP/1.1", "GET /feed/ HTTP/1.1", "CONNECT www.dezeen.com:443 HTTP/1.1", "GET /feed/ HTTP/1.1"),
            List(4) { proxy.takeRequest().requestLine })
        proxy.shutdown()
    }
}
