/*
 * Lays out a page made of two composable sections. They appear either stacked in one scrolling
 * column or split into two panes, and the panes are kept clear of a fold hinge read from
 * LocalPaneHinge. AdaptivePage picks the arrangement. With splitting turned off, it wraps a single
 * column in HingeSafeArea. Otherwise, when the window is wide enough or a hinge is present, it
 * wraps each section in ScrollPane and passes both to AdaptivePanes, which places them on either
 * side of the hinge or in a weighted row. HingeSafeArea confines its content to the larger side of
 * the hinge and clears the hinge value for that subtree.
 */
package com.daldevel.colorreference.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp

/**
 * A null value means no hinge. HingeSafeArea provides null again inside its box, so nested layouts
 * treat that area as unfolded.
 */
val LocalPaneHinge = staticCompositionLocalOf<PaneHinge?> { null }

/**
 * Only ScrollPane provides this value, so content in the unsplit column or the narrow fallback
 * column always reads false.
 */
val LocalPaneCompact = staticCompositionLocalOf { false }

@Composable
private fun ScrollPane(content: @Composable ColumnScope.() -> Unit) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Compactness is judged per pane, not per window. For example, a 900dp-tall window with a
        // horizontal hinge at 400..440 gives the top pane a maxHeight of 400, so that pane is
        // compact.
        val compact = maxHeight < 480.dp
        CompositionLocalProvider(LocalPaneCompact provides compact) {
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(if (compact) 12.dp else 16.dp),
                verticalArrangement = Arrangement.spacedBy(if (compact) 12.dp else 16.dp),
                horizontalAlignment = Alignment.Start,
                content = content,
            )
        }
    }
}

@Composable
fun AdaptivePage(
    /**
     * false → 不分屏，永远单列滚动堆叠（后面板在下）。适合 观察｜设定 这类两块并非同等主次的页面：
     * 再窄的窗口也不该把色卡/电平条横切成细条。
     */
    splitEnabled: Boolean = true,
    primary: @Composable ColumnScope.() -> Unit,
    secondary: @Composable ColumnScope.() -> Unit,
) {
    if (!splitEnabled) {
        // The same content is shown in both single-column paths, but only this one is limited to
        // one side of a hinge. The narrow branch below cannot see a hinge.
        HingeSafeArea {
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                primary()
                secondary()
            }
        }
        return
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // 宽窗走两栏；有铰链时也用分栏，由 AdaptivePanes 规避铰链遮挡
        val split = maxWidth >= PANE_LAYOUT_MIN_WIDTH_DP || LocalPaneHinge.current != null

        if (split) {
            AdaptivePanes(
                primary = { ScrollPane(primary) },
                secondary = { ScrollPane(secondary) },
            )
        } else {
            // This branch runs only when no hinge is provided, because any hinge forces split
            // above. So this column needs no HingeSafeArea.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                primary()
                secondary()
            }
        }
    }
}

/**
 * 有铰链且铰链两侧都可用 → 两格恰好落在铰链两侧。
 * 否则退化成 0.46 : 0.54 的左右双栏。任何情形两格都不会被铰链遮进去。
 */
@Composable
fun AdaptivePanes(
    primary: @Composable () -> Unit,
    secondary: @Composable () -> Unit,
) {
    val hinge = LocalPaneHinge.current

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // A vertical hinge is used only if it leaves a positive width on both sides. Otherwise the
        // code falls through to the horizontal check and then to the weighted row.
        val vertical = hinge?.takeIf { it.vertical && it.start > 0.dp && it.end < maxWidth }
        // 0 < start && end < maxHeight；否则另一格露面为 0 等于没切
        val horizontal = hinge?.takeIf {
            !it.vertical && it.start > 0.dp && it.end < maxHeight
        }

        when {
            vertical != null -> Row(
                Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Box(Modifier.width(vertical.start).fillMaxHeight()) { primary() }
                // The spacer covers the hinge's own width. coerceAtLeast keeps a hinge whose end
                // is before its start from giving a negative width.
                Spacer(Modifier.width((vertical.end - vertical.start).coerceAtLeast(0.dp)))
                // With maxWidth 840 and a hinge at 400..440, primary gets 400, the gap is 40, and
                // the weight gives secondary the remaining 400.
                Box(Modifier.weight(1f).fillMaxHeight()) { secondary() }
            }

            horizontal != null -> Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Box(Modifier.height(horizontal.start).fillMaxWidth()) { primary() }
                Spacer(Modifier.height((horizontal.end - horizontal.start).coerceAtLeast(0.dp)))
                Box(Modifier.weight(1f).fillMaxWidth()) { secondary() }
            }

            else -> Row(
                Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The weights split the space left after the 8dp gap. For example, 608dp leaves
                // 600, so primary gets 276 and secondary gets 324.
                Box(Modifier.weight(0.46f).fillMaxHeight()) { primary() }
                Box(Modifier.weight(0.54f).fillMaxHeight()) { secondary() }
            }
        }
    }
}

/**
 * 把不分屏的面板约束在"铰链没折断的一侧"——单格/模块选择把两侧拼成一块，
 * width/fillMaxWidth 会从中间那道缝上跨过去；贴着可用侧就没这个问题，
 * 对错位折叠这类 0.dp 铰链则不改变任何东西。
 */
@Composable
fun HingeSafeArea(content: @Composable () -> Unit) {
    val hinge = LocalPaneHinge.current
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val total = if (hinge != null && hinge.vertical) maxWidth else maxHeight
        // A hinge at or past either edge leaves nothing to avoid. The content then gets the whole
        // box, and the hinge value is not consumed.
        if (hinge == null || hinge.start <= 0.dp || hinge.end >= total) {
            content()
            return@BoxWithConstraints
        }
        val first = hinge.start
        val second = total - hinge.end
        // Picks the larger side. On a tie, the first (start/top) side is kept.
        val padAtStart = second > first
        // With total 840 and a hinge at 380..420, the second side is larger: gap is 420 and rest
        // is 0, so the content spans 420..840. With a hinge at 460..500, gap is 0 and rest is 380,
        // so the content spans 0..460.
        val gap = if (padAtStart) hinge.end else 0.dp
        val rest = if (padAtStart) 0.dp else total - first
        val boxed = if (hinge.vertical) {
            Modifier.padding(start = gap, end = rest)
        } else {
            Modifier.padding(top = gap, bottom = rest)
        }
        Box(boxed.fillMaxSize()) {
            // 消费掉铰链：子树只剩这一侧，不再留两格分栏的念头
            CompositionLocalProvider(LocalPaneHinge provides null) {
                content()
            }
        }
    }
}
