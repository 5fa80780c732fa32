/*
 * Renders a color reference screen with two views chosen by a pair of chips: one shows the current
 * color in several notations with comparison, Munsell, NCS and Pantone panels, and the other lists
 * saved palettes. ReferenceScreen reads the current color from StudioState and watches the palette
 * list through the DAO's flow. It sends typed colors and tapped swatches back through onColor, and
 * starts favorite and delete calls in a coroutine scope tied to the composition. MunsellPanel
 * loads its matcher in the background and finds new matches each time the color changes.
 */
package com.daldevel.colorreference.preview

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ReferenceScreen(s: StudioState, onColor: (Rgb) -> Unit, db: StudioDao, format: String) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val palettes by db.palettes().collectAsStateWithLifecycle(emptyList())
    // These use rememberSaveable, so the compare text, the selected view and the open dialog
    // survive activity recreation.
    var compare by rememberSaveable { mutableStateOf("#FFFFFF") }; var library by rememberSaveable { mutableStateOf(false) }; var edit by rememberSaveable { mutableStateOf(false) }
    // Both dismiss and confirm set edit back to false, and confirm passes the color to onColor
    // first.
    if (edit) ColorInputDialog(s.color, { edit = false }, { onColor(it); edit = false })
    // lab is also the first operand of both ΔE values in the compare panel.
    val lab = ColorEngine.lab(ColorEngine.xyz(s.color)); val xyz = ColorEngine.xyz(s.color); val hsl = ColorEngine.hsl(s.color); val hsv = ColorEngine.hsv(s.color)
    AdaptivePage(!library, {
        Text(stringResource(R.string.reference), style = MaterialTheme.typography.headlineLarge)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each chip sets library to a fixed value, so the two chips act as a radio pair.
            FilterChip(!library, { library = false }, { allChipLabel() })
            FilterChip(library, { library = true }, { libraryChipLabel() })
        }
        if (!library) {
            Panel {
                TextButton({ edit = true }) { editButtonLabel() }; ColorDetail(s.color, format)
                // Channels are scaled by 255 and rounded, so r = 0.5 gives 127.5 and shows 128.
                // CMYK, saturation, lightness and value are multiplied by 100, and hue is shown
                // unscaled. Tapping a row copies only its value string, not its label.
                listOf("HEX" to s.color.hex(),"RGB" to "${(s.color.r*255).roundToInt()}, ${(s.color.g*255).roundToInt()}, ${(s.color.b*255).roundToInt()}",
                    "CMYK %" to ColorInputs.cmyk(s.color).joinToString(", "){fmt(100*it)},"HSL" to "${fmt(hsl.x)}°, ${fmt(hsl.y*100)}%, ${fmt(hsl.z*100)}%",
                    "HSV" to "${fmt(hsv.x)}°, ${fmt(hsv.y*100)}%, ${fmt(hsv.z*100)}%","XYZ" to "${fmt(xyz.x)}, ${fmt(xyz.y)}, ${fmt(xyz.z)}",
                    "CIELAB" to "${fmt(lab.x)}, ${fmt(lab.y)}, ${fmt(lab.z)}").forEach { (k,v) -> Row(Modifier.fillMaxWidth().clickable { copyCode(context, v) }.heightIn(48.dp), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) { Text(k, Modifier.width(72.dp), style = MaterialTheme.typography.labelLarge); Text(v, Modifier.weight(1f)) } }
                Text(stringResource(R.string.lab_note), style = MaterialTheme.typography.bodySmall)
            }
        }
    }, {
        if (!library) {
            Panel {
                // The field keeps whatever was typed, and the error flag is set whenever Rgb.parse
                // returns null.
                SectionTitle(stringResource(R.string.compare)); OutlinedTextField(compare, { compare = it }, Modifier.fillMaxWidth(), label = { compareLabel() }, isError = Rgb.parse(compare) == null)
                // The swatches and ΔE lines appear only while the text parses. Both differences
                // compare the current color's lab with the parsed color's lab.
                Rgb.parse(compare)?.let { val b = ColorEngine.lab(ColorEngine.xyz(it)); Swatches(listOf(s.color, it)); Text("ΔE76   ${fmt(ColorEngine.delta76(lab, b))}\nΔE00   ${fmt(ColorEngine.delta2000(lab, b))}", style = MaterialTheme.typography.titleLarge) }
            }
            MunsellPanel(s.color)
            // These panels have no data source and only open the site with an ACTION_VIEW intent.
            listOf("NCS" to "https://app.ncscolour.com/", "PANTONE" to "https://www.pantone.com/").forEach { (n,u) -> Panel { SectionTitle(n); Text(stringResource(R.string.not_connected)); TextButton({ context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u))) }) { openSiteLabel() } } }
        }
        if (library) {
            // The flow starts from emptyList, so the empty message shows until the first emission
            // arrives.
            SectionTitle(stringResource(R.string.library)); if (palettes.isEmpty()) Text(stringResource(R.string.empty_library))
            // Colors are split on commas and unparsable entries are dropped, so "#FF0000,x" gives
            // a single swatch. That same filtered list is what Share sends.
            palettes.forEach { p ->
                Panel { val colors = p.colors.split(',').mapNotNull(Rgb::parse); Swatches(colors, onColor); FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) { TextButton({ scope.launch { favoritePalette(db, p) } }) { Text((if (p.favorite) "★ " else "☆ ") + stringResource(R.string.favorite)) }; TextButton({ scope.launch { deletePalette(db, p) } }) { deleteLabel() }; TextButton({ shareCodes(context, colors) }) { shareLabel() } } }
            }
        }
    })
}

