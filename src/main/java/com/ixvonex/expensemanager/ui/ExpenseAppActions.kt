/*
 * Holds the state helpers and event handlers behind the expense app's Compose UI: each one
 * receives the MutableState holders it reads or writes, so the composable owns the state and these
 * functions only change it. Handlers that change data end with refresh, which bumps the tick
 * counter, and report through say, which sets the text, the bad flag and a fresh toast key. PIN
 * handling is a small state machine over PinMode: openPad arms a mode and a follow-up action,
 * onPinKey collects four keys for a submit callback, and pinComplete moves SET1 to SET2, stores a
 * salted hash or checks one, then runs the stored action. Drive work runs in coroutines on the
 * given scope: signIn leads into checkDriveAfterSignIn, which either backs up through backUpNow or
 * offers a backup found on Drive. When consent is needed, both park a retry in afterConsent before
 * the consent screen is launched.
 */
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
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import com.ixvonex.expensemanager.Backup
import com.ixvonex.expensemanager.CleanBackup
import com.ixvonex.expensemanager.GoogleAccount
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words
import android.net.Uri
import com.ixvonex.expensemanager.Category
import com.ixvonex.expensemanager.Days
import com.ixvonex.expensemanager.Entry
import com.ixvonex.expensemanager.Money
import com.ixvonex.expensemanager.Share
import com.ixvonex.expensemanager.cname
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import androidx.compose.runtime.Composable

fun tickValue(state: androidx.compose.runtime.MutableIntState): Int {
    return state.intValue
}

/**
 * Raises the tick counter by one, so composables reading it see a changed value and recompose;
 * this is how the handlers below force a redraw after changing the store. Past Int.MAX_VALUE the
 * value wraps to Int.MIN_VALUE, which is still a change.
 */
