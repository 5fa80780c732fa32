/*
 * A WorkManager coroutine worker refreshes the cached news list, either from a configured JSON
 * feed or, when none is set, from the built-in RSS sources. doWork reads the feed setting from the
 * preferences DataStore, downloads and size-limits the body, turns each JSON item into a
 * NewsEntity and passes the list, deduplicated by source URL, to the DAO's cache call. Both paths
 * record the outcome in preferences: a verification time and a cleared error flag on success, or a
 * set error flag on failure. refresh enqueues the worker as unique work that needs a network
 * connection.
 */
package com.daldevel.colorreference.preview

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import java.io.ByteArrayOutputStream
import java.net.URI
import java.util.concurrent.TimeUnit

class NewsSync(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    /**
     * Runs on the IO dispatcher because the network calls and stream reads block.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val prefs = applicationContext.preferences
        val endpoint = prefs.data.first()[PrefKeys.feed].orEmpty()
        // Without a configured JSON feed, fall back to the built-in RSS sources
        if (endpoint.isBlank()) return@withContext syncRss()
        try {
            // A non-https or malformed URL throws here, which the catch below turns into a
            // failure.
            require(URI(endpoint).scheme == "https")
            // Redirects are disabled, so a 3xx reply counts as unsuccessful and fails the check.
            val client = OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).followRedirects(false).build()
            val body = client.newCall(Request.Builder().url(endpoint).build()).execute().use { response ->
                check(response.isSuccessful)
                // Response size is capped at 1 MB, both by header and while reading
                require((response.body?.contentLength() ?: 0L) <= 1_000_000L)
                val out = ByteArrayOutputStream()
                val input = response.body!!.byteStream()
                val buffer = ByteArray(8192)
                var read = input.read(buffer)
                while (read != -1) {
                    // The running total is checked before each write, so a body with an unknown
                    // (-1) or wrong Content-Length still stops at the cap: with 995,000 bytes
                    // buffered, an 8,192-byte read throws.
                    require(out.size() + read <= 1_000_000)
                    out.write(buffer, 0, read)
                    read = input.read(buffer)
                }
                out.toString("UTF-8")
            }
            // More than 500 items fails the whole sync, and nothing is cached.
            val array = JSONArray(body); require(array.length() <= 500)
            // A missing required field throws and fails the entire batch. Titles are cut to 300
            // characters and summaries to 1500. distinctBy keeps the first item for each
            // sourceUrl.
            val records = (0 until array.length()).map { index ->
                val item = array.getJSONObject(index)
                val sourceUrl = item.getString("sourceUrl")
                require(URI(sourceUrl).scheme == "https")
                // Codes that Rgb.parse rejects are dropped, and a missing array gives an empty
                // string.
                val colors = item.optJSONArray("colorCodes")?.let { values -> (0 until values.length()).mapNotNull { Rgb.parse(values.getString(it))?.hex() }.joinToString(",") } ?: ""
                NewsEntity(
                    item.getString("id"), item.getString("title").take(300), item.getString("summary").take(1500),
                    item.getString("language"), item.getString("category"), item.getString("publisher"),
                    item.getLong("publishedAt"), if (item.isNull("announcedAt")) null else item.getLong("announcedAt"),
                    sourceUrl, null, colors, item.getString("contentType"), item.getBoolean("isOfficialAnnouncement"), item.getLong("lastVerifiedAt")
                )
            }.distinctBy { it.sourceUrl }
            StudioDb.get(applicationContext).dao().cache(records)
            prefs.edit {
                it[PrefKeys.verified] = System.currentTimeMillis()
                it[PrefKeys.feedError] = false
            }
            Result.success()
        } catch (_: Exception) {
            prefs.edit { it[PrefKeys.feedError] = true }
            Result.failure()
        }
    }

    private suspend fun syncRss(): Result {
        val client = OkHttpClient.Builder()
            .callTimeout(25, TimeUnit.SECONDS)
            .followSslRedirects(false)
            .build()
        // A single timestamp is shared by every parsed record and by the stored verification time.
        val now = System.currentTimeMillis()
        val records = mutableListOf<NewsEntity>()
        var successfulSources = 0
        defaultFeeds.forEach { source ->
            // A failing source is skipped; the others are still read
            try {
                val xml = client.newCall(
                    Request.Builder()
                        .url(source.url)
                        .header("User-Agent", "DALDEVEL-ColorReferenceStudio/1.0 RSS Reader")
                        .build()
                ).execute().use { response ->
                    check(response.isSuccessful)
                    require((response.body?.contentLength() ?: 0L) <= 4_000_000L)
                    val out = ByteArrayOutputStream()
                    val stream = response.body!!.byteStream()
                    val buffer = ByteArray(8192)
                    var read = stream.read(buffer)
                    while (read != -1) {
                        require(out.size() + read <= 4_000_000)
                        out.write(buffer, 0, read)
                        read = stream.read(buffer)
                    }
                    out.toString("UTF-8")
                }
                // Records are added only after the source is fully read and parsed, so a failing
                // source adds nothing.
                records.addAll(RssFeed.parse(xml, source, now))
                successfulSources++
            } catch (_: Exception) {
            }
        }

        val prefs = applicationContext.preferences
        // The sync fails only when every source failed; partial results are still cached.
        if (successfulSources == 0) {
            prefs.edit { it[PrefKeys.feedError] = true }
            return Result.failure()
        }

        StudioDb.get(applicationContext).dao().cache(records.distinctBy { it.sourceUrl })
        prefs.edit {
            it[PrefKeys.verified] = now
            it[PrefKeys.feedError] = false
        }
        return Result.success()
    }

    companion object {
        fun refresh(c: Context) {
            // With KEEP, a call made while a refresh is pending or running is ignored.
            WorkManager.getInstance(c).enqueueUniqueWork(
                "news-refresh", ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(NewsSync::class.java).setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build()
            )
        }
    }
}
