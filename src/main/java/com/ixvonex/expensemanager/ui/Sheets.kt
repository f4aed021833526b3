/*
 * Compose bottom sheets for entering or editing an expense, picking a day from a month grid,
 * creating a custom category and sharing the app. Each sheet keeps its own form state in remember,
 * draws inside Sheet(onClose) and hands results out only through its callbacks, while reading
 * categories and entry days from Store. Days are held as yyyy-MM-dd strings, so plain string
 * comparison against today's string orders them correctly. AmountSheet gets its calendar through
 * onPickDate, passing the current day and a setter the host can call with the chosen day.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.expensemanager.Category
import com.ixvonex.expensemanager.Days
import com.ixvonex.expensemanager.EMOJIS
import com.ixvonex.expensemanager.Entry
import com.ixvonex.expensemanager.GROUPS
import com.ixvonex.expensemanager.MODES
import com.ixvonex.expensemanager.Money
import com.ixvonex.expensemanager.QUICK
import com.ixvonex.expensemanager.Share
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words
import com.ixvonex.expensemanager.cname
import com.ixvonex.expensemanager.modeLabel
import kotlinx.coroutines.delay
import java.time.LocalDate
import java.time.YearMonth

/**
 * Serves both new and edit modes: job.editing is null for a new entry, otherwise it is the entry
 * being changed. All form fields below are seeded from it once, on first composition.
 */
