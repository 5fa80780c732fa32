/*
 * Hosts the Compose UI and the pieces it shares: the activity draws edge-to-edge and hands
 * composition to Studio. Language choice works by index into two parallel lists, and colors reach
 * Compose as packed ARGB ints. Tapping a swatch copies its hex code, then calls an optional
 * selection callback. Settings read a Preferences snapshot to mark the current choices, but each
 * tap writes at once through a suspend save function, so the marks move only when the caller
 * passes a newer snapshot.
 */
package com.daldevel.colorreference.preview

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * AppCompatActivity lets AppCompatDelegate.setApplicationLocales, which the save functions call,
 * apply per-app languages on releases before Android 13.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so the content is laid out behind the system bars from the first
        // frame.
        enableEdgeToEdge()
        setContent { Studio(this) }
    }
}

/**
 * The names are written in their own language and are not string resources, so each stays readable
 * whatever locale the app is using.
 */
val languageNames = listOf("English","한국어","日本語","简体中文","繁體中文","Español","Português (Brasil)","Français","Deutsch","Bahasa Indonesia")
/**
 * Parallel to languageNames: index i names languageTags[i], and settings pass that index to
 * saveLanguage, so both lists need the same order and length.
 */
val languageTags = listOf("en","ko","ja","zh-CN","zh-TW","es","pt-BR","fr","de","id")
/**
 * Compose's Color(Int) reads the value as 0xAARRGGBB, so Rgb.argb has to put alpha in the top
 * byte.
 */
fun color(c: Rgb): Color = Color(c.argb())

// Initial tag: exact match, else same base language, else English.
@Composable fun LanguagePage(selected: String, onConfirm: (String)->Unit){ var tag by rememberSaveable { mutableStateOf(languageTags.firstOrNull{ it==selected } ?: languageTags.firstOrNull{ it.substringBefore('-')==selected.substringBefore('-') } ?: "en") }; Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),verticalArrangement=Arrangement.spacedBy(16.dp)){ Text("EXAMPLE LABS", style=MaterialTheme.typography.labelLarge); Text(stringResource(R.string.welcome), style=MaterialTheme.typography.headlineLarge); Text(stringResource(R.string.privacy)); languageNames.forEachIndexed {i,s-> Row(Modifier.fillMaxWidth().clickable{tag=languageTags[i]}.heightIn(min=48.dp), verticalAlignment=Alignment.CenterVertically){ RadioButton(selected=tag==languageTags[i],onClick={tag=languageTags[i]}); Text(s)}}; Button(onClick={onConfirm(tag)},modifier=Modifier.fillMaxWidth()){Text(stringResource(R.string.app_name))}}}
@Composable fun SectionTitle(text:String){Text(text,fontWeight=FontWeight.SemiBold,style=MaterialTheme.typography.titleMedium)}
/**
 * The glass modifier sits on the outer Box so it also covers the 22dp padding, and callers'
 * content goes in the inner Column with 16dp between children.
 */
@Composable fun Panel(content:@Composable ColumnScope.() -> Unit){ Box(Modifier.fillMaxWidth().glass()){ Column(Modifier.fillMaxWidth().padding(22.dp),verticalArrangement=Arrangement.spacedBy(16.dp),content=content)}}
/**
 * Only the exact string RGB picks the channel view; HEX or any other value shows c.hex(). Each
 * channel is multiplied by 255 and rounded, so r 0.5 gives 127.5 and shows as 128. The hsv line
 * prints x as degrees and y and z as percents, so a saturation of 0.456 shows as 46.
 */
@Composable fun ColorDetail(c:Rgb,format:String="HEX"){val hsv=ColorEngine.hsv(c); Row(verticalAlignment=Alignment.CenterVertically,horizontalArrangement=Arrangement.spacedBy(16.dp)){Box(Modifier.size(56.dp).clip(RoundedCornerShape(16.dp)).background(color(c))); Column{Text(stringResource(R.string.selected),style=MaterialTheme.typography.labelMedium); Text(if(format=="RGB") "RGB ${(c.r*255).roundToInt()}, ${(c.g*255).roundToInt()}, ${(c.b*255).roundToInt()}" else c.hex(),style=MaterialTheme.typography.headlineSmall,fontWeight=FontWeight.SemiBold); Text("H ${hsv.x.roundToInt()}° · S ${(hsv.y*100).roundToInt()} · V ${(hsv.z*100).roundToInt()}",style=MaterialTheme.typography.labelMedium)}}}
/**
 * The context and the copy label are read once during composition because the click and semantics
 * lambdas cannot call composables. A tap copies the hex code before calling onSelect, which may be
 * null for rows that are only for viewing. Screen readers hear the label followed by the code.
 */
