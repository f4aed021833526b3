/*
 * Renders the restore-from-file part of a backup screen inside a Column. It shows a small yellow
 * tag, a heading, a description, the two steps and a restore button.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixvonex.expensemanager.Words

// restoring from a backup file
@Composable
fun ColumnScope.BackupBringSection(w: Words, onRestoreFile: () -> Unit) {
    // small yellow pill tag
    Text(w.newTag, Modifier.clip(RoundedCornerShape(6.dp)).background(C.yellow).padding(horizontal = 8.dp, vertical = 3.dp),
        color = C.onYellow, fontSize = 10.5.sp, fontWeight = FontWeight.Black, letterSpacing = 1.2.sp)
    H4(w.bringTitle)
    Sub(w.bringDesc)
    // The two steps are joined with a newline into one Sub text, drawn in C.ink so they stand out
    // from the description above.
    Sub(w.bringStep1 + "\n" + w.bringStep2, color = C.ink)
    // The section only hands onRestoreFile to the button; choosing and reading the file is up to
    // the caller.
    Btn("⤓ ${w.bkRestore}", onRestoreFile, small = true)
}
