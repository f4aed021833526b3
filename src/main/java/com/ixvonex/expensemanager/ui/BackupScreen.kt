/*
 * Builds the Backup tab as a column of cards from the store's data and hands every action back to
 * the caller through callbacks, so the screen keeps no state of its own. Which cards appear
 * depends on whether an account is present and whether there are any entries. The PDF card is
 * redrawn from the `PdfChoice` it receives, and each chip or arrow sends a changed copy through
 * `onPdf` for the caller to keep and pass back. Two small composables draw the month-stepping
 * arrow and the white sign-in button, and `localTime` formats the last-backup instant.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.expensemanager.Days
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words
import java.time.Instant
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The Backup tab. Drive backup (signed-in vs guest), file save/restore,
 * export, PDF statement, the settings and PIN cards, the bring-your-data card
 * (first when there are no entries, otherwise after the PIN card), and the
 * sign-out card.
 */
@Composable
fun BackupScreen(
    s: Store,
    w: Words,
    version: String,
    busyDrive: Boolean,
    busyPdf: Boolean,
    onBackUpNow: () -> Unit,
    onSignIn: () -> Unit,
    onSaveFile: () -> Unit,
    onRestoreFile: () -> Unit,
    onExportMonth: () -> Unit,
    onExportAll: () -> Unit,
    pdf: PdfChoice,
    onPdf: (PdfChoice) -> Unit,
    onPickFrom: () -> Unit,
    onPickTo: () -> Unit,
    onMakePdf: () -> Unit,
    onPinSet: () -> Unit,
    onPinChange: () -> Unit,
    onPinRemove: () -> Unit,
    onSignOut: () -> Unit,
) {
    // `d` is read once per composition, and every branch below works from it.
    val d = s.data
    val empty = d.entries.isEmpty()

    // The bring-your-data card is held in a lambda so the same content can go in either of two
    // places. Exactly one of the two `bring()` calls runs, because one tests `empty` and the other
    // tests `!empty`.
    val bring = @Composable { Card(bg = C.yellow, textColor = Color(0xFF1D1A0D)) { BackupBringSection(w, onRestoreFile) } }

    if (empty) bring()

    // ── Google Drive ──
    if (d.account != null) {
        // With an account, the drive section gets both the back-up-now and save-file handlers. The
        // guest card in the else branch offers only sign-in.
        Card { BackupDriveSection(w, d, busyDrive, onBackUpNow, onSaveFile) }
    } else {
        Card(bg = C.yellowDim) {
            Row(verticalAlignment = Alignment.CenterVertically) { GoogleG(20.dp) ; HGap(8) ; H4(w.guestDriveTitle) }
            Sub(w.guestDriveDesc)
            GoogleButton(w.signInBtn, onSignIn)
        }
    }

    // ── Save to device + Restore ──
    Card {
        H4(w.bkTitle)
        Sub(w.bkDesc)
        Btn(w.bkSave, onSaveFile, full = true)
        Btn(w.bkRestore, onRestoreFile, secondary = true, full = true)
        // `lastBackup!!` is reached only in the branch where it has just been checked for null. If
        // the text cannot be parsed as an instant, `localTime` shows it as it is.
        Sub(if (d.lastBackup == null) w.bkNone else w.bkLast(localTime(d.lastBackup!!)), size = 12.5f)
    }

    // ── Export ──
    Card {
        H4(w.expTitle)
        Sub(w.expDesc)
        Btn(w.expMonth, onExportMonth, full = true)
        Btn(w.expAll, onExportAll, secondary = true, full = true)
    }

    // ── PDF statement ──
    Card {
        H4(w.pdfTitle)
        Sub(w.pdfDesc)
        Lab(w.period)
        // The short keys are what `pdf.period` stores and what the checks below compare against.
        // Chunking the five pairs by two gives rows of 2, 2 and 1.
        val periods = listOf(
            "tm" to w.pThisMonth,
            "lm" to w.pLastMonth,
            "pm" to w.pPickMonth,
            "ty" to w.pThisYear,
            "rg" to w.pRange,
        )
        // two chips per row; an odd last row is padded with an empty cell
        for (row in periods.chunked(2)) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                for ((key, label) in row) {
                    // A chip is selected when `pdf.period` equals its key. A tap sends a copy with
                    // only `period` replaced, so the chosen month and the range dates are kept.
                    Chip(label, pdf.period == key, { onPdf(pdf.copy(period = key)) }, Modifier.weight(1f))
                }
                // On the last row, which has one chip, this adds one empty weighted box so the
                // chip keeps half the width. Full rows add nothing.
                repeat(2 - row.size) { Box(Modifier.weight(1f)) }
            }
        }
        // `monthValue` runs from 1 to 12, so subtracting one indexes the zero-based `w.months`.
        // For example, March (3) reads index 2.
        if (pdf.period == "pm") {
            Lab(w.monthLab)
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                SmallArrow("◀", onClick = { onPdf(pdf.copy(month = pdf.month.minusMonths(1))) })
                Text(
                    "${w.months[pdf.month.monthValue - 1]} ${pdf.month.year}",
                    Modifier.weight(1f),
                    color = C.ink,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                // no stepping past the current month
                val canNext = pdf.month < YearMonth.now()
                // The forward arrow is disabled once `pdf.month` reaches the current month. The
                // back arrow has no lower bound.
                SmallArrow("▶", canNext, { onPdf(pdf.copy(month = pdf.month.plusMonths(1))) })
            }
        }
        if (pdf.period == "rg") {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f)) {
                    Lab(w.fromLab)
                    // A null date shows a calendar glyph. These chips are never marked selected,
                    // and a tap only hands off to the caller's picker.
                    Chip(pdf.from?.let { Days.long(it, w) } ?: "📅", false, onPickFrom, Modifier.fillMaxWidth())
                }
                Column(Modifier.weight(1f)) {
                    Lab(w.toLab)
                    Chip(pdf.to?.let { Days.long(it, w) } ?: "📅", false, onPickTo, Modifier.fillMaxWidth())
                }
            }
        }
        // While `busyPdf` is true, the label changes and the button is disabled, so repeated taps
        // cannot start a second statement.
        Btn(if (busyPdf) w.pdfMaking else w.pdfBtn, onMakePdf, full = true, enabled = !busyPdf)
    }

    Card { StoredSummary(w, s, d) }

    // ── PIN lock ──
    Card { BackupPinSection(w, d, onPinSet, onPinChange, onPinRemove) }
    if (!empty) bring()

    Card { Sub(w.privacy) }

    // ── Signed in ──
    if (d.account != null) {
        Card {
            // Shows the account name, or the email when the name is empty, followed by the email.
            // With an empty name, the email therefore appears twice.
            Sub("${d.account!!.name.ifEmpty { d.account!!.email }} · ${d.account!!.email}")
            Btn(w.signOut, onSignOut, secondary = true, full = true, color = C.red)
        }
    }
    // The footer adds the caller's `version` after the fixed text.
    Text("Northwind Study Centre, Lakeview · Android app $version", color = C.faint, fontSize = 12.sp, modifier = Modifier.fillMaxWidth().padding(vertical = 18.dp), textAlign = TextAlign.Center)
}

