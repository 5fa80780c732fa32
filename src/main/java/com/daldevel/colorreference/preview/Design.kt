/*
 * Builds the app's root Compose screen and its look: brand colours, a Pretendard type scale, dark
 * and light colour schemes, a glass surface modifier and canvas-drawn icons. Studio waits for the
 * first preferences snapshot and picks dark or light from the stored theme, falling back to the
 * system setting. It publishes that choice through LocalStudioDark, which StudioBackdrop, glass
 * and the navigation items read to tint themselves. studioContent shows the language page until
 * the onboard flag is true, and after that the main layout; the settings dialog can appear above
 * either. The main layout picks a side rail or a floating bottom bar from the window size, turns
 * any separating fold into pane-relative dp through LocalPaneHinge, and switches tab screens under
 * one SaveableStateHolder keyed by the ViewModel's tab index.
 */
package com.daldevel.colorreference.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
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
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import android.content.Context
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Shapes
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.datastore.preferences.core.Preferences
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import kotlinx.coroutines.CoroutineScope
import java.util.Locale
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Brush
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.draw.shadow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeJoin
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

val Navy = Color(0xFF101F3B)
val Orange = Color(0xFFF4773C)

/**
 * Bold and SemiBold both map to the semibold font file, so any Bold text is drawn with the
 * semibold face rather than a heavier one.
 */
val Pretendard = FontFamily(
    Font(R.font.pretendard_regular, weight = FontWeight.Normal),
    Font(R.font.pretendard_semibold, weight = FontWeight.SemiBold),
    Font(R.font.pretendard_semibold, weight = FontWeight.Bold),
)

/**
 * Every style uses Pretendard; styles that give no fontWeight keep the TextStyle default, which
 * resolves to the Normal entry of the family above.
 */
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
 * Defaults to false, so a composable reading it outside Studio's provider gets the light tints.
 * Because it is a static local, a theme change recomposes everything under the provider instead of
 * only its readers.
 */
val LocalStudioDark = staticCompositionLocalOf { false }

