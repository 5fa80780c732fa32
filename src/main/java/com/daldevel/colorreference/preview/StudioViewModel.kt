package com.daldevel.colorreference.preview

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class StudioViewModel(private val saved: SavedStateHandle): ViewModel() {
    /**
     * Each field falls back to its own default when absent; the harmony falls back to ANALOGOUS,
     * the default in StudioState, and a saved ordinal outside Harmony.entries
     * throws.
     */
    private val mutable = MutableStateFlow(StudioState(saved.get<Double>("h") ?: 161.0, saved.get<Double>("s") ?: .57, saved.get<Double>("v") ?: .72, Harmony.entries[saved.get<Int>("mode") ?: Harmony.ANALOGOUS.ordinal], saved.get<Int>("tab") ?: 1))
    val state: StateFlow<StudioState> = mutable.asStateFlow()
    /**
     * Every field is written back to the saved state after each update, so a recreated process
     * restores the same colour, harmony and tab.
     */
    fun update(f: (StudioState)->StudioState){val n=f(mutable.value); mutable.value=n; saved["h"]=n.hue;saved["s"]=n.saturation;saved["v"]=n.value;saved["mode"]=n.harmony.ordinal;saved["tab"]=n.tab}
    /**
     * The x, y and z of the HSV result are taken as hue, saturation and value.
     */
    fun select(c: Rgb){val v=ColorEngine.hsv(c); update{it.copy(hue=v.x,saturation=v.y,value=v.z)}}
    /** The navigation's form: selects the tab with this index. */
    fun select(tab: Int){update{it.copy(tab=tab)}}
    /**
     * The state is captured before launching, so later edits do not change what is stored; the
     * palette is saved as comma-joined hex strings.
     */
    fun save(db: StudioDao) { val s = mutable.value; viewModelScope.launch { db.save(PaletteEntity(colors = s.palette.joinToString(","){it.hex()})); db.recent(RecentColor(s.color.hex())) } }
}
