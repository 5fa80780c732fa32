/*
 * Robolectric tests of the Discover tab, with news served by a local HTTPS MockWebServer. The
 * top-level helpers build that server and its trust setup, route all traffic through one proxy,
 * and build JSON story bodies. Each test starts from a fresh, onboarded install whose feed
 * preference points at the server. Syncing is driven by hand: a test finds the enqueued unique
 * work, marks its constraints met through the WorkManager test driver, then waits for the expected
 * text.
 */
package com.daldevel.colorreference.preview

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Protocol
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import java.text.DateFormat
import java.util.Date

/** Stand-in news host: MockWebServer over HTTPS for [hosts]; NewsSync uses platform trust, so the
 *  certificate goes into a temporary key store named as this JVM's default trust store. HTTP/1.1 only,
 *  so that chunked bodies have no known length. */
fun httpsServer(vararg hosts: String = arrayOf("localhost"), tunnelProxy: Boolean = false): MockWebServer {
    // Each host is added as a subject alternative name, so hostname checks pass for those names.
    val cert = HeldCertificate.Builder().apply { hosts.forEach { addSubjectAlternativeName(it) } }.build()
    val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("news", cert.certificate) }
    // The store is written to a temp file with the password test, and the properties below make it
    // the default trust store for the rest of this JVM.
    val file = File.createTempFile("trust", ".p12").apply { deleteOnExit(); outputStream().use { store.store(it, "test".toCharArray()) } }
    System.setProperty("javax.net.ssl.trustStore", file.path); System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    System.setProperty("javax.net.ssl.trustStorePassword", "test")
    // With tunnelProxy set, the server also answers CONNECT requests from clients that reach it
    // through a proxy.
    return MockWebServer().apply { protocols = listOf(Protocol.HTTP_1_1); useHttps(HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), tunnelProxy) }
}

/** Sends every connection of this JVM through [address] (a dead port makes every host unreachable). */
fun routeAllThrough(address: SocketAddress) = ProxySelector.setDefault(object : ProxySelector() {
    // Every URI gets the same HTTP proxy, so every connection goes to address whatever its host.
    override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, address))
    // Failures are ignored, so the selector keeps returning the same proxy.
    override fun connectFailed(uri: URI, sa: SocketAddress, e: java.io.IOException) {}
})

/**
 * at sets both publishedAt and lastVerifiedAt. colors is inserted as it stands, so it must already
 * be a JSON array.
 */
fun story(id: String, at: Long, url: String = "https://news.example/$id", colors: String = "[]") =
    """{"id":"$id","title":"Story $id","summary":"About $id","language":"en","category":"Fashion","publisher":"Pub","publishedAt":$at,
    "sourceUrl":"$url","colorCodes":$colors,"contentType":"Industry News","isOfficialAnnouncement":false,"lastVerifiedAt":$at}"""

/**
 * Joins the stories into one JSON array as the response body.
 */
fun feed(vararg stories: String) = MockResponse().setBody(stories.joinToString(",", "[", "]"))

@RunWith(RobolectricTestRunner::class)
class DiscoverTest {
    // Made per test instance; the trust properties it sets stay in force for the JVM.
    private val server = httpsServer()
    private val fresh = FreshInstall(onboarded = true)
    private val compose = createAndroidComposeRule<MainActivity>()
    private val feedSetting = object : ExternalResource() {
        // Runs after FreshInstall and before the activity starts, so the first show of Discover
        // already sees the server's URL.
        override fun before() { runBlocking { fresh.context.preferences.edit { it[PrefKeys.feed] = server.url("/feed.json").toString() } } }
    }
    // The rules run in this order: reset the install, write the feed setting, then launch
    // MainActivity.
    @get:Rule val rules: RuleChain = RuleChain.outerRule(fresh).around(feedSetting).around(compose)
    private val ctx: Context get() = fresh.context
    // Saved at construction so stop can restore it after a test installs its own selector.
    private val default = ProxySelector.getDefault()

    // The server is shut down and the default proxy selector restored, because routeAllThrough
    // changes it for the whole JVM.
    @After fun stop() { server.shutdown(); ProxySelector.setDefault(default) }

    private fun openDiscover() {
        // Waits for the tab label, since the activity may not have composed its navigation yet.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Discover").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Discover").performClick(); compose.waitForIdle()
    }

    /** Runs the queued news-refresh work and waits for [text] to show. */
    private fun sync(text: String) {
        // single fails unless exactly one enqueued run exists, so showing Discover must have
        // queued exactly one refresh.
        val work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("news-refresh").get().single { it.state == WorkInfo.State.ENQUEUED }
        // Marking the constraints met lets the test driver run the work now.
        WorkManagerTestInitHelper.getTestDriver(ctx)!!.setAllConstraintsMet(work.id)
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    }

