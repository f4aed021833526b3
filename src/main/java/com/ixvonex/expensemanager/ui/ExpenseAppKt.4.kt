package com.ixvonex.expensemanager.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.ixvonex.expensemanager.CleanBackup
import com.ixvonex.expensemanager.Words
import java.time.LocalDate

/**
 * Calls function with i exactly once and adds nothing else; any exception thrown by function
 * reaches the caller.
 */
private fun invokeWithInt(function: (Int) -> Unit, i: Int) {
    function(i)
}

/**
 * Writing through intValue keeps the Int unboxed; composables that read this state are scheduled
 * to recompose after the write.
 */
private fun setIntState3(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setDateState6(state: MutableState<LocalDate>, date: LocalDate) {
    state.value = date
}

private fun setStringState9(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setIntState15(state: MutableIntState, i: Int) {
    state.intValue = i
}

internal fun setIntState19(state: MutableIntState, i: Int) {
    state.intValue = i
}

internal fun setStringState22(state: MutableState<String>, s: String) {
    state.value = s
}

internal fun setIntState25(state: MutableIntState, i: Int) {
    state.intValue = i
}

internal fun setIntState28(state: MutableIntState, i: Int) {
    state.intValue = i
}

internal fun setStringState31(state: MutableState<String>, s: String) {
    state.value = s
}

internal fun setStringState34(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * Null is a valid value here, so every reader of this state must handle the empty case.
 */
internal fun setAmountJobState37(state: MutableState<AmountJob?>, job: AmountJob?) {
    state.value = job
}

internal fun setCalReqState40(state: MutableState<CalReq?>, req: CalReq?) {
    state.value = req
}

internal fun setAskState49(state: MutableState<Ask?>, ask: Ask?) {
    state.value = ask
}

internal fun setPdfChoiceState52(state: MutableState<PdfChoice?>, choice: PdfChoice?) {
    state.value = choice
}

private fun setStringState64(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setPinModeState70(state: MutableState<PinMode?>, mode: PinMode?) {
    state.value = mode
}

internal fun setStringState73(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setStringState76(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setStringState79(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * The function is only stored, not run; whoever reads the state later decides when to call it.
 */
private fun setActionState82(state: MutableState<(() -> Unit)?>, function: (() -> Unit)?) {
    state.value = function
}

private fun setIntState85(state: MutableIntState, i: Int) {
    state.intValue = i
}

/**
 * Like intValue, longValue avoids boxing the Long on each write.
 */
private fun setLongState88(state: MutableLongState, l: Long) {
    state.longValue = l
}

private fun setIntState91(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setActionState97(state: MutableState<(() -> Unit)?>, function: (() -> Unit)?) {
    state.value = function
}

/**
 * The backup and its String are held as one Pair, so one write replaces both and readers never see
 * one updated without the other.
 */
private fun setBackupPairState102(state: MutableState<Pair<CleanBackup, String>?>, pair: Pair<CleanBackup, String>?) {
    state.value = pair
}

private fun setBackupState105(state: MutableState<CleanBackup?>, backup: CleanBackup?) {
    state.value = backup
}

// Re-runs ExpenseApp with the same arguments when its scope recomposes.
@Composable
private fun expenseAppWithFlags(
    activity: ComponentActivity,
    mode: Long,
    themeVersion: Int
) {
    ExpenseApp(activity, mode, themeVersion)
}

// Re-runs MainScreens with the same arguments when its scope recomposes.
@Composable
private fun mainScreensWithFlags(
    words: Words,
    periodTitle: String,
    wordPool: (Int) -> Unit,
    periodDateLabel: String,
    startOfWeek: Int,
    tr: (Int) -> Unit,
    onBack: () -> Unit,
    onMove: (Int, Int) -> Unit
) {
    MainScreens(words, periodTitle, wordPool, periodDateLabel, startOfWeek, tr, onBack, onMove)
}
