/*
 * Wraps saveBackupFile as a no-argument function object, so the screen can pass it as a handler
 * that already holds the screen state it needs.
 */
package com.ixvonex.expensemanager.ui

import androidx.activity.ComponentActivity

import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words

import java.time.LocalDate

/** Saves a backup file with the screen's state. */
internal class SaveBackupFileAction(
    private val activity: ComponentActivity,
    private val store: Store,
    private val today: androidx.compose.runtime.MutableState<LocalDate>,
    private val w: Words,
    private val toast: androidx.compose.runtime.MutableState<String?>,
    private val toastBad: androidx.compose.runtime.MutableState<Boolean>,
    private val toastKey: androidx.compose.runtime.MutableIntState,
    private val tick: androidx.compose.runtime.MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // Each (message, bad) pair from the save is forwarded to say as a toast. The completion
        // callback runs refresh on tick.
        saveBackupFile(activity, store, today, w, { m, bad -> say(toast, toastBad, toastKey, m, bad) }, { refresh(tick) })
    }
}