    // nextStartedActivity removes the launch it returns, so each call checks the next one.
    private fun opened(url: String) = shadowOf(compose.activity).nextStartedActivity.let {
        assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(url, it.dataString)
    }

    // The vertical position in the root is used to check list order: smaller means higher.
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test fun feedSyncsOnFirstShowAndRefreshKeepingSaved() {
        // The two stories differ in publish time, and the later one must be listed first.
        server.enqueue(feed(story("old", 1_000_000_000_000), story("new", 1_700_000_000_000)))
        // The error flag is set first so the test can see the sync clear it.
        runBlocking { ctx.preferences.edit { it[PrefKeys.feedError] = true } } // a sync clears it
        openDiscover(); sync("Story new")
        assertTrue(top("Story new") < top("Story old"))
        val prefs = runBlocking { ctx.preferences.data.first() }
        assertEquals(false, prefs[PrefKeys.feedError])
        // The expected text uses the default locale's short date-time format applied to the stored
        // verified time.
        val time = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(prefs[PrefKeys.verified]!!))
        compose.onNodeWithText("Last update: $time").assertExists()
        compose.onAllNodesWithText("Offline: showing saved stories.").assertCountEquals(0)
        // Index 1 is the second star, which belongs to the old story because new is listed above
        // it.
        compose.onAllNodesWithText("☆")[1].performScrollTo().performClick() // star the old story
        compose.waitUntil(5_000) { compose.onAllNodesWithText("★").fetchSemanticsNodes().size == 1 }
        // The second feed repeats both stories and adds a newer one.
        server.enqueue(feed(story("old", 1_000_000_000_000), story("new", 1_700_000_000_000), story("newest", 1_800_000_000_000)))
        compose.onNodeWithText("Refresh").performScrollTo().performClick()
        sync("Story newest")
        assertTrue(top("Story newest") < top("Story new"))
        // The star must survive the refresh, and the DAO must still list old as the only saved id.
        compose.onAllNodesWithText("★").assertCountEquals(1)
        assertEquals(listOf("old"), runBlocking { StudioDb.get(ctx).dao().savedNewsIds() })
    }

    @Test fun withoutFeedSettingUnreadableRssSourcesShowOffline() {
        // With no feed preference the sync reads the RSS sources instead.
        runBlocking { ctx.preferences.edit { it.remove(PrefKeys.feed) } }
        // The proxy points at the server's port and the server is then shut down, so every
        // connection fails.
        routeAllThrough(InetSocketAddress("localhost", server.port).also { server.shutdown() })
        openDiscover(); sync("Offline: showing saved stories.")
        assertEquals(true, runBlocking { ctx.preferences.data.first()[PrefKeys.feedError] })
    }

    @Test fun chipsAndSavedFilterStarTogglesAndStoriesOpen() {
        // A verified time of now keeps the first show from queueing a sync, which the next
        // assertion checks.
        runBlocking { ctx.preferences.edit { it[PrefKeys.verified] = System.currentTimeMillis() } } // no sync on show
        // Two stories, one per category, inserted straight into the database.
        runBlocking { StudioDb.get(ctx).dao().insertNews(listOf(
            NewsEntity("a", "Runway report", "", "en", "Fashion", "Pub", 2, null, "https://news.example/a", null, "", "Industry News", false, 0),
            NewsEntity("b", "Tower review", "", "en", "Architecture", "Pub", 1, null, "https://news.example/b", null, "", "Industry News", false, 0))) }
        openDiscover()
        assertEquals(emptyList<WorkInfo>(), WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("news-refresh").get())
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Tower review").fetchSemanticsNodes().isNotEmpty() }
        // Asserts that each listed title shows exactly once and that every other title is absent.
        fun shown(vararg titles: String) = listOf("Runway report", "Tower review").forEach {
            compose.onAllNodesWithText(it).assertCountEquals(if (it in titles) 1 else 0)
        }
        compose.onNodeWithText("Architecture").performScrollTo().performClick(); shown("Tower review")
        compose.onNodeWithText("Fashion").performScrollTo().performClick(); shown("Runway report")
        compose.onNodeWithText("☆").performScrollTo().performClick() // star the fashion story
        compose.waitUntil(5_000) { compose.onAllNodesWithText("★").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("All").performScrollTo().performClick(); shown("Runway report", "Tower review")
        compose.onNodeWithText("Saved").performScrollTo().performClick(); shown("Runway report")
        // With the Saved filter on, unstarring removes the story from view.
        compose.onNodeWithText("★").performScrollTo().performClick() // unstar: the saved list empties
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Runway report").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("All").performScrollTo().performClick(); shown("Runway report", "Tower review")
        // Tapping a title and pressing Open both launch a VIEW intent for the story's URL; the
        // first Open must open story a.
        compose.onNodeWithText("Tower review").performScrollTo().performClick(); opened("https://news.example/b")
        compose.onAllNodesWithText("Open")[0].performScrollTo().performClick(); opened("https://news.example/a")
    }
}