@Composable fun Swatches(colors:List<Rgb>,onSelect:((Rgb)->Unit)?=null){val c=LocalContext.current; val label=stringResource(R.string.copy); FlowRow(Modifier.fillMaxWidth(),horizontalArrangement=Arrangement.spacedBy(8.dp),verticalArrangement=Arrangement.spacedBy(8.dp)){colors.forEach{rgb-> Column(Modifier.widthIn(min=64.dp).clip(RoundedCornerShape(12.dp)).clickable{copyCode(c,rgb.hex()); onSelect?.invoke(rgb)}.semantics{contentDescription="$label ${rgb.hex()}"}){Box(Modifier.size(64.dp,64.dp).background(color(rgb))); Text(rgb.hex(),Modifier.padding(vertical=8.dp),style=MaterialTheme.typography.labelSmall)}}}}
/**
 * The clip is labelled Color. From API 33 the system shows its own clipboard confirmation, so the
 * toast appears only on older releases.
 */
fun copyCode(c:Context,text:String){(c.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Color",text)); if(Build.VERSION.SDK_INT<33) Toast.makeText(c,R.string.copied,Toast.LENGTH_SHORT).show()}
/**
 * Sends one plain-text message: a header line, then one hex code per line, so two colors give
 * three lines. createChooser shows the app picker every time, titled with the share string.
 */
fun shareCodes(c:Context,colors:List<Rgb>){c.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT,"EXAMPLE LABS · Color Reference Studio\n"+colors.joinToString("\n"){it.hex()}),c.getString(R.string.share)))}
@Composable fun SettingsDialog(p:Preferences,onClose:()->Unit){val c=LocalContext.current; val scope=rememberCoroutineScope(); val feed = rememberSaveable { mutableStateOf(p[PrefKeys.feed]?:"") }; var url by feed; var licenses by rememberSaveable{mutableStateOf(false)}; if(licenses) LicenseDialog{licenses=false}; AlertDialog(onDismissRequest=onClose,confirmButton={TextButton(onClick={if(url.isBlank()||url.startsWith("https://")){scope.launch{saveFeed(c,feed); onClose()}}}){Text(stringResource(R.string.done))}},title={Text(stringResource(R.string.settings))},text={Column(Modifier.verticalScroll(rememberScrollState()),verticalArrangement=Arrangement.spacedBy(12.dp)){Text(stringResource(R.string.language)); languageNames.forEachIndexed{i,s->TextButton(onClick={scope.launch{saveLanguage(c,i)}}){Text(s)}}; Text(stringResource(R.string.theme)); FlowRow{listOf("system","light","dark").forEachIndexed{i,s->FilterChip(selected=(p[PrefKeys.theme]?:"system")==s,onClick={scope.launch{saveTheme(c,s)}},label={Text(stringResource(listOf(R.string.system,R.string.light,R.string.dark)[i]))})}}; Text(stringResource(R.string.format)); Row{listOf("HEX","RGB").forEach{f->FilterChip(selected=(p[PrefKeys.format]?:"HEX")==f,onClick={scope.launch{saveFormat(c,f)}},label={Text(f)})}}; OutlinedTextField(value=url,onValueChange={url=it},label={Text("HTTPS RSS/Atom feed")},isError=url.isNotBlank()&&!url.startsWith("https://")); Text(stringResource(R.string.privacy)); TextButton(onClick={licenses=true}){Text(stringResource(R.string.licenses))}}})}

/** What the app ships and under which licence; LicenseDialog lists them. */
val licenseNotices = listOf(
    "AndroidX (Compose, Material 3, Activity, AppCompat, Core, Lifecycle, Room, SQLite, DataStore, WorkManager, CameraX, Window) · Apache License 2.0",
    "Kotlin standard library and kotlinx.coroutines · Apache License 2.0",
    "OkHttp and Okio · Apache License 2.0",
    "Munsell table (munsell-index.csv), computed with munsell.js by Hugo Sansaqua · Mozilla Public License 2.0 · https://github.com/privet-kitty/munsell.js",
    "Fonts pretendard_regular and pretendard_semibold are copies of DejaVu Sans and DejaVu Sans Bold · DejaVu Fonts License (Bitstream Vera)",
)
/**
 * Dismissing and the close button both call onClose, and the notices scroll when they are taller
 * than the dialog.
 */
@Composable fun LicenseDialog(onClose:()->Unit){AlertDialog(onDismissRequest=onClose,confirmButton={TextButton(onClick=onClose){Text(stringResource(R.string.close))}},title={Text(stringResource(R.string.licenses))},text={Column(Modifier.verticalScroll(rememberScrollState()),verticalArrangement=Arrangement.spacedBy(8.dp)){licenseNotices.forEach{Text(it,style=MaterialTheme.typography.bodySmall)}}})}
