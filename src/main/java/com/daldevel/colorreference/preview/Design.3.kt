package com.daldevel.colorreference.preview

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.Preferences
import androidx.window.layout.FoldingFeature

private val Navy = Color(0xFF101F3B)

@Composable
private fun BoxWithConstraintsScope.StudioContent(
    settings: MutableState<Boolean>,
    settingsLabel: String,
    scheme: ColorScheme,
    vm: StudioViewModel,
    uiState: State<StudioUiState>,
    fold: FoldingFeature?,
    tabState: SaveableStateHolder,
    db: StudioDao,
    prefs: Preferences,
) {
    // Below 480dp of height the header drops its subtitle, uses 4dp vertical padding, and the rail
    // turns compact.
    val shortWindow = maxHeight < 480.dp
    // The side rail needs at least 600dp of width and 240dp of height; otherwise navigation floats
    // at the bottom of the pane instead.
    val rail = maxWidth >= 600.dp && maxHeight >= 240.dp
    Column {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = if (shortWindow) 4.dp else 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(34.dp).clip(RoundedCornerShape(12.dp)).background(Navy), contentAlignment = Alignment.Center) {
                    Canvas(Modifier.size(20.dp)) { drawAccent() }
                }
                Column {
                    Text("NORTHFIELD LABS", style = MaterialTheme.typography.labelLarge, letterSpacing = 1.4.sp)
                    if (!shortWindow) {
                        Text("Color Reference Studio", style = MaterialTheme.typography.labelSmall, color = scheme.onSurfaceVariant, letterSpacing = 0.sp)
                    }
                }
            }
            // The icon carries no text, so the semantics label is this button's only accessible
            // name.
            Box(
                glass(Modifier.size(48.dp), 50)
                    .clickable { settings.value = !settings.value }
                    .semantics { contentDescription = settingsLabel },
                contentAlignment = Alignment.Center,
            ) {
                StudioIcon(4, scheme.onSurface)
            }
        }
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            if (rail) GlassNavigation(uiState.value.tab, rail = true, compact = shortWindow) { vm.select(it) }
            val density = LocalDensity.current
            // Holds Offset.Zero until the first onGloballyPositioned pass, so the first frame
            // measures the hinge from the root origin; the position update then recomposes with
            // pane-relative values.
            var paneOffset by remember { mutableStateOf(Offset.Zero) }
            Box(Modifier.weight(1f).fillMaxHeight()) {
                // The 84dp bottom padding keeps pane content clear of the floating navigation bar;
                // with the rail there is no bar to avoid, so it is zero.
                Box(
                    Modifier.fillMaxSize().padding(bottom = if (rail) 0.dp else 84.dp).onGloballyPositioned { paneOffset = it.positionInRoot() },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The fold's bounds are shifted into the pane's own coordinates before converting to dp.
                    val hinge = fold?.let { feature ->
                        val vertical = feature.orientation == FoldingFeature.Orientation.VERTICAL
                        // For a vertical fold with bounds.left = 1200px and the pane starting at x
                        // = 240px beside the rail, start is 960px, which at density 2.0 becomes
                        // 480dp.
                        val start = if (vertical) feature.bounds.left - paneOffset.x else feature.bounds.top - paneOffset.y
                        val end = if (vertical) feature.bounds.right - paneOffset.x else feature.bounds.bottom - paneOffset.y
                        with(density) { PaneHinge(vertical, start.toDp(), end.toDp()) }
                    }
                    // The hinge is null when no fold is reported, so pane content must handle an
                    // absent hinge.
                    CompositionLocalProvider(LocalPaneHinge provides hinge) {
                        paneContent(tabState, uiState, vm, db, prefs)
                    }
                }
                // Without the rail, the navigation bar floats over the bottom of the pane.
                if (!rail) Box(Modifier.align(Alignment.BottomCenter).padding(horizontal = 20.dp, vertical = 10.dp)) {
                     GlassNavigation(uiState.value.tab, rail = false) { vm.select(it) }
                }
            }
        }
    }
}
