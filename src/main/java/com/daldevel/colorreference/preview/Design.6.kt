package com.daldevel.colorreference.preview

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

// Glass navigation item and studio icon, with the shared colour values they use.
// Declared elsewhere in this file and used here:
//   private val LocalStudioDark: ProvidableCompositionLocal<Boolean>
//   private fun drawStudioIcon(index: Int, tint: Color, canvas: DrawScope)

private val Navy = Color(0xFF101F3B)
private val Orange = Color(0xFFF4773C)
@Composable
private fun GlassNavigationItem(labels:List<Int>,selected:Int,onSelect:(Int)->Unit,compact:Boolean,rail:Boolean,i:Int){
 // i picks both the label and the icon, so it must be a valid index into labels.
 val sel=selected==i; val a=labels[i]; val s=stringResource(a)
 val c=if(sel)if(LocalStudioDark.current)Color(0xFFFFD0B5)else Navy else MaterialTheme.colorScheme.onSurfaceVariant
 // clip comes before background and clickable so both the tint and the press feedback follow the
 // rounded shape. The label text is hidden when compact, so the spoken label is set only then.
 Column(Modifier.widthIn(min=60.dp).clip(RoundedCornerShape(14.dp)).background(if(sel)Orange.copy(alpha=if(LocalStudioDark.current).23f else .18f) else Color.Transparent)
  .clickable{onSelect(i)}.semantics{selected=sel;if(compact)contentDescription=s}.heightIn(min=48.dp).padding(horizontal=8.dp,vertical=if(compact)4.dp else 6.dp),
  verticalArrangement=Arrangement.spacedBy(if(compact)2.dp else 5.dp),horizontalAlignment=Alignment.CenterHorizontally){StudioIcon(i,c); if(!compact)Text(stringResource(a),color=c,maxLines=if(rail)2 else 1,style=MaterialTheme.typography.labelSmall)}

}

@Composable
fun StudioIcon(index:Int,tint:Color){ Canvas(Modifier.size(22.dp)){val s=size.minDimension;val w=s*.11f
 // The hand ends at the centre plus (0.168s, -0.132s), inside the 0.44s ring.
 when(index){0->{drawCircle(tint,s*.44f,style=Stroke(w));drawLine(tint,center,center+Offset(s*.28f,-s*.22f).times(.6f),w,StrokeCap.Round)}
 1->{drawCircle(tint,s*.38f,style=Stroke(w));drawCircle(tint,s*.12f);for(x in listOf(-1,1))drawCircle(tint,s*.1f,center+Offset(x*s*.34f,0f))}
 // Bars start at 0.18s, 0.39s and 0.60s and grow taller, with bottoms at 0.82s, 0.86s and 0.90s.
 2->for(i in 0 until 3)drawRoundRect(tint,Offset(s*(.18f+i*.21f),s*(.48f-i*.08f)),Size(s*.14f,s*(.34f+i*.12f)),CornerRadius(s*.04f))
 // r runs 0, 1/3, 2/3, 1, so the four dots step from bottom-left (-0.5s, +0.5s) to top-right
 // (+0.5s, -0.5s) while the radius grows from 0.15s to 0.54s.
 3->for(i in 0 until 4){val r=i/3f;drawCircle(tint,s*(.15f+.13f*i),center+Offset(s*r-s*.5f,s*(1-r)-s*.5f))}
 // Indices other than 0 to 4 are drawn by drawStudioIcon.
 4->listOf(center+Offset(-s*.3f,s*.28f),center,center+Offset(s*.3f,-s*.28f)).forEach{drawCircle(tint,s*.16f,it)}
 else->drawStudioIcon(index,tint,this)}}}
