/*
 * Implements a suspend function over a coroutine scope, so a PIN submission can run as a coroutine
 * body. The caller builds it with the finished PIN and the shared Compose state that the PIN
 * overlay uses. Invoke pauses, clears the visible entry, and then passes all of that state to
 * pinComplete, which reads and updates it.
 */
package com.ixvonex.expensemanager.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Once a full PIN has been typed, waits briefly, clears the entry and hands the PIN on.
internal class PinSubmit(
    private val entered: String,
    private val pinEntry: MutableState<String>,
    private val words: Words,
    private val store: Store,
    private val pinMode: MutableState<PinMode?>,
    private val pinFirst: MutableState<String>,
    private val pinDone: MutableState<(() -> Unit)?>,
    private val pinMsg: MutableState<String?>,
    private val shakeKey: MutableIntState,
    private val toast: MutableState<String?>,
    private val toastBad: MutableState<Boolean>,
    private val toastKey: MutableIntState,
    private val tick: MutableIntState,
    private val locked: MutableState<Boolean>,
    private val tries: MutableIntState,
    private val waitUntil: MutableLongState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(it: CoroutineScope) {
        // Keeps the full entry on screen for 120 ms before it is cleared.
        delay(120)
        // The entry is cleared before pinComplete runs, so any change pinComplete makes to
        // pinEntry is not overwritten here.
        pinEntry.value = ""
        // The PIN checked is entered, captured at construction, since pinEntry is already empty
        // here.
        pinComplete(
            words,
            store,
            pinMode,
            pinFirst,
            pinDone,
            pinEntry,
            pinMsg,
            shakeKey,
            toast,
            toastBad,
            toastKey,
            tick,
            locked,
            tries,
            waitUntil,
            entered
        )
    }
}
