/*
 * Shows a discover screen of design news: stories stream from the DAO, are filtered by a saved
 * flag and a category chip, and are laid out in a row-based grid of StoryCard panels. The
 * WorkManager unique work "news-refresh" is observed so that the refresh button and the
 * empty-state text can reflect a running or queued sync. A default-network callback keeps an
 * online flag current for the offline notes. On first composition, a refresh starts if the stored
 * verification time is more than six hours old. Height decides the compact layout, and width
 * decides the number of grid columns.
 */
package com.daldevel.colorreference.preview

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Each first element is the key compared with entity.category, so it must equal the stored
 * category text exactly; the second element is only the chip label.
 */
val categories = listOf("Fashion" to R.string.fashion,"Architecture" to R.string.architecture,"Interior" to R.string.interior,"Furniture" to R.string.furniture,"Product Design" to R.string.product,"Graphic Design" to R.string.graphic,"Lifestyle" to R.string.lifestyle)

@Composable
fun DiscoverScreen(db: StudioDao, p: Preferences) {
    val context = LocalContext.current; val scope = rememberCoroutineScope()
    val stories by db.news().collectAsStateWithLifecycle(emptyList())
    // An empty category means no category filter, and saved=true keeps only saved stories; both
    // survive configuration changes because they use rememberSaveable.
    var category by rememberSaveable { mutableStateOf("") }; var saved by rememberSaveable { mutableStateOf(false) }
    // Remembered so that recomposition reuses one flow instead of restarting the collection each
    // time.
    val work = remember { WorkManager.getInstance(context).getWorkInfosForUniqueWorkFlow("news-refresh") }
    val jobs by work.collectAsStateWithLifecycle(emptyList())
    // Enqueued work counts as syncing, so the button stays disabled until the job leaves both
    // states; an empty job list gives false.
    val syncing = jobs.any { it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED }
    val connectivity = remember { context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager }
    // Only seeded from activeNetwork; the callback below keeps it current while the screen is
    // shown.
    var online by remember { mutableStateOf(connectivity.activeNetwork != null) }
    DisposableEffect(connectivity) {
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) { online = true }
            // Re-queries instead of setting false, because losing one network can leave another
            // active.
            override fun onLost(network: Network) { online = connectivity.activeNetwork != null }
        }
        // Unregister errors are swallowed so disposal cannot throw.
        connectivity.registerDefaultNetworkCallback(callback); onDispose { runCatching { connectivity.unregisterNetworkCallback(callback) } }
    }
    // Keyed on Unit, so this runs once per entry into composition; a missing timestamp counts as 0
    // and always refreshes. Example: last verified 7 h ago is 25,200,000 ms, which is more than
    // 21,600,000 (6 h), so a refresh starts.
    LaunchedEffect(Unit) { if (System.currentTimeMillis() - (p[PrefKeys.verified] ?: 0L) > 21_600_000L) NewsSync.refresh(context) }
    // Both filters must pass. Example: saved=true and category "Fashion" leave only saved Fashion
    // stories.
    val visible = stories.filter { (!saved || it.saved) && (category.isEmpty() || category == it.category) }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Compact is chosen by available height (below 480 dp); it tightens padding and spacing
        // and hides the subtitle, hero and color cards.
        val compact = maxHeight < 480.dp
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = if (compact) 16.dp else 24.dp, vertical = if (compact) 8.dp else 20.dp), verticalArrangement = Arrangement.spacedBy(if (compact) 12.dp else 24.dp)) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { Text("THE COLOR EDIT  /  04", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, letterSpacing = 2.sp); Text(stringResource(R.string.news_title), style = if (compact) MaterialTheme.typography.titleLarge else MaterialTheme.typography.headlineLarge); if (!compact) Text(stringResource(R.string.news_subtitle), style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        if (!compact) {
        Box(Modifier.fillMaxWidth().heightIn(min = 200.dp).clip(RoundedCornerShape(30.dp)).background(Brush.linearGradient(listOf(Navy, Color(0xFF213C60))))) {
                Canvas(Modifier.matchParentSize()) {
                    // All radii scale with the box height, so the artwork stays proportional.
                    // Drawing order matters: glow, orange disc, navy disc inside it forming a
                    // ring, outline, then the small accent circle.
                    val c = Offset(size.width * 0.83f, size.height * 0.62f)
                    drawCircle(Brush.radialGradient(listOf(Orange.copy(alpha = 0.25f), Color.Transparent), center = c, radius = size.height), radius = size.height, center = c)
                    drawCircle(Brush.linearGradient(listOf(Color(0xFFFFA76B), Orange, Color(0xFFCF4E2A))), radius = size.height * 0.48f, center = c)
                    drawCircle(Navy, radius = size.height * 0.28f, center = c)
                    drawCircle(Color.White.copy(alpha = 0.38f), radius = size.height * 0.48f, center = c, style = Stroke(1.dp.toPx()))
                    drawCircle(Color(0xFFBDCCE5), radius = size.height * 0.12f, center = Offset(size.width * 0.61f, size.height * 0.85f))
                }
                Column(Modifier.padding(24.dp).fillMaxWidth(.66f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("LUMEN HOUSE\nJOURNAL", color = Color.White, style = MaterialTheme.typography.headlineSmall)
                    Text("Design Milk\nDezeen", color = Color(0xFFC7D5EC), style = MaterialTheme.typography.bodyMedium)
                    // The source label changes to the offline string while no network is known.
                    Text(if (online) "RSS / ATOM" else stringResource(R.string.offline), color = Color(0xFFFFB28A), style = MaterialTheme.typography.labelSmall)
                }
        }
        // Each card shows the title of the first story whose contentType equals the literal
        // English label and that is an official announcement; with no match, the await_source text
        // appears instead.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) { listOf(R.string.year_color to "Color of the Year", R.string.month_color to "Color of the Month").forEach { (r, t) -> Box(Modifier.weight(1f).glass(24).padding(16.dp)) { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { Box(Modifier.size(20.dp).clip(CircleShape).background(Orange.copy(alpha = 0.23f))); Text(stringResource(r), style = MaterialTheme.typography.labelLarge); Text(stories.firstOrNull { entity -> entity.contentType == t && entity.isOfficialAnnouncement }?.title ?: stringResource(R.string.await_source), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 3, overflow = TextOverflow.Ellipsis) } } } }
        } // compact omits decorative chrome
        // The timestamp is shown in short date-time form, or "never" when the preference is
        // absent; refresh is disabled while syncing so the same work is not queued again from
        // here.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) { Column { SectionTitle(stringResource(R.string.latest)); Text(stringResource(R.string.last_update, p[PrefKeys.verified]?.let { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(it)) } ?: stringResource(R.string.never)), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }; TextButton(enabled = !syncing, onClick = { NewsSync.refresh(context) }) { Text(stringResource(if (syncing) R.string.syncing else R.string.refresh)) } }
        // The offline note also appears when the feedError preference is true, even with a
        // network.
        if (!online || p[PrefKeys.feedError] == true) Text(stringResource(R.string.offline), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // "All" is selected only when neither filter is active, and it clears both. "Saved"
        // toggles independently of category, and tapping the selected category again clears it.
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) { FilterChip(category == "" && !saved, { category = ""; saved = false }, { Text("All") }, shape = CircleShape); FilterChip(saved, { saved = !saved }, { Text("Saved") }, shape = CircleShape); categories.forEach { (name, resource) -> FilterChip(category == name, { category = if (category == name) "" else name }, { Text(stringResource(resource)) }, shape = CircleShape) } }
        // Shown whenever the filters leave nothing; the syncing text needs both a running or
        // queued job and a network, otherwise the wait message shows above two placeholder bar
        // pairs.
        if (visible.isEmpty()) Panel { Text(stringResource(if (syncing && online) R.string.syncing else R.string.news_wait)); repeat(2) { Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { Box(Modifier.fillMaxWidth(.9f).height(12.dp).clip(CircleShape).background(MaterialTheme.colorScheme.onSurface.copy(alpha = .06f))); Box(Modifier.fillMaxWidth(.6f).height(12.dp).clip(CircleShape).background(MaterialTheme.colorScheme.onSurface.copy(alpha = .04f))) } } }
        // Row-based grid; trailing spacers keep cells of the last row the same width.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Example: 600 dp wide gives 2 columns, 400 dp gives 1 column, and 900 dp or more
            // gives 3 columns.
            val columns = when { maxWidth >= 900.dp -> 3; maxWidth >= 520.dp -> 2; else -> 1 }
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                // Example: 5 stories in 3 columns give rows of 3 and 2, and the last row gets one
                // spacer.
                visible.chunked(columns).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // Saving runs in the screen's coroutine scope, so it is cancelled if the
                        // screen leaves composition. Opening sends an ACTION_VIEW intent for the
                        // story's sourceUrl.
                        row.forEach { entity -> Box(Modifier.weight(1f)) { StoryCard(entity, { scope.launch { db.saveNews(entity.id) } }) { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(entity.sourceUrl))) } } }
                        repeat(columns - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
        Text(stringResource(R.string.source_note), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
}

/**
 * Draws one story as a panel with publisher and date, the title, an optional summary, the original
 * language, and open and save actions; the caller decides what those actions do.
 */
@Composable
fun StoryCard(n: NewsEntity, onSave: () -> Unit, onOpen: () -> Unit) {
    Panel {
        // publishedAt is read as epoch milliseconds and formatted as a short date in the default
        // locale.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) { Text(n.publisher.uppercase(), style = MaterialTheme.typography.labelSmall, letterSpacing = 1.5.sp, color = MaterialTheme.colorScheme.onSurfaceVariant); Text(DateFormat.getDateInstance(DateFormat.SHORT).format(Date(n.publishedAt)), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        Text(n.title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.clickable(onClick = onOpen))
        // Blank summaries are skipped so that no empty text line takes up space.
        if (n.summary.isNotBlank()) Text(n.summary, style = MaterialTheme.typography.bodyMedium)
        Text(stringResource(R.string.original, n.language), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The title and the open button share onOpen; the star reflects the entity's saved flag as
        // it is passed in, so it changes only when a new entity arrives from the flow.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) { TextButton(onClick = onOpen, modifier = Modifier.weight(1f)) { Text(stringResource(R.string.open_story), maxLines = 1) }; TextButton(onClick = onSave) { Text(if (n.saved) "★" else "☆", fontSize = 22.sp) } }
    }
}
