/*
 * Builds an expense home screen from a Store, emitting in order the week and month totals, an
 * optional reminder card, recent entries, a search field and category tiles grouped by GROUPS. It
 * holds no state of its own: the query and every action are hoisted to the caller, so typing only
 * calls onQuery and filtering changes once the caller passes the new query back. Dates become ISO
 * strings or year-month keys before any store lookup. The top-level children have no wrapping
 * container, so the caller's layout decides how they stack.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.expensemanager.Category
import com.ixvonex.expensemanager.Days
import com.ixvonex.expensemanager.Entry
import com.ixvonex.expensemanager.GROUPS
import com.ixvonex.expensemanager.Money
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words
import com.ixvonex.expensemanager.cname
import java.time.LocalDate
import kotlin.math.max

@Composable
fun HomeScreen(
    s: Store, w: Words, today: LocalDate, query: String,
    onQuery: (String) -> Unit, remind: Boolean, onRemind: () -> Unit,
    onTile: (String) -> Unit, onNewCat: () -> Unit,
    onEdit: (Entry) -> Unit, onSeeEarlier: () -> Unit,
) {
    val todayIso = today.toString()
    val week = Days.weekBounds(today)
    // Moving to the first of the month before subtracting keeps the month and year right at
    // boundaries; in January this yields the first of December of the previous year.
    val lastMonth = today.withDayOfMonth(1).minusMonths(1)
    // Days.ym is given a zero-based month index, hence monthValue - 1, matching the zero-based
    // w.months lookups below.
    val ymCur = Days.ym(today.year, today.monthValue - 1)
    val ymLast = Days.ym(lastMonth.year, lastMonth.monthValue - 1)

    // Stats: this/last week and this/last month side by side, current period highlighted
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // This week's total runs from week[0] only up to today, while its label shows the full
        // week[0] to week[1] span.
        Stat(
            w.thisWeek, Money.rupee(s.between(week[0].toString(), todayIso)),
            "${Days.short(week[0], w)} – ${Days.short(week[1], w)}", true, Modifier.weight(1f))
        // Last week uses week[2] and week[3] for both the total and the label, so that whole range
        // is summed.
        Stat(
            w.lastWeek, Money.rupee(s.between(week[2].toString(), week[3].toString())),
            "${Days.short(week[2], w)} – ${Days.short(week[3], w)}", false, Modifier.weight(1f))
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Stat(
            w.thisMonth, Money.rupee(s.monthTotal(ymCur)),
            w.soFar(w.months[today.monthValue - 1]), true, Modifier.weight(1f))
        Stat(
            w.lastMonth, Money.rupee(s.monthTotal(ymLast)),
            "${w.months[lastMonth.monthValue - 1]} ${lastMonth.year}", false, Modifier.weight(1f))
    }

    // Shown only when the caller sets remind; the button hands control back through onRemind.
    if (remind) {
        Card(borderColor = C.yellowDim, bg = C.remind) {
            Sub(w.remindTxt, C.ink, 14f)
            Btn(w.bkSave, onRemind, small = true)
        }
    }

    // Recent: all of today's entries first, then older ones up to five in total
    val combined = (s.month(ymCur) + s.month(ymLast))
        .sortedWith(compareByDescending<Entry> { it.at }.thenByDescending { it.date }
            .thenByDescending { it.id })
    // Only entries from the current and previous month can appear here. For example, three entries
    // today give two older ones, while seven entries today show all seven and max keeps the older
    // count at zero.
    val todays = combined.filter { it.date == todayIso }
    val others = combined.filter { it.date != todayIso }
    val recent = todays + others.take(max(0, 5 - todays.size))

    if (recent.isNotEmpty()) {
        Card {
            H4(w.recent)
            Sub(w.tapToEdit)
            recent.forEach { e ->
                val c = s.cat(e.cat)
                EntryRow(c, w, subLine = Days.dayWord(e.date, w, today) +
                    if (e.note.isNotEmpty()) " · ${e.note}" else "",
                    amount = e.amt, tag = null, onEdit = { onEdit(e) })
            }
            Btn(w.seeEarlier, onSeeEarlier, ghost = true, small = true)
        }
    }

    // Search + category tiles
    Field(query, onQuery, w.searchPh)
    // Per-category totals cover the current month only; a category with no entries gets no key and
    // so shows an empty amount.
    val tot = s.month(ymCur).groupBy { it.cat }.mapValues { g -> g.value.sumOf { it.amt } }
    // Trimming and lowercasing make the name match case-insensitive, and an all-blank query counts
    // as no search.
    val q = query.trim().lowercase()
    var shown = false
    for (g in GROUPS) {
        // Hidden categories never appear, and GROUPS order fixes the section order.
        val cats = s.data.cats.filter { c ->
            c.group == g && !c.hidden &&
                (q.isEmpty() || c.name.lowercase().contains(q) || c.kn.contains(q))
        }
        if (cats.isEmpty()) continue
        // Records that at least one group matched, so the no-match message is shown only when
        // every group was filtered out.
        shown = true
        // Falls back to the raw group key when Words has no label for it.
        GroupTitle(w.groups[g] ?: g)
        val specs = cats.map { c -> Triple(c, cname(w, c), tot[c.id]?.let { Money.rupee(it) } ?: "") }
        Tiles(specs, onTile)
    }
    // The create tile is offered only while not searching; three empty boxes keep it a quarter
    // wide like the tiles of a full row.
    if (q.isEmpty()) {
        GroupTitle(w.yourOwn)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            Tile("＋", w.createNew, "", Modifier.weight(1f), true, onNewCat)
            repeat(3) { Box(Modifier.weight(1f)) }
        }
    } else if (!shown) {
        Sub(w.noCat(query.trim()))
    }
}

@Composable
private fun Stat(label: String, value: String, sub: String, yellow: Boolean, mod: Modifier) {
    // Clip comes before background so the fill follows the rounded corners; the yellow flag marks
    // the current period by border and value colour.
    Column(
        mod.clip(RoundedCornerShape(14.dp)).background(C.card)
            .border(1.dp, if (yellow) C.yellowDim else C.line, RoundedCornerShape(14.dp))
            .padding(horizontal = 12.dp, vertical = 10.dp), verticalArrangement = Arrangement.Top) {
        Text(label, color = C.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        Text(value, color = if (yellow) C.yellow else C.ink, fontSize = 21.sp,
            fontWeight = FontWeight.Black)
        Text(sub, color = C.muted, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun Tiles(specs: List<Triple<Category, String, String>>, onTile: (String) -> Unit) {
    // 4-wide rows, padded with empty boxes
    specs.chunked(4).forEach { row ->
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top,
            modifier = Modifier.height(IntrinsicSize.Min)) {
            // Each tile reports its category id rather than the Category itself.
            row.forEach { (c, nm, v) ->
                Tile(c.icon, nm, v, Modifier.weight(1f).fillMaxHeight()) { onTile(c.id) }
            }
            // For example, six categories give rows of four and two, the second padded with two
            // boxes.
            repeat(4 - row.size) { Box(Modifier.weight(1f)) }
        }
    }
}

// minHeight, grows for long labels; IntrinsicSize.Min keeps a row equal
@Composable
private fun Tile(icon: String, name: String, amount: String, mod: Modifier,
                 fresh: Boolean = false, onClick: () -> Unit) {
    // Clickable sits after clip so the ripple stays inside the rounded shape, and before padding
    // so the whole tile is the tap target.
    Column(
        mod.heightIn(min = 88.dp).clip(RoundedCornerShape(14.dp)).background(C.card)
            .border(1.dp, if (fresh) C.yellowDim else C.line, RoundedCornerShape(14.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 9.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Text(icon, fontSize = 26.sp)
        Text(name, color = if (fresh) C.yellow else C.ink, fontSize = 11.5.sp,
            textAlign = TextAlign.Center, lineHeight = 14.sp)
        // A blank space stands in for a missing amount so the text line still takes its height and
        // tiles with and without totals line up.
        Text(amount.ifEmpty { " " }, color = C.green, fontSize = 10.5.sp,
            fontWeight = FontWeight.Bold)
    }
}

@Composable
fun GroupTitle(t: String) {
    // Group names are uppercased here, so callers pass them in normal case.
    Text(t.uppercase(), color = C.yellowDim, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold,
        letterSpacing = 1.4.sp,
        modifier = Modifier.padding(top = 12.dp, start = 2.dp))
}

@Composable
fun EntryRow(c: Category, w: Words, subLine: String, amount: Double, tag: String?, onEdit: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(role = Role.Button, onClick = onEdit)
            .padding(vertical = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(c.icon, fontSize = 22.sp, modifier = Modifier.padding(horizontal = 2.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight with fill false lets a long name shrink and ellipsize to leave room for
                // the tag, without stretching and pushing the tag to the far edge.
                Text(cname(w, c), color = C.ink, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false))
                if (tag != null) {
                    Text(tag, color = C.muted, fontSize = 11.sp,
                        modifier = Modifier.padding(start = 6.dp)
                            .clip(RoundedCornerShape(99.dp)).background(C.card2)
                            .padding(horizontal = 7.dp, vertical = 2.dp))
                }
            }
            // Empty sub-lines are skipped entirely, so such rows carry only the name line.
            if (subLine.isNotEmpty()) {
                Text(subLine, color = C.muted, fontSize = 13.sp, maxLines = 2,
                    overflow = TextOverflow.Ellipsis)
            }
        }
        // Money.rupee formats the amount the same way as the stat cards and tiles.
        Text(Money.rupee(amount), color = C.ink, fontWeight = FontWeight.ExtraBold)
        Text("✏️ ${w.edit}", color = C.yellow, fontSize = 12.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.clip(RoundedCornerShape(99.dp))
                .border(1.dp, C.yellowDim, RoundedCornerShape(99.dp))
                .padding(horizontal = 10.dp, vertical = 5.dp))
    }
    Box(Modifier.fillMaxWidth().heightIn(max = 1.dp).background(Color.Transparent))
}
