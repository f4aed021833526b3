/*
 * Renders the PIN settings part of a backup screen, choosing text and buttons by whether
 * data.pinHash is set. With no hash it offers a set button; with one it offers change and remove.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.ixvonex.expensemanager.AppData
import com.ixvonex.expensemanager.Words

// PIN
@Composable
fun ColumnScope.BackupPinSection(w: Words, data: AppData, onPinSet: () -> Unit, onPinChange: () -> Unit, onPinRemove: () -> Unit) {
    H4(w.pinTitle)
    Sub((if (data.pinHash != null) w.pinOn else w.pinOff) + " " + w.pinNote)
    if (data.pinHash == null) Btn(w.pinSetBtn, onPinSet, small = true)
    else {
        Btn(w.pinChangeBtn, onPinChange, ghost = true, small = true)
        Btn(w.pinRemoveBtn, onPinRemove, ghost = true, small = true)
    }
}