fun refresh(state: androidx.compose.runtime.MutableIntState) {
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

/**
 * Shows a toast by writing its text and the bad flag, then bumping toastKey. The key changes on
 * every call, so saying the same text twice in a row still yields a new key value that observers
 * can react to. bad defaults to false.
 */
fun say(toast: androidx.compose.runtime.MutableState<String?>, toastBad: androidx.compose.runtime.MutableState<Boolean>, toastKey: androidx.compose.runtime.MutableIntState, s: String, bad: Boolean = false) {
    setToastText(toast, s)
    setToastBad(toastBad, bad)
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

private fun isSignBusy(state: androidx.compose.runtime.MutableState<Boolean>): Boolean {
    return state.value
}

private fun setSignBusy(state: androidx.compose.runtime.MutableState<Boolean>, z: Boolean) {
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

private fun shakeKeyValue(state: androidx.compose.runtime.MutableIntState): Int {
    return state.intValue
}

/**
 * Arms the PIN pad for mode and stores the action to run after a successful entry. The typed
 * digits and any hint are cleared, so a new mode never starts with leftovers. A null action leaves
 * nothing to run when the pad finishes.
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
 * Hides the pad by clearing the mode and the typed digits; the stored action and the first SET
 * entry are left as they are.
 */
internal fun closePad(pinMode: MutableState<PinMode?>, pinEntry: MutableState<String>) {
    setPinMode(pinMode, null)
    setPinEntry(pinEntry, "")
}
internal fun lockApp(
    amountJob: MutableState<AmountJob?>,
    calReq: MutableState<CalReq?>,
    showing: MutableState<Boolean>,
    locked: MutableState<Boolean>,
    pinMode: MutableState<PinMode?>,
    pinAction: MutableState<(() -> Unit)?>,
    pinEntry: MutableState<String>,
    pinHint: MutableState<String?>
) {
    // The pending amount job, the calendar request and the showing flag are cleared first, so
    // nothing opened before locking is left waiting underneath the pad.
    setAmountJob(amountJob, null); setCalReq(calReq, null); setShowing(showing, false)
    setLocked(locked, true)
    // Unlocking is the pad's own action, so a matching PIN in pinComplete runs it and locked goes
    // back to false.
    openPad(pinMode, pinAction, pinEntry, pinHint, PinMode.UNLOCK) { setLocked(locked, false) }
}

/**
 * Handles a finished PIN entry according to the pad's current mode. SET1 keeps the entry and
 * reopens as SET2 with the same action, and SET2 stores a freshly salted hash when both entries
 * match. UNLOCK and VERIFY check the entry against the stored salt and hash. With no mode set the
 * entry is ignored.
 */
fun pinComplete(
    words: com.ixvonex.expensemanager.Words,
    store: com.ixvonex.expensemanager.Store,
    pinMode: MutableState<PinMode?>,
    pinFirst: MutableState<String>, pinAction: MutableState<(() -> Unit)?>,
    pinEntry: MutableState<String>, pinHint: MutableState<String?>,
    shakeKey: MutableIntState, toast: MutableState<String?>,
    toastBad: MutableState<Boolean>, toastKey: MutableIntState,
    tick: MutableIntState, locked: MutableState<Boolean>,
    pinAttempts: MutableIntState, lockoutUntil: MutableLongState,
    entered: String
) {
    when (pinModeValue(pinMode)) {
        PinMode.SET1 -> {
            // The first entry is kept in pinFirst, and the action is carried into SET2 so it still
            // runs once the PIN is finally saved.
            setPinFirst(pinFirst, entered)
            openPad(pinMode, pinAction, pinEntry, pinHint, PinMode.SET2, pinActionValue(pinAction))
        }
        PinMode.SET2 ->
            if (entered == pinFirstValue(pinFirst)) {
                // A new salt is made for each saved PIN and the hash is taken over the salt
                // followed by the PIN, so the store receives the salt and the hash rather than the
                // digits.
                val salt = Pin.newSalt()
                store.setPin(Pin.sha(salt + entered), salt)
                // done is read before closePad and invoked last, after the toast and refresh, so
                // an action that opens the pad again isn't undone by the close.
                setPinFirst(pinFirst, ""); val done = pinActionValue(pinAction)
                closePad(pinMode, pinEntry); say(toast, toastBad, toastKey, words.pinSaved); refresh(tick); done?.invoke()
            } else {
                // shakeKey changes on every failed entry, and the first entry is dropped so both
                // entries must be typed again.
                setShakeKey(shakeKey, shakeKeyValue(shakeKey) + 1); setPinFirst(pinFirst, "")
                // Going back to SET1 clears the typed digits. The mismatch hint is set after
                // openPad because openPad clears the hint.
                openPad(pinMode, pinAction, pinEntry, pinHint, PinMode.SET1, pinActionValue(pinAction))
                setPinHint(pinHint, words.pinMismatch)
            }
        PinMode.UNLOCK, PinMode.VERIFY ->
            if (Pin.matches(entered, store.data.pinSalt, store.data.pinHash)) {
                // Only UNLOCK clears locked, and VERIFY leaves it alone. The attempt counter
                // resets on a correct entry in either mode, because the statement after the
                // semicolon is outside the if.
                if (pinModeValue(pinMode) == PinMode.UNLOCK) setLocked(locked, false); setPinAttempts(pinAttempts, 0)
                // The action is taken before the pad closes and runs before refresh, so its own
                // state changes are already in place for the redraw.
                val done = pinActionValue(pinAction); closePad(pinMode, pinEntry); done?.invoke(); refresh(tick)
            } else {
                // A wrong entry counts one attempt and changes shakeKey, so each miss gives
                // observers a new key value.
                setPinAttempts(pinAttempts, pinAttemptsValue(pinAttempts) + 1); setShakeKey(shakeKey, shakeKeyValue(shakeKey) + 1)
                setPinHint(pinHint, words.pinWrong)
                // Example: the fifth miss in a row brings attempts to 5, which resets the counter
                // to 0 and sets lockoutUntil to the current epoch millis plus 30000. The next five
                // misses then start a fresh count.
                if (pinAttemptsValue(pinAttempts) >= 5) { setPinAttempts(pinAttempts, 0); setLockoutUntil(lockoutUntil, System.currentTimeMillis() + 30_000L) } // 5 tries sets a 30s cooldown
            }
        null -> {}
    }
}

private fun consentActionValue(state: androidx.compose.runtime.MutableState<Function0<Unit>?>): Function0<Unit>? {
    return state.value
}

private fun backupResultValue(state: androidx.compose.runtime.MutableState<Pair<com.ixvonex.expensemanager.CleanBackup, String>?>): Pair<com.ixvonex.expensemanager.CleanBackup, String>? {
    return state.value
}

/**
 * Starts a Drive backup in a coroutine, with busy set first. On Ok and Failed, busy is cleared and
 * the outcome is toasted unless quiet is true; checkDriveAfterSignIn passes true. On NeedsOk the
 * consent intent is launched and busy stays set, because the stored retry sets it again when it
 * runs. Every branch ends with a refresh.
 */
internal fun backUpNow(
    scope: CoroutineScope,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    context: android.content.Context?,
    store: com.ixvonex.expensemanager.Store,
    words: com.ixvonex.expensemanager.Words,
    launcher: androidx.activity.compose.ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    toast: androidx.compose.runtime.MutableState<String?>,
    toastBad: androidx.compose.runtime.MutableState<Boolean>,
    toastKey: androidx.compose.runtime.MutableIntState,
    afterConsent: androidx.compose.runtime.MutableState<Function0<Unit>?>,
    tick: androidx.compose.runtime.MutableIntState,
    quiet: Boolean = false
) {
    setDriveBusy(busy, true)
    scope.launch {
        when (val done = Drive.backUp(context!!, store)) {
            is Drive.Token.Ok -> { if (!quiet) say(toast, toastBad, toastKey, words.driveDone); setDriveBusy(busy, false) }
            is Drive.Token.NeedsOk -> {
                // Retry the backup once the user has granted Drive access.
                setConsentAction(afterConsent) { backUpNow(scope, busy, context, store, words, launcher, toast, toastBad, toastKey, afterConsent, tick, quiet) }
                // The pending intent from NeedsOk is wrapped in an IntentSenderRequest so the
                // activity result launcher can show it.
                launcher.launch(IntentSenderRequest.Builder(done.intent.intentSender).build())
            }
            Drive.Token.Failed -> { if (!quiet) say(toast, toastBad, toastKey, words.driveFail, true); setDriveBusy(busy, false) }
        }
        refresh(tick)
    }
}

// After a sign-in, asks for a Drive token: with local entries it backs up at once, otherwise it
// offers the newest backup found on Drive. When Drive still needs consent, the check is re-run
// once the consent screen returns.
internal fun checkDriveAfterSignIn(
    store: Store,
    scope: CoroutineScope,
    busyDrive: MutableState<Boolean>,
    ctx: Context?,
    consent: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    afterConsent: MutableState<Function0<Unit>?>,
    driveOffer: MutableState<Pair<CleanBackup, String>?>,
    w: Words,
    toast: MutableState<String?>,
    toastBad: MutableState<Boolean>,
    toastKey: MutableIntState,
    tick: MutableIntState,
) {
    // Without a stored account nothing happens, and busy is never set.
    val acc = store.data.account ?: return
    setDriveBusy(busyDrive, true)
    scope.launch {
        when (val token = Drive.token(ctx!!, acc.email)) {
            is Drive.Token.NeedsOk -> {
                setConsentAction(afterConsent) {
                    checkDriveAfterSignIn(
                        store, scope, busyDrive, ctx, consent, afterConsent, driveOffer, w, toast, toastBad,
                        toastKey, tick,
                    )
                }
                consent.launch(IntentSenderRequest.Builder(token.intent.intentSender).build())
                return@launch
            }
            Drive.Token.Failed -> {
                // Failing to get a token only clears busy; no toast is shown on this path.
                setDriveBusy(busyDrive, false)
                return@launch
            }
            is Drive.Token.Ok -> {
                if (store.data.entries.isNotEmpty()) {
                    // backUpNow sets and clears busy itself inside its own coroutine, so this
                    // branch returns before the shared clear at the end, and quiet keeps it from
                    // toasting.
                    backUpNow(
                        scope, busyDrive, ctx, store, w, consent, toast, toastBad, toastKey, afterConsent, tick,
                        true,
                    )
                    return@launch
                }
                // Errors while listing, downloading or cleaning are swallowed here. No offer is
                // made and busy is still cleared below.
                runCatching {
                    val found = Drive.list(token.token).firstOrNull()
                    if (found != null) {
                        // The offer pairs the cleaned backup with found.modified. Setting it
                        // leaves the store unchanged and only makes the backup available to
                        // whatever reads driveOffer.
                        setDriveOffer(
                            driveOffer,
                            Backup.clean(Drive.download(token.token, found.id)) to found.modified,
                        )
                    }
                }
            }
        }
        setDriveBusy(busyDrive, false)
    }
}

/**
 * Runs sign-in in a coroutine, with signBusy set and any earlier problem cleared first. On success
 * the account is stored, Drive.schedule is called, the UI refreshes and the Drive check starts. On
 * failure the exception message, which may be null, becomes the sign-in problem.
 */
fun signIn(
    scope: CoroutineScope,
    signBusy: MutableState<Boolean>,
    signProblem: MutableState<String?>,
    activity: ComponentActivity,
    w: Words,
    store: Store,
    ctx: Context?,
    tick: MutableIntState,
    busyDrive: MutableState<Boolean>,
    consent: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    afterConsent: MutableState<Function0<Unit>?>,
    driveOffer: MutableState<Pair<CleanBackup, String>?>,
    toast: MutableState<String?>,
    toastBad: MutableState<Boolean>,
    toastKey: MutableIntState,
) {
    setSignBusy(signBusy, true)
    setSignProblem(signProblem, null)
    scope.launch {
        runCatching { GoogleAccount.signIn(activity, w) }
            .onSuccess {
                store.setAccount(it, false)
                Drive.schedule(ctx!!)
                refresh(tick)
                checkDriveAfterSignIn(
                    store, scope, busyDrive, ctx, consent, afterConsent, driveOffer, w, toast, toastBad, toastKey,
                    tick,
                )
            }
            .onFailure { setSignProblem(signProblem, it.message) }
        // signBusy clears after either outcome. The Drive check launches its own coroutine, so
        // sign-in isn't shown as busy while Drive work runs; busyDrive tracks that instead.
        setSignBusy(signBusy, false)
    }
}

private fun `ExpenseApp$lambda$104`(state: MutableState<CleanBackup>): CleanBackup = state.value

// Reads the picked file and only offers it for restore when it parses as a backup.
internal fun onBackupPicked(
    w: Words, ctx: Context, say: (String, Boolean) -> Unit,
    setImported: (CleanBackup?) -> Unit, uri: Uri?,
) {
    // A null uri, as when the picker is cancelled, returns with no message.
    if (uri == null) return
    // Read failures, including a null input stream tripping the !!, and parse failures both end as
    // null, so the user sees the notBackup message for either one.
    val parsed = runCatching {
        ctx.contentResolver.openInputStream(uri)!!.use { String(it.readBytes(), Charsets.UTF_8) }
    }.getOrNull()?.let { runCatching { Backup.clean(it) }.getOrNull() }
    if (parsed == null) say(w.notBackup, true) else setImported(parsed)
}

/**
 * Hands the backup JSON to Share.text under a file name that carries the selected day as
 * LocalDate.toString gives it (yyyy-MM-dd). Only on success is the file backup time recorded, as
 * an ISO instant that savedOn can parse back; any exception shows saveFail instead.
 */
internal fun saveBackupFile(
    activity: ComponentActivity, store: Store, day: MutableState<LocalDate>, w: Words,
    say: (String, Boolean) -> Unit, refresh: () -> Unit,
) {
    runCatching {
        Share.text(activity, "expense-backup-${day.value}.json", store.backupJson(), "application/json")
    }.onSuccess {
        store.markFileBackup(Instant.now().toString()); say(w.bkSaved, false); refresh()
    }.onFailure {
        say(w.saveFail, true)
    }
}

/**
 * Turns a stored ISO instant into a long day label in the device's time zone, going from instant
 * to zoned time to local date to its ISO string before Days.long formats it. A null input, or one
 * that Instant.parse rejects, gives "?".
 */
internal fun savedOn(w: Words, iso: String?): String {
    val d = iso?.let {
        runCatching {
            Days.long(
                Instant.parse(it).atZone(ZoneId.systemDefault())
                    .toLocalDate().toString(), w
            )
        }.getOrNull()
    }
    return d ?: "?"
}

// The fourth digit submits the PIN.
internal fun onPinKey(
    scope: CoroutineScope, pinBuf: MutableState<String>, pinMsg: MutableState<String?>,
    submit: suspend (String) -> Unit, k: String,
) {
    // "del" removes the last key, and on an empty buffer dropLast returns an empty string, so it
    // does no harm. Any other key is appended only while fewer than four are typed, so keys after
    // the fourth are dropped until the buffer shrinks.
    if (k == "del") {
        pinBuf.value = pinBuf.value.dropLast(1)
    } else if (pinBuf.value.length < 4) {
        pinBuf.value = pinBuf.value + k
        // pinMsg is cleared when a key is typed but not on delete.
        pinMsg.value = null
        if (pinBuf.value.length == 4) {
            // The four keys are copied before launching, so submit receives them even if the
            // buffer changes before the coroutine runs.
            val typed = pinBuf.value
            scope.launch {
                submit(typed)
            }
        }
    }
}

/**
 * Calls store.eraseForForgottenPin, then unlocks and closes the pad before telling the user, so
 * the toast and refresh show the unlocked state.
 */
internal fun wipePin(
    store: Store, w: Words, lock: (Boolean) -> Unit, closePad: () -> Unit,
    toast: (String, Boolean) -> Unit,
    refresh: () -> Unit,
) {
    store.eraseForForgottenPin()
    lock(false); closePad()
    toast(w.pinErased, false); refresh()
}

/**
 * Saves the amount job: when job.editing holds an entry it is updated, otherwise a new entry is
 * added. The category name is looked up before the write for use in the message, and the amount is
 * formatted with Money.rupee. For a new entry, Days.dayWord describes date relative to the
 * selected day. Whether the write succeeds or throws, the job is cleared and the UI refreshes, so
 * a failed save still closes the job and shows saveFail.
 */
internal fun saveEntry(
    w: Words, store: Store, say: (String, Boolean) -> Unit, set: (AmountJob?) -> Unit, refresh: () -> Unit,
    job: AmountJob, day: MutableState<LocalDate>, catId: String, amt: Double, date: String, mode: String, note: String,
) {
    val cn = cname(w, store.cat(catId))
    runCatching {
        // say returns Unit, not null, so the run branch executes only when editing is null.
        job.editing?.let {
            store.update(it, date, catId, amt, mode, note)
            say(w.updated(Money.rupee(amt), cn), false)
        } ?: run {
            store.add(date, catId, amt, mode, note)
            say(w.saved(Money.rupee(amt), cn,
                Days.dayWord(date, w, day.value)), false)
        }
    }.onFailure {
        say(w.saveFail, true)
    }
    set(null)
    refresh()
}

/**
 * Removes the entry, clears the job, reports and refreshes, with no error handling, so an
 * exception from remove skips the steps after it.
 */
internal fun deleteEntry(
    store: Store, e: Entry, w: Words, set: (AmountJob?) -> Unit,
    say: (String, Boolean) -> Unit, refresh: () -> Unit,
) {
    store.remove(e); set(null); say(w.deleted, false); refresh()
}

/**
 * Adds a category after two checks. An empty name shows typeName. A name that matches an existing
 * name ignoring case, or equals an existing kn exactly, shows exists. Either rejection returns
 * with setAdding untouched.
 */
internal fun addCategory(
    w: Words, store: Store, say: (String, Boolean) -> Unit, setAdding: (Boolean) -> Unit,
    refresh: () -> Unit, name: String, icon: String, group: String,
) {
    if (name.isEmpty()) { say(w.typeName, true); return }
    if (store.data.cats.any { it.name.equals(name, ignoreCase = true) || it.kn == name }) { say(w.exists, true); return }
    // The id is "c" followed by the current epoch millis. The new list is the old one plus the new
    // category, written back through setCats.
    store.setCats(store.data.cats + Category(
        "c" + System.currentTimeMillis(),
        name, "", icon, group, true,
    ))
    setAdding(false); say(w.created(name), false); refresh()
}

/**
 * The request is cleared before its callback runs, so a callback that opens a new calendar request
 * keeps it rather than having it cleared afterwards.
 */
internal fun onCalOk(req: CalReq, setCal: (CalReq?) -> Unit, v: String) {
    setCal(null)
    req.onOk(v)
}

/**
 * Hands the backup to store.replaceAll. Success reports backup.entries.size as the restored count,
 * and failure shows saveFail. The imported backup is cleared and the UI refreshes in both cases.
 */
internal fun restoreBackup(
    store: Store, backup: CleanBackup, w: Words, say: (String, Boolean) -> Unit,
    setImported: (CleanBackup?) -> Unit, refresh: () -> Unit,
) {
    runCatching {
        store.replaceAll(backup)
    }.onSuccess {
        say(w.restored(backup.entries.size), false)
    }.onFailure {
        say(w.saveFail, true)
    }
    setImported(null)
    refresh()
}

/**
 * The question is cleared before onYes runs, so an onYes that asks a follow-up question keeps the
 * new one on screen.
 */
internal fun onAskYes(ask: Ask, setAsk: (Ask?) -> Unit) {
    setAsk(null)
    ask.onYes()
}

private fun invokeWithInt(function: (Int) -> Unit, i: Int) {
    function(i)
}

private fun setTick(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setDateState6(state: MutableState<LocalDate>, date: LocalDate) {
    state.value = date
}

private fun setToastText(state: MutableState<String?>, s: String) {
    state.value = s
}

private fun setToastKey(state: MutableIntState, i: Int) {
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

internal fun setAmountJob(state: MutableState<AmountJob?>, job: AmountJob?) {
    state.value = job
}

internal fun setCalReq(state: MutableState<CalReq?>, req: CalReq?) {
    state.value = req
}

internal fun setAskState49(state: MutableState<Ask?>, ask: Ask?) {
    state.value = ask
}

internal fun setPdfChoiceState52(state: MutableState<PdfChoice?>, choice: PdfChoice?) {
    state.value = choice
}

private fun setSignProblem(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setPinMode(state: MutableState<PinMode?>, mode: PinMode?) {
    state.value = mode
}

internal fun setPinEntry(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setPinFirst(state: MutableState<String>, s: String) {
    state.value = s
}

private fun setPinHint(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun setPinAction(state: MutableState<(() -> Unit)?>, function: (() -> Unit)?) {
    state.value = function
}

private fun setShakeKey(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setLockoutUntil(state: MutableLongState, l: Long) {
    state.longValue = l
}

private fun setPinAttempts(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun setConsentAction(state: MutableState<(() -> Unit)?>, function: (() -> Unit)?) {
    state.value = function
}

private fun setDriveOffer(state: MutableState<Pair<CleanBackup, String>?>, pair: Pair<CleanBackup, String>?) {
    state.value = pair
}

private fun setBackupState105(state: MutableState<CleanBackup?>, backup: CleanBackup?) {
    state.value = backup
}

// Re-runs ExpenseApp with the same arguments when its scope recomposes.
@Composable
private fun rerunExpenseApp(
    activity: ComponentActivity,
    awayMs: Long,
    resumeTick: Int
) {
    ExpenseApp(activity, awayMs, resumeTick)
}

// Re-runs MainScreens with the same arguments when its scope recomposes.
@Composable
private fun rerunMainScreens(
    words: Words,
    lang: String,
    onLang: (String) -> Unit,
    avatar: String?,
    tab: Int,
    onTab: (Int) -> Unit,
    onShare: () -> Unit,
    content: @Composable () -> Unit
) {
    MainScreens(words, lang, onLang, avatar, tab, onTab, onShare, content)
}
