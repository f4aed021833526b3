package com.ixvonex.expensemanager.ui

import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.ixvonex.expensemanager.Drive
import com.ixvonex.expensemanager.Pin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun tickValue(state: androidx.compose.runtime.MutableIntState): Int {
    return state.intValue
}

fun refresh(state: androidx.compose.runtime.MutableIntState) {
    // Anything that reads tick is refreshed by this change.
    setTick(state, tickValue(state) + 1)
}

fun dateValue(state: androidx.compose.runtime.MutableState<java.time.LocalDate>): java.time.LocalDate {
    return state.value
}

private fun toastValue(state: androidx.compose.runtime.MutableState<String>): String {
    return state.value
}

private fun isToastBad(state: androidx.compose.runtime.MutableState<Boolean>): Boolean {
    return state.value
}

private fun setToastBad(state: androidx.compose.runtime.MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun toastKeyValue(state: androidx.compose.runtime.MutableIntState): Int {
    return state.intValue
}

fun say(toast: androidx.compose.runtime.MutableState<String>, toastBad: androidx.compose.runtime.MutableState<Boolean>, toastKey: androidx.compose.runtime.MutableIntState, s: String, bad: Boolean = false) {
    setToastText(toast, s)
    setToastBad(toastBad, bad)
    // Bumping the key makes every call a new toast, even when the text and the bad flag are the
    // same as last time.
    setToastKey(toastKey, toastKeyValue(toastKey) + 1)
}

fun pageValue(state: androidx.compose.runtime.MutableIntState): Int {
    return state.intValue
}

fun titleValue(state: androidx.compose.runtime.MutableState<String>): String {
    return state.value
}

fun countValue(state: androidx.compose.runtime.MutableIntState): Int {
    return state.intValue
}

fun indexValue(state: androidx.compose.runtime.MutableIntState): Int {
    return state.intValue
}

fun noteValue(state: androidx.compose.runtime.MutableState<String>): String {
    return state.value
}

fun amountValue(state: androidx.compose.runtime.MutableState<String>): String {
    return state.value
}

private fun amountJobValue(state: androidx.compose.runtime.MutableState<com.ixvonex.expensemanager.ui.AmountJob?>): com.ixvonex.expensemanager.ui.AmountJob? {
    return state.value
}

private fun calReqValue(state: androidx.compose.runtime.MutableState<com.ixvonex.expensemanager.ui.CalReq?>): com.ixvonex.expensemanager.ui.CalReq? {
    return state.value
}

private fun isShowing(state: androidx.compose.runtime.MutableState<Boolean>): Boolean {
    return state.value
}

fun setShowing(state: androidx.compose.runtime.MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun isEditing(state: androidx.compose.runtime.MutableState<Boolean>): Boolean {
    return state.value
}

private fun setEditing(state: androidx.compose.runtime.MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun askValue(state: androidx.compose.runtime.MutableState<com.ixvonex.expensemanager.ui.Ask?>): com.ixvonex.expensemanager.ui.Ask? {
    return state.value
}

fun pdfChoiceValue(state: androidx.compose.runtime.MutableState<com.ixvonex.expensemanager.ui.PdfChoice?>): com.ixvonex.expensemanager.ui.PdfChoice? {
    return state.value
}

fun isExporting(state: androidx.compose.runtime.MutableState<Boolean>): Boolean {
    return state.value
}

fun setExporting(state: androidx.compose.runtime.MutableState<Boolean>, z: Boolean) {
    state.value = z
}

fun isDriveBusy(state: androidx.compose.runtime.MutableState<Boolean>): Boolean {
    return state.value
}

private fun setDriveBusy(state: androidx.compose.runtime.MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun isSaving(state: androidx.compose.runtime.MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSaving(state: androidx.compose.runtime.MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun messageValue(state: androidx.compose.runtime.MutableState<String?>): String? {
    return state.value
}

private fun isLocked(state: androidx.compose.runtime.MutableState<Boolean>): Boolean {
    return state.value
}

private fun setLocked(state: androidx.compose.runtime.MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun pinModeValue(state: androidx.compose.runtime.MutableState<com.ixvonex.expensemanager.ui.PinMode?>): com.ixvonex.expensemanager.ui.PinMode? {
    return state.value
}

private fun pinEntryValue(state: androidx.compose.runtime.MutableState<String>): String {
    return state.value
}

private fun pinFirstValue(state: androidx.compose.runtime.MutableState<String>): String {
    return state.value
}

private fun pinHintValue(state: androidx.compose.runtime.MutableState<String?>): String? {
    return state.value
}

private fun pinActionValue(state: androidx.compose.runtime.MutableState<Function0<Unit>?>): Function0<Unit>? {
    return state.value
}

private fun pinAttemptsValue(state: androidx.compose.runtime.MutableIntState): Int {
    return state.intValue
}

private fun lockoutUntilValue(state: androidx.compose.runtime.MutableLongState): Long {
    return state.longValue
}

private fun pinTickValue(state: androidx.compose.runtime.MutableIntState): Int {
    return state.intValue
}

/**
 * The entry and hint always start empty, and the action defaults to null, meaning nothing runs on
 * success.
 */
fun openPad(
    pinMode: MutableState<PinMode?>,
    pinAction: MutableState<(() -> Unit)?>,
    pinEntry: MutableState<String>,
    pinHint: MutableState<String?>,
    mode: PinMode,
    action: (() -> Unit)? = null
) {
    setPinMode(pinMode, mode)
    setPinAction(pinAction, action)
    setPinEntry(pinEntry, "")
    setPinHint(pinHint, null)
}
/**
 * The action and hint are left as they are; only openPad replaces them.
 */
private fun closePad(pinMode: MutableState<PinMode?>, pinEntry: MutableState<String>) {
    setPinMode(pinMode, null)
    setPinEntry(pinEntry, "")
}
private fun lockApp(
    amountJob: MutableState<AmountJob?>,
    calReq: MutableState<CalReq?>,
    showing: MutableState<Boolean>,
    locked: MutableState<Boolean>,
    pinMode: MutableState<PinMode?>,
    pinAction: MutableState<(() -> Unit)?>,
    pinEntry: MutableState<String>,
    pinHint: MutableState<String?>
) {
    // Pending amount and calendar requests are cleared and the dialog is hidden before locking, so
    // none of them stays open behind the pad.
    setAmountJob(amountJob, null); setCalReq(calReq, null); setShowing(showing, false)
    setLocked(locked, true)
    // This unlock action clears the lock again once the PIN is accepted.
    openPad(pinMode, pinAction, pinEntry, pinHint, PinMode.UNLOCK) { setLocked(locked, false) }
}

fun pinComplete(
    words: com.ixvonex.expensemanager.Words,
    store: com.ixvonex.expensemanager.Store,
    pinMode: MutableState<PinMode?>,
    pinFirst: MutableState<String>, pinAction: MutableState<(() -> Unit)?>,
    pinEntry: MutableState<String>, pinHint: MutableState<String?>,
    pinTick: MutableIntState, toast: MutableState<String>,
    toastBad: MutableState<Boolean>, toastKey: MutableIntState,
    tick: MutableIntState, locked: MutableState<Boolean>,
    pinAttempts: MutableIntState, lockoutUntil: MutableLongState,
    entered: String
) {
    when (pinModeValue(pinMode)) {
        PinMode.SET1 -> {
            // The first entry is kept, and the pad reopens in SET2 with the same action so it
            // still runs after confirmation.
            setPinFirst(pinFirst, entered)
            openPad(pinMode, pinAction, pinEntry, pinHint, PinMode.SET2, pinActionValue(pinAction))
        }
        PinMode.SET2 ->
            if (entered == pinFirstValue(pinFirst)) {
                // Each saved PIN gets a fresh salt, and the stored hash is sha(salt + PIN), which
                // Pin.matches checks on unlock.
                val salt = Pin.newSalt()
                store.setPin(Pin.sha(salt + entered), salt)
                // The action is read before closePad and run last, so an action that opens another
                // pad is not undone by this close.
                setPinFirst(pinFirst, ""); val done = pinActionValue(pinAction)
                closePad(pinMode, pinEntry); say(toast, toastBad, toastKey, words.pinSaved); refresh(tick); done?.invoke()
            } else {
                // pinTick changes on every failed entry, and the first entry is dropped so both
                // entries must be typed again.
                setPinTick(pinTick, pinTickValue(pinTick) + 1); setPinFirst(pinFirst, "")
                openPad(pinMode, pinAction, pinEntry, pinHint, PinMode.SET1, pinActionValue(pinAction))
                // This must come after openPad, which resets the hint to null and would otherwise
                // wipe the mismatch message.
                setPinHint(pinHint, words.pinMismatch)
            }
        PinMode.UNLOCK, PinMode.VERIFY ->
            if (Pin.matches(entered, store.data.pinSalt, store.data.pinHash)) {
                // Only UNLOCK clears the lock; VERIFY checks the PIN for an action and leaves the
                // lock state as it is.
                val wasUnlock = pinModeValue(pinMode) == PinMode.UNLOCK; if (wasUnlock) setLocked(locked, false); setPinAttempts(pinAttempts, 0)
                // The action runs after closePad for the same reason as in SET2, so a follow-up
                // pad it opens stays open.
                val done = pinActionValue(pinAction); closePad(pinMode, pinEntry); done?.invoke(); refresh(tick)
            } else {
                setPinAttempts(pinAttempts, pinAttemptsValue(pinAttempts) + 1); setPinTick(pinTick, pinTickValue(pinTick) + 1)
                setPinHint(pinHint, words.pinWrong)
                // The counter goes back to 0 when the cooldown starts, so the next cooldown needs
                // another five wrong entries.
                if (pinAttemptsValue(pinAttempts) >= 5) { setPinAttempts(pinAttempts, 0); setLockoutUntil(lockoutUntil, System.currentTimeMillis() + 30_000L) } // 5 tries sets a 30s cooldown
            }
        // With no pad open, the entry is ignored.
        null -> {}
    }
}

private fun consentActionValue(state: androidx.compose.runtime.MutableState<Function0<Unit>?>): Function0<Unit>? {
    return state.value
}

private fun backupResultValue(state: androidx.compose.runtime.MutableState<Pair<com.ixvonex.expensemanager.CleanBackup, String>?>): Pair<com.ixvonex.expensemanager.CleanBackup, String>? {
    return state.value
}

private fun backUpNow(
    scope: CoroutineScope,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    context: android.content.Context?,
    store: com.ixvonex.expensemanager.Store,
    words: com.ixvonex.expensemanager.Words,
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    toast: androidx.compose.runtime.MutableState<String>,
    toastBad: androidx.compose.runtime.MutableState<Boolean>,
    toastKey: androidx.compose.runtime.MutableIntState,
    afterConsent: androidx.compose.runtime.MutableState<Function0<Unit>?>,
    tick: androidx.compose.runtime.MutableIntState,
    quiet: Boolean = false
) {
    // busy is cleared only on Ok or Failed; it stays set while the consent screen is open, and the
    // retry sets it again.
    setDriveBusy(busy, true)
    scope.launch {
        // context must not be null here, because !! throws and the backup is never attempted.
        when (val done = Drive.backUp(context!!, store)) {
            is Drive.Token.Ok -> { if (!quiet) say(toast, toastBad, toastKey, words.driveDone); setDriveBusy(busy, false) }
            is Drive.Token.NeedsOk -> {
                // Retry the backup once the user has granted Drive access.
                setConsentAction(afterConsent) { backUpNow(scope, busy, context, store, words, launcher, toast, toastBad, toastKey, afterConsent, tick, quiet) }
                // The retry stored above runs only if the consent result handler calls
                // afterConsent.
                launcher.launch(IntentSenderRequest.Builder(done.intent.intentSender).build())
            }
            Drive.Token.Failed -> { if (!quiet) say(toast, toastBad, toastKey, words.driveFail, true); setDriveBusy(busy, false) }
        }
        // This runs after every outcome, including NeedsOk.
        refresh(tick)
    }
}
