package com.daldevel.colorreference.preview

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.Locale

@Composable
fun studioContent(
    scheme: ColorScheme,
    prefs: Preferences,
    activity: MainActivity,
    settings: MutableState<Boolean>,
    scope: CoroutineScope,
    ctx: Context,
    settingsLabel: String,
    vm: StudioViewModel,
    state: State<*>,
    tabState: SaveableStateHolder,
    db: StudioDao,
) {
    MaterialTheme(
        colorScheme = scheme,
        shapes = Shapes(
            small = RoundedCornerShape(16.dp),
            medium = RoundedCornerShape(24.dp),
            large = RoundedCornerShape(32.dp),
        ),
        typography = StudioTypography
    ) {
        Box(
            modifier = Modifier.fillMaxSize().background(scheme.background),
            contentAlignment = Alignment.TopStart
        ) {
            // Drawn first so it stays beneath the page content.
            StudioBackdrop()
            // A missing onboarding flag counts as not done, so the language page shows until the
            // flag is stored as true.
            if (prefs[PrefKeys.onboard] != true) Box(
                Modifier.safeDrawingPadding(),
                contentAlignment = Alignment.TopStart
            ) {
                val current = prefs[PrefKeys.language] ?: Locale.getDefault().toLanguageTag()
                LanguagePage(current) { tag -> scope.launch { applyLanguage(ctx, tag) } }
            }
            else {
                // Keyed on the activity so the layout flow is built once per activity, not on
                // every recomposition.
                val layoutFlow = remember(activity) {
                    WindowInfoTracker.getOrCreate(activity).windowLayoutInfo(activity)
                }
                // Stays null until the first layout info arrives, so the first frames lay out as
                // if there were no separating fold.
                val layout by layoutFlow.collectAsStateWithLifecycle(initialValue = null)
                // First fold that actually separates the screen, if any
                val fold =
                    layout?.displayFeatures?.filterIsInstance<FoldingFeature>()
                        ?.firstOrNull { it.isSeparating }
                // Padding is applied before measuring, so the constraints passed on already
                // exclude system bars and cutouts.
                BoxWithConstraints(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
                    studioConstraintsContent(settings, settingsLabel, scheme, vm, state, fold, tabState, db, prefs, this@BoxWithConstraints)
                }
            }
            // Placed last in the Box so the dialog draws above whichever page is showing.
            if (settings.value) SettingsDialog(prefs) { settings.value = false }
        }
    }
}

private val StudioTypography: Typography = Typography()
