/*
 * Renders the Google Drive backup part of a backup screen. It shows a header with the Google mark,
 * the account email, the last backup status, and buttons to back up now or save a file.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixvonex.expensemanager.AppData
import com.ixvonex.expensemanager.Words

// backup to Google Drive
@Composable
fun ColumnScope.BackupDriveSection(
    w: Words, data: AppData, busyDrive: Boolean, onBackUpNow: () -> Unit, onSaveFile: () -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        GoogleG(20.dp); HGap(8); H4(w.driveTitle)
    }
    // The !! throws if data.account is null, so this section needs an account set before it is
    // composed.
    Sub(w.driveEvery + "\n" + data.account!!.email)
    // A set driveLast is formatted with localTime into w.driveLast and drawn in green; when it is
    // null, the driveNever text is drawn in muted color.
    val status = data.driveLast?.let { w.driveLast(localTime(it)) } ?: w.driveNever
    Sub(status, color = if (data.driveLast != null) C.green else C.muted, size = 12.5f)

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // While busyDrive is true this button shows an ellipsis and is disabled, so another backup
        // can't be started; the save-file button stays enabled.
        Btn(if (busyDrive) "…" else w.backUpNow, onBackUpNow, modifier = Modifier.weight(1f), ghost = true, small = true, enabled = !busyDrive)
        Btn(w.saveAFile, onSaveFile, modifier = Modifier.weight(1f), ghost = true, small = true)
    }
}
