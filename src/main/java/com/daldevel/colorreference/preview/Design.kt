package com.daldevel.colorreference.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch

val Navy = Color(0xFF101F3B)
val Orange = Color(0xFFF4773C)

val Pretendard = FontFamily(
    Font(R.font.pretendard_regular, weight = FontWeight.Normal),
    Font(R.font.pretendard_semibold, weight = FontWeight.SemiBold),
    Font(R.font.pretendard_semibold, weight = FontWeight.Bold),
)

val StudioTypography = Typography(
    displayLarge = TextStyle(fontFamily = Pretendard, fontWeight = FontWeight.SemiBold, fontSize = 56.sp, lineHeight = 60.sp, letterSpacing = (-2).sp),
    headlineLarge = TextStyle(fontFamily = Pretendard, fontWeight = FontWeight.SemiBold, fontSize = 28.sp, lineHeight = 36.sp, letterSpacing = (-0.5).sp),
    headlineSmall = TextStyle(fontFamily = Pretendard, fontWeight = FontWeight.SemiBold, fontSize = 26.sp, lineHeight = 32.sp, letterSpacing = (-0.7).sp),
    titleLarge = TextStyle(fontFamily = Pretendard, fontWeight = FontWeight.SemiBold, fontSize = 22.sp, lineHeight = 30.sp, letterSpacing = (-0.5).sp),
    titleMedium = TextStyle(fontFamily = Pretendard, fontWeight = FontWeight.SemiBold, fontSize = 17.sp, lineHeight = 24.sp),
    bodyLarge = TextStyle(fontFamily = Pretendard, fontSize = 16.sp, lineHeight = 25.sp),
    bodyMedium = TextStyle(fontFamily = Pretendard, fontSize = 14.sp, lineHeight = 22.sp),
    bodySmall = TextStyle(fontFamily = Pretendard, fontSize = 12.sp, lineHeight = 19.sp),
    labelLarge = TextStyle(fontFamily = Pretendard, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, lineHeight = 20.sp),
    labelMedium = TextStyle(fontFamily = Pretendard, fontWeight = FontWeight.SemiBold, fontSize = 12.sp, lineHeight = 16.sp),
    labelSmall = TextStyle(fontFamily = Pretendard, fontSize = 12.sp, lineHeight = 18.sp),
)

/**
 * False is only the fallback outside Studio; inside, descendants read the resolved theme,
 * including the system choice, rather than the raw preference.
 */
