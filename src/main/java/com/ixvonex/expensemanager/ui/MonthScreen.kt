/*
 * Renders one month of spending as a navigation row, a summary card, a per-category breakdown and
 * a filterable, day-grouped list of entries. The month's entries are read from the store once and
 * reused for the total, the breakdown and the list. The year, zero-based month and both filters
 * come in as parameters, and every change is reported through callbacks, so the caller owns that
 * state. Bar draws the proportional bars used in the breakdown.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.expensemanager.Days
import com.ixvonex.expensemanager.Entry
import com.ixvonex.expensemanager.Money
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words
import com.ixvonex.expensemanager.cname
import com.ixvonex.expensemanager.modeLabel
import java.time.LocalDate

@Composable
fun MonthScreen(
    s: Store, w: Words, year: Int, month: Int,
    filterCat: String?, filterDay: String?,                  // "yyyy-MM-dd"
    onPrev: () -> Unit, onNext: () -> Unit,
    onFilterCat: (String?) -> Unit, onClearFilter: () -> Unit,
    onPickDay: () -> Unit,
    onEdit: (Entry) -> Unit,
) {
    // This single read feeds all three cards, and spent is the denominator for each category's bar
    // percentage.
    val entries = s.month(Days.ym(year, month))
    val spent = entries.sumOf { it.amt }
    // Month is zero-based, so January (0) of 2024 wraps to December (11) of 2023 for the
    // previous-month comparison.
    val prevTotal = s.monthTotal(if (month == 0) Days.ym(year - 1, 11) else Days.ym(year, month - 1))
    val monthName = w.months[month]

    // Month nav
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(C.card)
            .border(1.dp, C.line, RoundedCornerShape(14.dp))
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 48dp box gives a usable tap target around the small arrow glyph, and the click label
        // gives accessibility services a name for it.
        Box(
            Modifier.size(48.dp).clip(RoundedCornerShape(10.dp))
                .clickable(role = Role.Button, onClickLabel = "Previous month") { onPrev() },
            contentAlignment = Alignment.Center,
        ) { Text("◀", color = C.yellow, fontSize = 18.sp) }
        Text(
            "$monthName $year", Modifier.weight(1f), color = C.ink, fontSize = 16.sp,
            fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center,
        )
        Box(
            Modifier.size(48.dp).clip(RoundedCornerShape(10.dp))
                .clickable(role = Role.Button, onClickLabel = "Next month") { onNext() },
            contentAlignment = Alignment.Center,
        ) { Text("▶", color = C.yellow, fontSize = 18.sp) }
    }

    // Summary
    Card { MonthScreenCardContent(w, monthName, year, spent, prevTotal, s) }

    // Breakdown
    Card {
        H4(w.whereWent)
        Sub(w.tapLine)
        // Amounts are summed per category id. For example, food entries of 100 and 50 plus travel
        // of 30 give food 150 and travel 30, listed food first, with bars at about 83.3% and 16.7%
        // of 180.
        val totals = entries.groupBy { it.cat }.mapValues { (_, v) -> v.sumOf { it.amt } }
        if (totals.isEmpty()) Sub(w.nothingMonth)
        totals.entries.sortedByDescending { it.value }.forEach { (cid, v) ->
            val c = s.cat(cid)
            // The spent > 0 check avoids dividing by zero; with no spending every bar is empty.
            val pct = if (spent > 0) 100.0 * v / spent else 0.0
            Row(
                Modifier.fillMaxWidth().clickable { onFilterCat(cid) }
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(Modifier.size(22.dp).clip(RoundedCornerShape(6.dp)).background(C.card2),
                    contentAlignment = Alignment.Center) { Text(c.icon, fontSize = 12.sp) }
                Spacer(Modifier.width(8.dp))
                Text(cname(w, c), color = C.ink, modifier = Modifier.weight(1f))
                Text(Money.rupee(v), color = C.ink, fontWeight = FontWeight.ExtraBold)
            }
            Bar(pct, false, 4)
        }
    }

    // Entries
    Card {
        H4(w.allEntries)
        Sub(w.tapToEdit)
        Row(Modifier.padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically) {
            Text(w.findDay, color = C.yellow, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Chip(if (filterDay != null) "📅 ${Days.dayWord(filterDay, w)}" else w.chooseDay, false, onPickDay)
        }
        // Both filters must match, and a null filter matches everything. Dates use the
        // "yyyy-MM-dd" form, so the descending string sort is also newest-day-first, and equal
        // dates fall back to higher id first.
        val filtered = entries
            .filter { (filterCat == null || it.cat == filterCat) && (filterDay == null || it.date == filterDay) }
            .sortedWith(compareByDescending<Entry> { it.date }.thenByDescending { it.id })
        if (filterCat != null || filterDay != null) {
            val total = Money.rupee(filtered.sumOf { it.amt })
            // When both filters are set, the summary names only the day. The else branch runs only
            // when filterDay is null, which here means filterCat is non-null.
            val sub = if (filterDay != null) {
                w.dayOnly(Days.dayWord(filterDay, w), total)
            } else {
                w.only(cname(w, s.cat(filterCat!!)), total)
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(sub, Modifier.weight(1f), color = C.yellow, fontSize = 13.sp)
                Chip(w.showAll, false, onClearFilter)
            }
        }
        if (filtered.isEmpty()) Sub(w.noEntries)
        // The empty start makes the first entry always get a header. Because the list is sorted by
        // date, each day's entries sit together and get exactly one header.
        var lastDate = ""
        filtered.forEach { e ->
            // day header whenever the date changes
            if (e.date != lastDate) {
                lastDate = e.date
                // LocalDate.parse takes the ISO "yyyy-MM-dd" form and throws on any other text.
                val d = LocalDate.parse(e.date)
                // monthValue runs from 1 to 12, so subtracting one matches the zero-based months
                // list.
                Text("${Days.weekday(d, w, false)}, ${d.dayOfMonth} ${w.months[d.monthValue - 1]}",
                    color = C.muted, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.padding(top = 10.dp))
            }
            val c = s.cat(e.cat)
            EntryRow(c, w, e.note, e.amt, modeLabel(w, e.mode)) { onEdit(e) }
        }
    }
}

/**
 * Draws a full-width rounded track with a fill sized to pct/100, clamped to 0..1. For example, 150
 * shows a full bar and -5 an empty one. The fill is red when over is set, otherwise dim yellow
 * when dim is set, otherwise yellow; h is the height in dp.
 */
@Composable
fun Bar(pct: Double, over: Boolean, h: Int, dim: Boolean = false) {
    Box(Modifier.fillMaxWidth().padding(top = 6.dp).height(h.dp)
        .clip(RoundedCornerShape(99.dp)).background(C.card2)) {
        Box(Modifier.fillMaxWidth((pct / 100).toFloat().coerceIn(0f, 1f)).height(h.dp)
            .clip(RoundedCornerShape(99.dp))
            .background(if (over) C.red else if (dim) C.yellowDim else C.yellow))
    }
}