/**
 * Always two decimals in the device locale, so 0.5 becomes "0.50" or "0,50" depending on the
 * locale's decimal separator.
 */
fun fmt(v: Double) = String.format(Locale.getDefault(), "%.2f", v)

/** Builds the Munsell matcher on the IO dispatcher and recomputes the nearest matches whenever the color changes. */
@Composable
fun MunsellPanel(color: Rgb) {
    val context = LocalContext.current
    // This uses plain remember, so the matcher is built again after the activity is recreated.
    var matcher by remember { mutableStateOf<MunsellColorMatcher?>(null) }
    var matches by remember { mutableStateOf<List<ColorMatch>>(emptyList()) }

    // The Unit key runs this effect once each time the panel enters composition.
    LaunchedEffect(Unit) {
        matcher = withContext(Dispatchers.IO) { loadMunsellMatcher(context) }
    }
    // Keyed on both the color and the matcher, so this runs once with a null matcher before
    // loading finishes and again after it is set; the list stays empty
    // until then.
    LaunchedEffect(color, matcher) {
        // A color change cancels the previous effect before the new search starts.
        matches = withContext(Dispatchers.Default) { matcher?.findClosest(color).orEmpty() }
    }
    Panel {
        SectionTitle("Munsell")
        Text(stringResource(R.string.munsell_note), style = MaterialTheme.typography.bodySmall)
        // Tapping a row copies the Munsell code, not its ΔE value.
        matches.forEach { m ->
            Row(
                Modifier.fillMaxWidth().heightIn(48.dp).clickable { copyCode(context, m.code) },
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(m.code, style = MaterialTheme.typography.titleMedium)
                Text("ΔE00 ${fmt(m.deltaE)}")
            }
        }
        // Opens the munsell.js page with an ACTION_VIEW intent.
        TextButton({ context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://privet-kitty.github.io/munsell.js/"))) }) { munsellSiteLabel() }
    }
}

// Labels of the Reference screen's chips and buttons.
@Composable private fun allChipLabel() = Text(stringResource(R.string.all))
@Composable private fun libraryChipLabel() = Text(stringResource(R.string.library))
@Composable private fun editButtonLabel() = Text(stringResource(R.string.enter_color))
@Composable private fun compareLabel() = Text(stringResource(R.string.hex))
@Composable private fun openSiteLabel() = Text(stringResource(R.string.official))
@Composable private fun deleteLabel() = Text(stringResource(R.string.delete))
@Composable private fun shareLabel() = Text(stringResource(R.string.share))
/**
 * The link label is a fixed literal, not a string resource.
 */
@Composable private fun munsellSiteLabel() = Text("munsell.js")