val LocalStudioDark = staticCompositionLocalOf { false }

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Studio(activity: MainActivity, vm: StudioViewModel = viewModel()) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Nothing below composes until the preferences store emits its first snapshot; until then the
    // null initial value makes Studio return early and draw nothing.
    val p = getPreferences(ctx).data.collectAsStateWithLifecycle(initialValue = null).value ?: return
    val s by vm.state.collectAsStateWithLifecycle()
    val tabState = rememberSaveableStateHolder()
    // Remembered so the DAO is looked up once rather than on every recomposition.
    val db = remember { StudioDb.get(ctx).dao() }
    // Saveable so an open settings dialog stays open across configuration changes.
    var settings by rememberSaveable { mutableStateOf(false) }
    // Only the exact strings "dark" and "light" force a theme; a missing key, "auto" or any other
    // value follows the system setting.
    val dark = when (p[PrefKeys.theme]) { "dark" -> true; "light" -> false; else -> isSystemInDarkTheme() }
    val scheme: ColorScheme = if (dark) darkColorScheme(
        primary = Color(0xFFFFAE82),
        onPrimary = Navy,
        primaryContainer = Orange.copy(alpha = 0.20f),
        onPrimaryContainer = Color(0xFFFFC5A5),
        secondary = Color(0xFFABC3ED),
        secondaryContainer = Color(0xFF48332F),
        onSecondaryContainer = Color(0xFFFFD0B5),
        background = Color(0xFF0B1426),
        surface = Color(0xFF15223A),
        onSurface = Color(0xFFF0F4FC),
        surfaceVariant = Color(0xFF233149),
        onSurfaceVariant = Color(0xFFACB8CD),
        outline = Color(0xFF66748D),
    ) else lightColorScheme(
        primary = Navy,
        onPrimary = Color.White,
        primaryContainer = Color(0xFFFFE3D4),
        onPrimaryContainer = Navy,
        secondary = Orange,
        secondaryContainer = Color(0xFFFFE3D4),
        onSecondaryContainer = Navy,
        background = Color(0xFFEFF3FA),
        surface = Color(0xFFFAFCFF),
        onSurface = Navy,
        surfaceVariant = Color(0xFFE8EEF8),
        onSurfaceVariant = Color(0xFF63728B),
        outline = Color(0xFFAAB7CE),
    )

    val settingsLabel = stringResource(R.string.settings)
    CompositionLocalProvider(
        LocalStudioDark provides dark,
        LocalContentColor provides scheme.onSurface,
    ) {
        MaterialTheme(colorScheme = scheme, typography = StudioTypography) {
            val typo = MaterialTheme.typography
            // The background comes before the padding, so it fills the whole screen and only the
            // content is inset.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(scheme.background)
                    .padding(horizontal = 20.dp)
                    .padding(top = 10.dp, bottom = 16.dp),
            ) {
                Column(Modifier.fillMaxSize()) {
                    // Header
                    Row(
                        Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Image(painterResource(R.drawable.studio_wordmark), "Colour Reference Studio", Modifier.height(24.dp))
                        Box(
                            Modifier
                                .size(38.dp)
                                .clip(CircleShape)
                                .clickable { settings = true }
                                .semantics { contentDescription = settingsLabel },
                            contentAlignment = Alignment.Center,
                        ) { Icon(Icons.Outlined.Settings, null, tint = scheme.onSurfaceVariant) }
                    }
                    Spacer(Modifier.height(14.dp))

                    // Tabs
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp), contentPadding = PaddingValues(horizontal = 2.dp)) {
                        // Tabs appear in enum declaration order. The label below uses an
                        // exhaustive when, so a new entry needs a label before it compiles.
                        items(StudioViewModel.Tab.entries) { t ->
                            val active = s.tab == t
                            val label = when (t) {
                                StudioViewModel.Tab.Charts -> stringResource(R.string.tab_charts)
                                StudioViewModel.Tab.IllustratorSim -> stringResource(R.string.tab_illustrator_sim)
                                StudioViewModel.Tab.MonitorCompare -> stringResource(R.string.tab_monitor_compare)
                                StudioViewModel.Tab.Renders -> stringResource(R.string.tab_renders)
                                StudioViewModel.Tab.Runs -> stringResource(R.string.tab_runs)
                            }
                            Box(
                                Modifier
                                    .height(36.dp)
                                    .clip(CircleShape)
                                    .background(if (active) scheme.primary else scheme.surface)
                                    .clickable { vm.select(t) }
                                    .padding(horizontal = 14.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                // Family and weight repeat what labelLarge already sets.
                                Text(
                                    label,
                                    style = typo.labelLarge,
                                    color = if (active) scheme.onPrimary else scheme.onSurfaceVariant,
                                    fontFamily = Pretendard,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                        }
                    }
                    Spacer(Modifier.height(18.dp))

                    // Only the selected tab is composed; its saveable state is kept under the tab's name.
                    tabState.SaveableStateProvider(s.tab.name) {
                        Box(Modifier.weight(1f).fillMaxWidth()) {
                            when (s.tab) {
                                StudioViewModel.Tab.IllustratorSim -> IllustratorSimScreen(scheme)
                                StudioViewModel.Tab.Renders -> RendersScreen(s, vm, scheme)
                                StudioViewModel.Tab.Runs -> RunsScreen(s, vm, scheme)
                                StudioViewModel.Tab.Charts -> ChartsScreen(s, vm, scheme)
                                StudioViewModel.Tab.MonitorCompare -> MonitorCompareScreen(s, db, vm, scheme)
                            }
                        }
                    }
                }
            }

            if (settings) {
                // Drafts start from the stored values; an absent key shows as an empty field.
                var domainUrl by rememberSaveable { mutableStateOf(p[PrefKeys.domainUrl] ?: "") }
                var monitorId by rememberSaveable { mutableStateOf(p[PrefKeys.monitorId] ?: "") }
                // Keyed on the preferences snapshot, so every new snapshot overwrites both drafts
                // with the stored values. Picking a theme also produces a new snapshot, so it
                // replaces unsaved text in both fields.
                LaunchedEffect(p) {
                    domainUrl = p[PrefKeys.domainUrl] ?: ""
                    monitorId = p[PrefKeys.monitorId] ?: ""
                }
                // Both fields are written together whichever button calls this, so saving the
                // domain also stores the current monitor draft. The trimmed values are captured
                // before launching, so edits typed while the write runs are not included.
                fun saveSettings(closeAfter: Boolean) {
                    val nextDomain = domainUrl.trim()
                    val nextMonitor = monitorId.trim()
                    scope.launch {
                        getPreferences(ctx).edit {
                            it[PrefKeys.domainUrl] = nextDomain
                            it[PrefKeys.monitorId] = nextMonitor
                        }
                        // Setting the drafts to the trimmed values keeps the fields showing
                        // exactly what was stored.
                        domainUrl = nextDomain
                        monitorId = nextMonitor
                        // The dialog closes only after the write has finished, so a failed edit
                        // leaves it open.
                        if (closeAfter) settings = false
                    }
                }
                // These compare the untrimmed drafts, so adding only surrounding spaces counts as
                // a change and enables saving, though the trimmed value written is unchanged.
                val domainChanged = domainUrl != (p[PrefKeys.domainUrl] ?: "")
                val monitorChanged = monitorId != (p[PrefKeys.monitorId] ?: "")
                AlertDialog(
                    onDismissRequest = { settings = false },
                    title = { Text(stringResource(R.string.settings)) },
                    text = {
                        Column {
                            Text(
                                stringResource(R.string.settings_domain_url),
                                style = typo.labelMedium,
                                color = scheme.onSurfaceVariant,
                            )
                            val domainLabel = stringResource(R.string.settings_domain_url)
                            // The visible label is a separate Text, so the field gets the same
                            // label through semantics for accessibility services.
                            OutlinedTextField(domainUrl, { domainUrl = it }, Modifier.semantics { contentDescription = domainLabel }, singleLine = true,
                                shape = RoundedCornerShape(12.dp))
                            Spacer(Modifier.height(8.dp))
                            // The domain save button is always shown and disabled when nothing
                            // changed; the monitor save button below is only shown when its draft
                            // differs.
                            Button(
                                enabled = domainChanged,
                                modifier = Modifier.fillMaxWidth(),
                                colors = ButtonDefaults.buttonColors(containerColor = scheme.primary),
                                onClick = { saveSettings(false) },
                            ) {
                                Text(
                                    stringResource(R.string.save_domain),
                                    style = typo.labelLarge,
                                    fontFamily = Pretendard,
                                    fontWeight = FontWeight.SemiBold,
                                )
                            }
                            Spacer(Modifier.height(18.dp))
                            Text(
                                stringResource(R.string.settings_monitor_id),
                                style = typo.labelMedium,
                                color = scheme.onSurfaceVariant,
                            )
                            val monitorLabel = stringResource(R.string.settings_monitor_id)
                            OutlinedTextField(monitorId, { monitorId = it }, Modifier.semantics { contentDescription = monitorLabel }, singleLine = true,
                                shape = RoundedCornerShape(12.dp))
                            if (monitorChanged) {
                                Spacer(Modifier.height(8.dp))
                                Button(
                                    modifier = Modifier.fillMaxWidth(),
                                    colors = ButtonDefaults.buttonColors(containerColor = scheme.primary),
                                    onClick = { saveSettings(false) },
                                ) {
                                    Text(
                                        stringResource(R.string.save_monitor),
                                        style = typo.labelLarge,
                                        fontFamily = Pretendard,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                }
                            }
                            Spacer(Modifier.height(18.dp))
                            Text(stringResource(R.string.settings_theme), style = typo.labelMedium, color = scheme.onSurfaceVariant)
                            Spacer(Modifier.height(4.dp))
                            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                                // Labels are matched to the theme values by index, so both lists
                                // must keep the same order and length.
                                val labels = listOf(R.string.settings_theme_auto, R.string.settings_theme_light, R.string.settings_theme_dark)
                                // These strings are what the theme key stores; the check near the
                                // top treats "light" and "dark" specially and lets "auto" fall
                                // through to the system setting.
                                listOf("auto", "light", "dark").forEachIndexed { i, v ->
                                    SegmentedButton(
                                        selected = (p[PrefKeys.theme] ?: "auto") == v,
                                        onClick = { scope.launch { getPreferences(ctx).edit { it[PrefKeys.theme] = v } } },
                                        shape = SegmentedButtonDefaults.itemShape(i, 3),
                                    ) { Text(stringResource(labels[i])) }
                                }
                            }
                            Spacer(Modifier.height(16.dp))
                            OutlinedButton(
                                modifier = Modifier.fillMaxWidth(),
                                shape = CircleShape,
                                onClick = { settings = false; activity.reOnboard() },
                            ) { Text(stringResource(R.string.settings_reonboard), fontFamily = Pretendard) }
                        }
                    },
                    confirmButton = { TextButton(onClick = { saveSettings(true) }) { Text(stringResource(R.string.save)) } },
                )
            }
        }
    }

}