/**
 * Entry composable: it resolves the theme from preferences and wraps the screen in LocalStudioDark
 * and LocalContentColor before handing off to studioContent.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Studio(activity: MainActivity, vm: StudioViewModel = viewModel()) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Until the preferences flow emits, the value is null and the function returns early, so
    // nothing is composed before the first snapshot arrives. This also guarantees that later code
    // gets a non-null Preferences.
    val p = ctx.preferences.data.collectAsStateWithLifecycle(initialValue = null).value ?: return
    val s = vm.state.collectAsStateWithLifecycle()
    val tabState = rememberSaveableStateHolder()
    // The DAO is fetched once per composition lifetime instead of on every recomposition.
    val db = remember { StudioDb.get(ctx).dao() }
    // rememberSaveable keeps the dialog's open state across configuration changes such as
    // rotation.
    val settings = rememberSaveable { mutableStateOf(false) }
    // Any stored value other than "dark" or "light", including a missing key, follows the system
    // setting; for example, a null theme on a device in night mode gives dark = true.
    val dark = when (p[PrefKeys.theme]) { "dark" -> true; "light" -> false; else -> isSystemInDarkTheme() }
    // Only the listed roles are overridden; every other role keeps the Material defaults of
    // darkColorScheme or lightColorScheme.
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

    // The label is read here, in composable scope, because the semantics block that uses it later
    // is not a composable context.
    val settingsLabel = stringResource(R.string.settings)
    CompositionLocalProvider(
        LocalStudioDark provides dark,
        LocalContentColor provides scheme.onSurface,
    ) {
        // Content colour is set to onSurface, so Text and icons that give no colour of their own
        // match the chosen scheme.
        studioContent(scheme, p, activity, settings, scope, ctx, settingsLabel, vm, s, tabState, db)
    }

}

/**
 * Applies the Material theme and chooses between onboarding and the main layout. Everything it
 * needs is passed in from Studio, so it holds no state of its own.
 */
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
    state: State<StudioState>,
    tabState: SaveableStateHolder,
    db: StudioDao,
) {
    // The shape scale steps by 8 dp: small 16, medium 24, large 32.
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
            // The backdrop is drawn first inside the Box, so all later children paint on top of
            // it.
            StudioBackdrop()
            // A missing onboard key counts as not onboarded, because only an explicit true skips
            // the language page.
            if (prefs[PrefKeys.onboard] != true) Box(
                Modifier.safeDrawingPadding(),
                contentAlignment = Alignment.TopStart
            ) {
                // Falls back to the device locale's BCP 47 tag, so the page can preselect a
                // language before any choice has been stored.
                val current = prefs[PrefKeys.language] ?: Locale.getDefault().toLanguageTag()
                // applyLanguage is a suspend call, so it runs in the coroutine scope remembered by
                // Studio rather than in the click callback.
                LanguagePage(current) { tag -> scope.launch { applyLanguage(ctx, tag) } }
            }
            else {
                // The flow is keyed on the activity, so it is created again only if a different
                // activity instance is passed in.
                val layoutFlow = remember(activity) {
                    WindowInfoTracker.getOrCreate(activity).windowLayoutInfo(activity)
                }
                // Starts as null, so fold stays null and no hinge is applied until the first
                // window layout info arrives.
                val layout by layoutFlow.collectAsStateWithLifecycle(initialValue = null)
                // First fold that actually separates the screen, if any
                val fold =
                    layout?.displayFeatures?.filterIsInstance<FoldingFeature>()
                        ?.firstOrNull { it.isSeparating }
                // BoxWithConstraints exposes maxWidth and maxHeight, which StudioContent reads
                // after safe drawing insets have been removed.
                BoxWithConstraints(modifier = Modifier.fillMaxSize().safeDrawingPadding()) {
                    StudioContent(settings, settingsLabel, scheme, vm, state, fold, tabState, db, prefs)
                }
            }
            // Drawn last in the outer Box, so the dialog sits above both the language page and the
            // main layout; its dismiss callback only clears the flag.
            if (settings.value) SettingsDialog(prefs) { settings.value = false }
        }
    }
}


/**
 * Lays out the header, the optional rail and the tab pane, and translates the fold into the pane's
 * own coordinates. Being a BoxWithConstraintsScope extension gives it access to the parent's size
 * limits.
 */
