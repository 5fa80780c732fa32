package com.daldevel.colorreference.preview

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.datastore.preferences.core.Preferences

private val Orange = Color(0xFFF4773C)

/**
 * Defaults to false, so without a provider the light palette is drawn.
 */
private val LocalStudioDark: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

/** Vertical gradient background with two soft radial glows, tinted for the dark or light theme. */
@Composable
fun StudioBackdrop() {
    val dark = LocalStudioDark.current
    Canvas(Modifier.fillMaxSize()) {
        drawRect(
            Brush.verticalGradient(
                if (dark) listOf(Color(0xFF0A1325), Color(0xFF172844), Color(0xFF101C32))
                else listOf(Color(0xFFF6F8FC), Color(0xFFF0F3F8), Color(0xFFF6F7FA)),
            )
        )
        // Brush and circle share center and radius, so the glow fades to transparent exactly at
        // the circle's edge instead of being clipped.
        drawCircle(
            Brush.radialGradient(
                colors = listOf(Orange.copy(alpha = if (dark) 0.08f else 0.025f), Color.Transparent),
                center = Offset(size.width * 0.95f, size.height * 0.25f),
                radius = size.width * 0.8f,
            ),
            radius = size.width * 0.8f,
            center = Offset(size.width * 0.95f, size.height * 0.25f),
        )
        drawCircle(
            Brush.radialGradient(
                colors = listOf(Color(0xFF8CB7F5).copy(alpha = if (dark) 0.08f else 0.04f), Color.Transparent),
                center = Offset(0f, size.height * 0.64f),
                radius = size.width,
            ),
            radius = size.width,
            center = Offset(0f, size.height * 0.64f),
        )
    }
}

/** Shows the screen of the current tab, keeping each tab's saveable state apart. */
@Composable
fun StudioTabContent(
    tabState: SaveableStateHolder,
    state: State<StudioState>,
    vm: StudioViewModel,
    db: StudioDao,
    p: Preferences,
) {
    // Keying by the tab index keeps each tab's rememberSaveable state under its own key, so
    // returning to a tab restores it.
    tabState.SaveableStateProvider(state.value.tab) {
        // Any tab value other than 0–2, negatives included, shows DiscoverScreen.
        when (state.value.tab) {
            0 -> PickScreen(state.value, vm::onPick, db)
            // Falls back to "HEX" when no format preference is stored.
            1 -> HarmonyScreen(state.value, vm, db, p[PrefKeys.format] ?: "HEX")
            2 -> ReferenceScreen(state.value, vm::onReference, db)
            else -> HingeSafeArea { DiscoverScreen(db, p) }
        }
    }
}