// ── 46 dp square arrow for stepping the statement month; yellow and clickable when enabled ──
@Composable
private fun SmallArrow(s: String, enabled: Boolean = true, onClick: () -> Unit) {
    // When `enabled` is false the arrow is still drawn, but clicks are ignored and the glyph is
    // dimmed.
    Box(
        Modifier
            .size(46.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(C.card2)
            .border(1.dp, C.line, RoundedCornerShape(10.dp))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(s, color = if (enabled) C.yellow else C.faint, fontSize = 18.sp)
    }
}

// ── white Google sign-in button; shows … while busy ──
@Composable
fun GoogleButton(label: String, onClick: () -> Unit, busy: Boolean = false) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 54.dp)
            .clip(RoundedCornerShape(28.dp))
            .background(Color.White)
            .clickable(enabled = !busy, role = Role.Button, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // While busy, the ellipsis replaces the logo and label, and `clickable` is disabled, so
        // `onClick` cannot fire.
        if (busy) {
            Text("…", color = Color(0xFF1F1F1F), fontSize = 18.sp)
        } else {
            GoogleG(22.dp)
            HGap(12)
            Text(label, color = Color(0xFF1F1F1F), fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
}

// "2 Jul 2026, 10:32 AM" in local time from an ISO instant; the input itself if it can't be parsed.
fun localTime(iso: String): String = try {
    // The formatter is built on every call with an English locale. Month names and AM/PM therefore
    // stay in English, while the time zone follows the device.
    val fmt = DateTimeFormatter.ofPattern("d MMM yyyy, h:mm a", Locale.ENGLISH)
    // `Instant.parse` needs an ISO-8601 instant with a zone marker such as a trailing Z. Any other
    // text throws, and the catch returns the input unchanged.
    fmt.format(Instant.parse(iso).atZone(ZoneId.systemDefault()))
} catch (e: Throwable) { iso }