@Composable
private fun BoxWithConstraintsScope.StudioContent(
    settings: MutableState<Boolean>,
    settingsLabel: String,
    scheme: ColorScheme,
    vm: StudioViewModel,
    uiState: State<StudioState>,
    fold: FoldingFeature?,
    tabState: SaveableStateHolder,
    db: StudioDao,
    prefs: Preferences,
) {
    // A height under 480 dp tightens the header padding, hides the subtitle and switches the rail
    // to its compact form.
    val shortWindow = maxHeight < 480.dp
    // The rail needs at least 600 dp of width and 240 dp of height; a 700 x 200 dp window fails
    // the height test and gets the bottom bar instead.
    val rail = maxWidth >= 600.dp && maxHeight >= 240.dp
    Column {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = if (shortWindow) 4.dp else 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(Modifier.weight(1f), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                // The 34 dp navy tile holds a 20 dp canvas for the accent mark, which leaves 7 dp
                // of margin on each side.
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
            // Tapping toggles the same flag that controls the dialog, so a second tap closes it
            // again.
            Box(
                Modifier.size(48.dp).glass(50)
                    .clickable { settings.value = !settings.value }
                    .semantics { contentDescription = settingsLabel },
                contentAlignment = Alignment.Center,
            ) {
                // Index 4 is the settings glyph in StudioIcon, next to the navigation indices 0 to
                // 3.
                StudioIcon(4, scheme.onSurface)
            }
        }
        // weight(1f) gives this row all the height that the header leaves over.
        Row(Modifier.weight(1f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Selecting a tab only calls the ViewModel; the highlighted tab changes once its state
            // emits the new index.
            if (rail) GlassNavigation(uiState.value.tab, rail = true, compact = shortWindow) { vm.select(it) }
            val density = LocalDensity.current
            // Holds the pane's top-left position in root coordinates. It is Offset.Zero on the
            // first pass, and because it is state, writing it from onGloballyPositioned triggers a
            // recomposition that recomputes the hinge.
            var paneOffset by remember { mutableStateOf(Offset.Zero) }
            Box(Modifier.weight(1f).fillMaxHeight()) {
                // Without the rail, an 84 dp bottom padding keeps tab content clear of the
                // floating navigation bar drawn over this area.
                Box(
                    Modifier.fillMaxSize().padding(bottom = if (rail) 0.dp else 84.dp).onGloballyPositioned { paneOffset = it.positionInRoot() },
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The fold's bounds are shifted into the pane's own coordinates before converting to dp.
                    val hinge = fold?.let { feature ->
                        val vertical = feature.orientation == FoldingFeature.Orientation.VERTICAL
                        // For a vertical fold only the x edges matter, for a horizontal one only
                        // the y edges; for example, left 1000 px with a pane x of 200 px gives a
                        // start of 800 px.
                        val start = if (vertical) feature.bounds.left - paneOffset.x else feature.bounds.top - paneOffset.y
                        val end = if (vertical) feature.bounds.right - paneOffset.x else feature.bounds.bottom - paneOffset.y
                        // Pixels become dp at the current density; at density 2, pixel edges of
                        // 800 and 840 become a PaneHinge from 400 dp to 420 dp.
                        with(density) { PaneHinge(vertical, start.toDp(), end.toDp()) }
                    }
                    // Content below reads the hinge from LocalPaneHinge; it is null when the
                    // device reports no separating fold.
                    CompositionLocalProvider(LocalPaneHinge provides hinge) {
                        StudioTabContent(tabState, uiState, vm, db, prefs)
                    }
                }
                // Without the rail, the navigation bar floats over the bottom of the pane.
                if (!rail) Box(Modifier.align(Alignment.BottomCenter).padding(horizontal = 20.dp, vertical = 10.dp)) {
                     // Aligned to the bottom centre of the outer Box, it overlaps the padded space
                     // reserved by the pane above.
                     GlassNavigation(uiState.value.tab, rail = false) { vm.select(it) }
                }
            }
        }
    }
}


/** The header mark's accent: an orange ring around a white dot. */
fun DrawScope.drawAccent() {
    // The ring radius is 0.4 of the shorter side with a stroke of 0.14, so on the 20 dp canvas it
    // is 8 dp with a 2.8 dp stroke, and the white dot also has a 2.8 dp radius.
    drawCircle(Orange, size.minDimension * .4f, style = Stroke(size.minDimension * .14f))
    drawCircle(Color.White, size.minDimension * .14f)
}

/** Vertical gradient background with two soft radial glows, tinted for the dark or light theme. */
@Composable
fun StudioBackdrop() {
    val dark = LocalStudioDark.current
    Canvas(Modifier.fillMaxSize()) {
        // With no start or end given, the three gradient stops spread evenly from the top to the
        // bottom of the canvas.
        drawRect(
            Brush.verticalGradient(
                if (dark) listOf(Color(0xFF0A1325), Color(0xFF172844), Color(0xFF101C32))
                else listOf(Color(0xFFF6F8FC), Color(0xFFF0F3F8), Color(0xFFF6F7FA)),
            )
        )
        // The brush radius equals the circle radius, so the glow fades to fully transparent
        // exactly at the circle's edge. Its centre sits at 95 percent of the width and 25 percent
        // of the height.
        drawCircle(
            Brush.radialGradient(
                colors = listOf(Orange.copy(alpha = if (dark) 0.08f else 0.025f), Color.Transparent),
                center = Offset(size.width * 0.95f, size.height * 0.25f),
                radius = size.width * 0.8f,
            ),
            radius = size.width * 0.8f,
            center = Offset(size.width * 0.95f, size.height * 0.25f),
        )
        // This glow is centred on the left edge at 64 percent of the height with a radius of a
        // full width, so only its right half falls on screen.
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
    // The tab index is the save key, so each tab's rememberSaveable values are kept while another
    // tab is shown and restored when it returns.
    tabState.SaveableStateProvider(state.value.tab) {
        // A missing format preference falls back to "HEX"; the first three screens receive the
        // value, while DiscoverScreen gets the whole Preferences instead.
        val format = p[PrefKeys.format] ?: "HEX"
        when (state.value.tab) {
            0 -> PickScreen(state.value, vm::select, db, format)
            1 -> HarmonyScreen(state.value, vm, db, format)
            2 -> ReferenceScreen(state.value, vm::select, db, format)
            else -> HingeSafeArea { DiscoverScreen(db, p) }
        }
    }
}


/**
 * 글래스 표면: 부드러운 그림자, 그라데이션 배경, 흰 그라데이션 테두리.
 * 다크 모드에서는 네이비 계열 배경을 씁니다.
 */
@Composable
fun Modifier.glass(radius: Int = 20): Modifier {
    // The Int radius is taken as dp, so the default of 20 gives a 20 dp corner and glass(50) on
    // the 48 dp settings button rounds it into a circle.
    val shape = RoundedCornerShape(radius.dp)
    val dark = LocalStudioDark.current
    // Order matters: the shadow comes before the clip and uses clip = false so it can spread
    // outside the shape, then the clip keeps the gradient background inside the rounded corners,
    // and the border is drawn on top last.
    return this
        .shadow(3.dp, shape, clip = false, ambientColor = Navy.copy(alpha = 0.05f), spotColor = Navy.copy(alpha = 0.06f))
        .clip(shape)
        .background(
            Brush.linearGradient(
                if (dark) listOf(Color(0xFF24344D).copy(alpha = 0.94f), Color(0xFF17253C).copy(alpha = 0.96f))
                else listOf(Color.White.copy(alpha = 0.96f), Color(0xFFFAFCFF).copy(alpha = 0.90f)),
            ),
        )
        .border(
            1.dp,
            Brush.linearGradient(
                if (dark) listOf(Color.White.copy(alpha = 0.28f), Color.White.copy(alpha = 0.06f), Color.White.copy(alpha = 0.12f))
                else listOf(Color.White.copy(alpha = 0.95f), Color.White.copy(alpha = 0.06f), Color.White.copy(alpha = 0.70f)),
            ),
            shape,
        )
}

/** 네비게이션 캡슐: 4탭(픽/배색/참조/발견). rail 이면 세로 글래스 레일, 아니면 가로 캡슐로 표시합니다. */
@Composable
fun GlassNavigation(selected: Int, rail: Boolean, compact: Boolean = false, onSelect: (Int) -> Unit) {
    // The order of this list is the tab index: position i is passed to onSelect and compared with
    // selected, and it also picks the icon drawn for that tab.
    val labels = listOf(R.string.pick, R.string.harmony, R.string.reference, R.string.discover)
    val item: @Composable (Int) -> Unit = { i ->
        GlassNavigationItem(labels, selected, onSelect, compact, rail, i)
    }
    // The rail is a fixed-width column (80 dp compact, 96 dp otherwise), while the bar fills the
    // width up to 480 dp and gives each item an equal weight.
    if (rail) {
        Column(
            modifier = Modifier
                .padding(start = 8.dp, top = if (compact) 4.dp else 16.dp, end = 8.dp)
                .width(if (compact) 80.dp else 96.dp)
                .glass(20)
                .padding(8.dp),
            verticalArrangement = Arrangement.spacedBy(if (compact) 4.dp else 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            labels.indices.forEach { item(it) }
        }
    } else {
        Row(
            modifier = Modifier
                .widthIn(max = 480.dp)
                .fillMaxWidth()
                .glass(22)
                .padding(6.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            labels.indices.forEach { index -> Box(Modifier.weight(1f), contentAlignment = Alignment.Center) { item(index) } }
        }
    }
}

// Glass navigation item and studio icon, with the shared colour values they use.

@Composable
private fun GlassNavigationItem(labels:List<Int>,selected:Int,onSelect:(Int)->Unit,compact:Boolean,rail:Boolean,i:Int){
 // An item counts as selected when its index equals the selected tab.
 val sel=selected==i; val a=labels[i]; val s=stringResource(a)
 // A selected item uses light peach in dark mode and navy in light mode; every other item uses
 // onSurfaceVariant from the current scheme.
 val c=if(sel)if(LocalStudioDark.current)Color(0xFFFFD0B5)else Navy else MaterialTheme.colorScheme.onSurfaceVariant
 // The selected background is orange at 23 percent alpha in dark mode and 18 percent in light. In
 // compact mode the label Text is left out, so the label becomes the content description instead.
 // The minimum height of 48 dp keeps the touch target usable even when compact.
 Column(Modifier.widthIn(min=60.dp).clip(RoundedCornerShape(14.dp)).background(if(sel)Orange.copy(alpha=if(LocalStudioDark.current).23f else .18f) else Color.Transparent)
  .clickable{onSelect(i)}.semantics{this.selected=sel;if(compact)contentDescription=s}.heightIn(min=48.dp).padding(horizontal=8.dp,vertical=if(compact)4.dp else 6.dp),
  verticalArrangement=Arrangement.spacedBy(if(compact)2.dp else 5.dp),horizontalAlignment=Alignment.CenterHorizontally){StudioIcon(i,c); if(!compact)Text(stringResource(a),color=c,maxLines=if(rail)2 else 1,style=MaterialTheme.typography.labelSmall)}

}

/**
 * Draws a 22 dp glyph whose stroke width is 11 percent of the side, about 2.4 dp. Indices 0 to 4
 * are drawn here, and any other index is passed to drawStudioIcon.
 */
@Composable
fun StudioIcon(index:Int,tint:Color){ Canvas(Modifier.size(22.dp)){val s=size.minDimension;val w=s*.11f
 // Index 0 is a ring of radius 0.44 s with a hand from the centre to (0.168 s, -0.132 s) from it.
 // A negative y points up, so the hand leans toward the upper right.
 when(index){0->{drawCircle(tint,s*.44f,style=Stroke(w));drawLine(tint,center,center+Offset(s*.28f,-s*.22f).times(.6f),w,StrokeCap.Round)}
 // Index 1 is a ring of radius 0.38 s, a centre dot, and two dots of radius 0.1 s at plus and
 // minus 0.34 s on the horizontal axis, close to the ring.
 1->{drawCircle(tint,s*.38f,style=Stroke(w));drawCircle(tint,s*.12f);for(x in listOf(-1,1))drawCircle(tint,s*.1f,center+Offset(x*s*.34f,0f))}
 // Index 2 draws three bars 0.14 s wide starting at x 0.18, 0.39 and 0.60 s, with heights 0.34,
 // 0.46 and 0.58 s. Their bottoms fall at 0.82, 0.86 and 0.90 s, so they rise from left to right.
 2->for(i in 0 until 3)drawRoundRect(tint,Offset(s*(.18f+i*.21f),s*(.48f-i*.08f)),Size(s*.14f,s*(.34f+i*.12f)),CornerRadius(s*.04f))
 // Index 3 places four dots on the diagonal from the bottom-left corner (r = 0) to the top-right
 // corner (r = 1). Their radius grows from 0.15 s to 0.54 s.
 3->for(i in 0 until 4){val r=i/3f;drawCircle(tint,s*(.15f+.13f*i),center+Offset(s*r-s*.5f,s*(1-r)-s*.5f))}
 // Index 4, the settings glyph, is three dots of radius 0.16 s running from the lower left through
 // the centre to the upper right.
 4->listOf(center+Offset(-s*.3f,s*.28f),center,center+Offset(s*.3f,-s*.28f)).forEach{drawCircle(tint,s*.16f,it)}
 else->drawStudioIcon(index,tint,this)}}}

private fun drawStudioIcon(index: Int, tint: Color, canvas: DrawScope) {
    with(canvas) {
        // Only the width is read, so every coordinate scales as if the canvas were square, which
        // holds for StudioIcon's 22 dp canvas.
        val w = size.width
        // One stroke of 1.65 dp with round caps and joins is shared by all the outlined shapes,
        // and the plain lines reuse its width.
        val stroke = Stroke(
            1.65.dp.toPx(),
            cap = StrokeCap.Round,
            join = StrokeJoin.Round
        )
        when (index) {
            0 -> {
                // Pencil: slanted outline with a line across its upper end.
                val handle = Path().apply {
                    // The five points trace a slanted closed outline, running from the lower left
                    // up to the upper right and back, with its tip near the bottom-left corner.
                    moveTo(w * .25f, w * .75f); lineTo(w * .70f, w * .30f); lineTo(w * .86f, w * .46f)
                    lineTo(w * .40f, w * .91f); lineTo(w * .20f, w * .94f); close()
                }
                drawPath(handle, tint, style = stroke)
                // This line is drawn at 2 dp, heavier than the outline's 1.65 dp stroke.
                drawLine(
                    tint,
                    Offset(w * .57f, w * .24f),
                    Offset(w * .84f, w * .51f),
                    strokeWidth = 2.dp.toPx(),
                    cap = StrokeCap.Round
                )
            }

            1 -> {
                // Two concentric rings with a tick at the top and one at the right.
                drawCircle(tint, w * .40f, style = stroke)
                drawCircle(tint, w * .15f, style = stroke)
                // Each tick spans from 0.1 to 0.35 of the width, so it crosses the outer ring
                // (radius 0.4) and stops short of the inner one (radius 0.15).
                drawLine(tint, Offset(w * .5f, w * .1f), Offset(w * .5f, w * .35f), strokeWidth = stroke.width)
                drawLine(tint, Offset(w * .65f, w * .5f), Offset(w * .9f, w * .5f), strokeWidth = stroke.width)
            }

            // A 2 x 2 grid of rounded squares with 0.31 w sides, placed at 0.12 and 0.57 on each
            // axis. This leaves a 0.14 w gap between them and a 0.12 w margin on every side.
            2 -> repeat(2) { x ->
                repeat(2) { y ->
                    drawRoundRect(
                        tint,
                        Offset(w * (.12f + x * .45f), w * (.12f + y * .45f)),
                        Size(w * .31f, w * .31f),
                        CornerRadius(w * .06f),
                        style = stroke
                    )
                }
            }

            3 -> {
                // Sheet with three text lines, the last one shorter.
                drawRoundRect(tint, Offset(w * .16f, w * .10f), Size(w * .68f, w * .80f), CornerRadius(w * .12f), style = stroke)
                drawLine(tint, Offset(w * .30f, w * .32f), Offset(w * .70f, w * .32f), strokeWidth = stroke.width)
                drawLine(tint, Offset(w * .30f, w * .50f), Offset(w * .70f, w * .50f), strokeWidth = stroke.width)
                drawLine(tint, Offset(w * .30f, w * .68f), Offset(w * .52f, w * .68f), strokeWidth = stroke.width)
            }

            else -> {
                // Ring with a filled centre dot and eight radial spokes.
                drawCircle(tint, w * .29f, style = stroke)
                drawCircle(tint, w * .08f)
                // Eight spokes at 45 degree steps (PI / 4 radians), each running from radius 0.32
                // w to 0.43 w around the centre, just outside the 0.29 w ring.
                repeat(8) {
                    val a = it * PI / 4.0
                    drawLine(
                        tint,
                        Offset(w * .5f + cos(a).toFloat() * w * .32f, w * .5f + sin(a).toFloat() * w * .32f),
                        Offset(w * .5f + cos(a).toFloat() * w * .43f, w * .5f + sin(a).toFloat() * w * .43f),
                        strokeWidth = stroke.width,
                        cap = StrokeCap.Round
                    )
                }
            }
        }
    }
}