@Composable
fun AmountSheet(job: AmountJob, s: Store, w: Words, today: LocalDate, onPickDate: (String, (String) -> Unit) -> Unit, onSave: (catId: String, amt: Double, day: String, mode: String, note: String) -> Unit, onDelete: (Entry) -> Unit, onAmountMissing: () -> Unit, onClose: () -> Unit) {
    val e = job.editing
    var catId by remember { mutableStateOf(job.catId) }
    // An existing amount is formatted with Money.jsNum for the text field. A new entry starts with
    // an empty field.
    var amt by remember { mutableStateOf(e?.let { Money.jsNum(it.amt) } ?: "") }
    val TODAY = today.toString()
    // A stored day later than today falls back to today, and so does a missing one. The same clamp
    // is applied again in save().
    var selDate by remember { mutableStateOf(e?.date?.takeIf { it <= TODAY } ?: TODAY) }
    // A stored payment mode not found in MODES is replaced by "Cash".
    var mode by remember { mutableStateOf(e?.mode?.takeIf { it in MODES } ?: "Cash") }
    var note by remember { mutableStateOf(e?.note ?: "") }
    var pickCat by remember { mutableStateOf(false) }
    val cat = s.cat(catId)
    val amtFocus = remember { FocusRequester() }

    // Autofocus runs only for new entries, after a 250 ms wait. runCatching discards any failure
    // from requestFocus.
    LaunchedEffect(Unit) {
        if (e == null) { delay(250); runCatching { amtFocus.requestFocus() } }
    }

    fun save() {
        // Rounds to paise, for example "12.346" becomes 1234.6, which rounds to 1235 and then
        // 12.35. Text with two dots such as "1.2.3" passes the input filter but parses to null
        // here.
        val a = amt.toDoubleOrNull()?.let { Math.round(it * 100) / 100.0 }
        // Null, zero, negative or above one billion all go to onAmountMissing, and nothing is
        // saved.
        if (a == null || a <= 0 || a > 1e9) { onAmountMissing(); return }
        // The day is clamped to today once more. The note is trimmed and cut to 120 characters.
        onSave(catId, a, if (selDate <= TODAY) selDate else TODAY, mode, note.trim().take(120))
    }

    Sheet(onClose) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(cat.icon, fontSize = 30.sp)
            Text(if (e != null) "${w.editTitle} · ${cname(w, cat)}" else cname(w, cat), color = C.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // The category can be changed only while editing. A new entry keeps job.catId.
        if (e != null) {
            Lab(w.category)
            Chip("${cat.icon} ${cname(w, cat)}  ▾", false, { pickCat = !pickCat }, Modifier.fillMaxWidth())
            if (pickCat) {
                GROUPS.forEach { g ->
                    val list = s.data.cats.filter { it.group == g && (!it.hidden || it.id == e.cat) }
                    if (list.isNotEmpty()) {
                        GroupTitle(w.groups[g] ?: g)
                        // Chips come two per row. A lone last chip is paired with an empty
                        // weighted Box so it keeps half the width.
                        list.chunked(2).forEach { row ->
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                                row.forEach { c -> Chip("${c.icon} ${cname(w, c)}", catId == c.id, { catId = c.id; pickCat = false }, Modifier.weight(1f)) }
                                if (row.size == 1) Box(Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).border(2.dp, C.yellowDim, RoundedCornerShape(14.dp)).padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("₹", color = C.yellow, fontSize = 28.sp, fontWeight = FontWeight.Black)
            HGap(6)
            // Only digits and '.' are kept, so "1,200" becomes "1200". The keyboard's done action
            // saves.
            Field(amt, { amt = it.filter { ch -> ch.isDigit() || ch == '.' } }, "0", numeric = true, large = true, focusRequester = amtFocus, onDone = { save() })
        }
        // Quick-amount chips appear only for categories that have a QUICK list. A chip shows as
        // selected only when the field text exactly equals q.toString().
        QUICK[catId]?.let { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                row.forEach { q -> Chip(Money.rupee(q), amt == q.toString(), { amt = q.toString() }) }
            }
        }
        Lab(w.date)
        val yesterday = today.minusDays(1).toString(); val dayBefore = today.minusDays(2).toString()
        // Maps the chosen day to one of the three quick chips. Any other day selects the Calendar
        // chip.
        val qd = mapOf(TODAY to "0", yesterday to "-1", dayBefore to "-2")[selDate] ?: "cal"
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            Chip(w.today, qd == "0", { selDate = TODAY }, Modifier.weight(1f))
            Chip(w.yesterday, qd == "-1", { selDate = yesterday }, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            Chip(w.dayBefore, qd == "-2", { selDate = dayBefore }, Modifier.weight(1f))
            // Hands the current day to the host. The lambda writes the picked day back into
            // selDate.
            Chip(w.calendar, qd == "cal", { onPickDate(selDate) { selDate = it } }, Modifier.weight(1f))
        }
        Text(Days.fullDate(selDate, w), color = C.yellow, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Lab(w.paidBy)
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            MODES.forEach { m -> Chip(modeLabel(w, m), mode == m, { mode = m }, Modifier.weight(1f)) }
        }
        Lab(w.noteLab)
        // A change that would exceed 120 characters is ignored as a whole rather than cut short.
        Field(note, { if (it.length <= 120) note = it }, w.notePh, onDone = { save() })
        Btn(if (e != null) w.saveChanges else w.save, { save() })
        Btn(w.cancel, { onClose() }, ghost = true)
        // Delete is offered only for an existing entry.
        if (e != null) Btn(w.deleteEntry, { onDelete(e) }, ghost = true, color = C.red)
    }
}

/**
 * The selection starts as null when initial is missing or later than today. OK stays disabled
 * until a day is tapped.
 */
@Composable
fun CalendarSheet(title: String, okLabel: String, initial: String?, s: Store, w: Words, today: LocalDate, onOk: (String) -> Unit, onClose: () -> Unit) {
    val TODAY = today.toString()
    var sel by remember { mutableStateOf(initial?.takeIf { it <= TODAY }) }
    // Opens on the month of the selection, or on today's month when there is none.
    var ym by remember { mutableStateOf(YearMonth.from(LocalDate.parse(sel ?: TODAY))) }
    Sheet(onClose) {
        Text(title, color = C.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            CalArrow("‹", true, { ym = ym.minusMonths(1) })
            Text(w.months[ym.monthValue - 1] + " " + ym.year, color = C.ink, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center, modifier = Modifier.weight(1f))
            // Forward navigation is disabled once the current month is shown. Backward navigation
            // has no limit.
            CalArrow("›", ym < YearMonth.from(today), { ym = ym.plusMonths(1) })
        }
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            w.wdays.forEach { day -> Text(day, color = C.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.weight(1f)) }
        }
        // The month is passed as a zero-padded year-month key. The result is checked per cell with
        // contains(cellDate) to draw the dot.
        val monthKey = "%04d-%02d".format(ym.year, ym.monthValue)
        val has = s.hasEntriesOn(monthKey)
        // DayOfWeek.value runs from Monday=1 to Sunday=7, and % 7 turns Sunday into 0, so columns
        // start on Sunday. A month that begins on a Wednesday (3) gets three leading empty cells.
        val lead = ym.atDay(1).dayOfWeek.value % 7
        // null marks a blank cell before day 1. Chunking by seven yields weeks, and the last week
        // may be short.
        val cells = List(lead) { null } + (1..ym.lengthOfMonth()).toList()
        cells.chunked(7).forEach { week ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                week.forEach { d ->
                    if (d == null) Box(Modifier.weight(1f))
                    else {
                        val cellDate = ym.atDay(d).toString()
                        // Days after today are greyed out and not clickable.
                        val future = cellDate > TODAY
                        val isSel = cellDate == sel
                        // Today gets an outline only while it is not selected. A selected cell is
                        // filled yellow instead.
                        Box(Modifier.weight(1f).height(46.dp).clip(RoundedCornerShape(12.dp)).background(if (isSel) C.yellow else Color.Transparent).border(1.dp, if (cellDate == TODAY && !isSel) C.yellowDim else Color.Transparent, RoundedCornerShape(12.dp)).clickable(enabled = !future, role = Role.Button) { sel = cellDate }, contentAlignment = Alignment.Center) {
                            Text(d.toString(), color = if (isSel) C.onYellow else if (future) Color(0xFF3A463F) else C.ink, fontSize = 16.sp, fontWeight = if (isSel) FontWeight.ExtraBold else FontWeight.Normal)
                            if (has.contains(cellDate)) Box(Modifier.align(Alignment.BottomCenter).padding(bottom = 6.dp).size(6.dp).clip(CircleShape).background(if (isSel) C.onYellow else C.green))
                        }
                    }
                }
                // Pads a short final week with empty weighted boxes so its cells line up with full
                // weeks.
                repeat(7 - week.size) { Box(Modifier.weight(1f)) }
            }
        }
        // Shows a single space while nothing is selected.
        Text(sel?.let { Days.fullDate(it, w) } ?: " ", color = C.yellow, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Sub(w.calDot, size = 12f)
        Btn(okLabel, { sel?.let { onOk(it) } }, enabled = sel != null)
        Btn(w.cancel, { onClose() }, ghost = true)
    }
}

/**
 * Arrow button for month paging. When disabled it is drawn faint and ignores taps.
 */
@Composable
private fun CalArrow(s: String, enabled: Boolean, onClick: () -> Unit) {
    Box(Modifier.size(48.dp, 42.dp).clip(RoundedCornerShape(10.dp)).background(C.card2).border(1.dp, C.line, RoundedCornerShape(10.dp)).clickable(enabled = enabled, role = Role.Button, onClick = onClick), contentAlignment = Alignment.Center) { Text(s, color = if (enabled) C.yellow else C.faint, fontSize = 22.sp) }
}

/**
 * Starts with an empty name, the first emoji and the "Family & others" group. onCreate receives
 * the name trimmed.
 */
@Composable
fun NewCatSheet(w: Words, onCreate: (name: String, icon: String, group: String) -> Unit, onClose: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var icon by remember { mutableStateOf(EMOJIS[0]) }
    var group by remember { mutableStateOf("Family & others") }
    Sheet(onClose) {
        Text(w.newCat, color = C.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Lab(w.name)
        // Edits that would exceed 24 characters are ignored.
        Field(name, { if (it.length <= 24) name = it }, w.namePh)
        Lab(w.pickPic)
        // Emoji picker, eight per row. The chosen emoji has a yellow border.
        EMOJIS.chunked(8).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                row.forEach { e ->
                    Box(Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(10.dp)).background(C.card2).border(1.dp, if (e == icon) C.yellow else C.line, RoundedCornerShape(10.dp)).clickable(role = Role.RadioButton) { icon = e }, contentAlignment = Alignment.Center) { Text(e, fontSize = 22.sp) }
                }
            }
        }
        Lab(w.putUnder)
        // Groups are laid out two per row, with labels translated through w.groups, falling back
        // to the raw group key.
        GROUPS.chunked(2).forEach { pair ->
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                pair.forEach { g -> Chip(w.groups[g] ?: g, group == g, { group = g }, Modifier.weight(1f)) }
            }
        }
        Btn(w.create, { onCreate(name.trim(), icon, group) })
        Btn(w.cancel, { onClose() }, ghost = true)
    }
}

/**
 * Offers a send action and a toggleable QR code for the download link.
 */
@Composable
fun ShareAppSheet(w: Words, onSend: () -> Unit, onClose: () -> Unit) {
    var showQr by remember { mutableStateOf(false) }
    // The QR bitmap is generated once and kept across recompositions, so toggling it does not
    // rebuild it.
    val qr = remember { Share.qr("https://home-budget.example/get/").asImageBitmap() }
    Sheet(onClose) {
        Text(w.shareTitle, color = C.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Btn("📤  " + w.shareSend, onSend)
        Btn("▦  " + w.shareQr, { showQr = !showQr }, ghost = true)
        if (showQr) {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Image(bitmap = qr, contentDescription = "QR code to download the Home Expense Manager", modifier = Modifier.size(260.dp).clip(RoundedCornerShape(12.dp)))
            }
            Text(w.shareScan, color = C.muted, fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Text("https://home-budget.example/get/".removePrefix("https://"), color = C.yellow, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
        }
        Btn(w.cancel, { onClose() }, ghost = true)
    }
}

// helpers
fun Category.label(w: Words): String = "$icon ${cname(w, this)}"
