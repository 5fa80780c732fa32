package com.daldevel.colorreference.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.daldevel.colorreference.R

private val Navy = Color(0xFF101F3B)

/**
 * Defaults to false, so glass surfaces with no provider above them get the light styling. Being
 * static, a new value recomposes the whole subtree below the provider.
 */
private val LocalStudioDark: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/**
 * 글래스 표면: 부드러운 그림자, 그라데이션 배경, 흰 그라데이션 테두리.
 * 다크 모드에서는 네이비 계열 배경을 씁니다.
 */
@Composable
fun Modifier.glass(radius: Int = 20): Modifier {
    val shape = RoundedCornerShape(radius.dp)
    val dark = LocalStudioDark.current
    // Order matters: shadow comes before clip so the shadow is not clipped away, and clip comes
    // before background so the gradient fills only the rounded shape. Border is drawn last, over
    // the background.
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
    // List order sets each tab's index, which is the value passed to onSelect and compared with
    // selected. A selected value outside 0..3 highlights no tab.
    val labels = listOf(R.string.pick, R.string.harmony, R.string.reference, R.string.discover)
    val item: @Composable (Int) -> Unit = { i ->
        val active = selected == i
        val itemW = if (compact) 80.dp else 96.dp
            Column(
                modifier = Modifier
                    .width(itemW)
                    .clip(RoundedCornerShape(if (compact) 13.dp else 15.dp))
                    .background(if (active) Cobalt.copy(alpha = if (LocalStudioDark.current) 0.28f else 0.16f) else Color.Transparent)
                    .clickable { onSelect(i) }
                    .padding(vertical = if (compact) 5.dp else 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(labels.indices.toList()[i].let { labels[it] }),
                    color = if (active) Cobalt else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
                fontSize = if (compact) 10.sp else 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                )
            }
    }
    if (rail) {
        // Inner width is 96 − 16 = 80 dp (64 dp compact), so the fixed item width is capped to it.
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
            // Equal weights give each tab the same share of a row capped at 480 dp; the item is
            // centred in its share.
            labels.indices.forEach { index -> Box(Modifier.weight(1f), contentAlignment = Alignment.Center) { item(index) } }
        }
    }
}
