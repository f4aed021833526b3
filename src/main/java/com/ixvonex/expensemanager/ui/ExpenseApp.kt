package com.ixvonex.expensemanager.ui

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.ixvonex.expensemanager.CleanBackup
import com.ixvonex.expensemanager.EN
import com.ixvonex.expensemanager.KN
import com.ixvonex.expensemanager.Money
import com.ixvonex.expensemanager.Share
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.cname
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ExpenseApp(activity: ComponentActivity, awayMs: Long, resumeTick: Int) {
    val ctx = activity.applicationContext
    val store = remember { Store.get(ctx) }
    val scope = rememberCoroutineScope()

    // UI state
    var tick by remember { mutableIntStateOf(0) }
    var today by remember { mutableStateOf(LocalDate.now()) }
    val w = if (store.data.lang == "kn") KN else EN
    tick // read so that store changes recompose the screen
    fun refresh() { tick++ } // force recomposition after a store mutation
    var toast by remember { mutableStateOf<String?>(null) }
    var toastBad by remember { mutableStateOf(false) }
    var toastKey by remember { mutableIntStateOf(0) }
    // Keyed on toastKey so every say() restarts the 2.4 s timer, and a newer message gets its full
    // time instead of being cut short by the old one.
    LaunchedEffect(toastKey) { if (toast != null) { delay(2400); toast = null } }
    // The key bump is what restarts the timer, even when the same text is shown twice.
    fun say(msg: String, alert: Boolean = false) { toast = msg; toastBad = alert; toastKey++ }
    var tab by remember { mutableIntStateOf(0) }

    // Inputs kept for the main tabs
    var category by remember { mutableStateOf("") }
    var year by remember { mutableIntStateOf(today.year) }
    // Zero-based month, 0 to 11.
    var month by remember { mutableIntStateOf(today.monthValue - 1) }

    // Sheets / dialogs
    var editCat by remember { mutableStateOf<Any?>(null) }
    var pickedCat by remember { mutableStateOf<Any?>(null) }
    var amountJob by remember { mutableStateOf<AmountJob?>(null) }
    var cal by remember { mutableStateOf<CalReq?>(null) }
    var newCat by remember { mutableStateOf(false) }
    var showShare by remember { mutableStateOf(false) }
    var askConfirm by remember { mutableStateOf<Ask?>(null) }
    var showPdf by remember { mutableStateOf(PdfChoice()) }
    var showPrivacy by remember { mutableStateOf(false) }
    var busyDrive by remember { mutableStateOf(false) }
    var signBusy by remember { mutableStateOf(false) }
    var signProblem by remember { mutableStateOf<String?>(null) }

    // PIN lock
    var locked by remember { mutableStateOf(store.data.pinHash != null) }
    // The app starts locked whenever a PIN hash is stored.
    var pinMode by remember { mutableStateOf<PinMode?>(if (store.data.pinHash != null) PinMode.UNLOCK else null) }
    var pinEntry by remember { mutableStateOf("") }
    var pinPending by remember { mutableStateOf("") }
    var pinMsg by remember { mutableStateOf<String?>(null) }
    var pinDone by remember { mutableStateOf<(() -> Unit)?>(null) }
    var fails by remember { mutableIntStateOf(0) }
    var waitUntil by remember { mutableLongStateOf(0L) }
    var shake by remember { mutableIntStateOf(0) }

    // ── PIN helpers ──
    fun closePad() { pinMode = null; pinEntry = "" }
    fun lockApp() {
        // Modal layers are drawn over the pad too, so open sheets are closed here or they would
        // stay usable while locked.
        amountJob = null; cal = null; newCat = false
        locked = true; pinMode = PinMode.UNLOCK; pinDone = null; pinEntry = ""; pinMsg = null
    }

    // Also runs on first composition. Refreshing today lets the date move forward after the app
    // sat in the background.
    LaunchedEffect(resumeTick) {
        today = LocalDate.now()
        // lock again after more than a minute away
        if (store.data.pinHash != null && !locked && awayMs > 60000L) lockApp()
        refresh()
    }
    // count down the wait after too many wrong PINs
    LaunchedEffect(waitUntil) {
        while (waitUntil > System.currentTimeMillis()) {
            // Rounds the remaining time up to whole seconds: 1500 ms left gives (1500 + 999) /
            // 1000 = 2.
            pinMsg = w.pinWait(((waitUntil - System.currentTimeMillis() + 999) / 1000).toInt())
            delay(1000)
        }
        // Skipped when no wait was ever set, so an unrelated pinMsg isn't cleared on first
        // composition.
        if (waitUntil != 0L) { waitUntil = 0L; pinMsg = null }
    }

    // Drive / import
    var afterConsent by remember { mutableStateOf<(() -> Unit)?>(null) }
    val consent = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { r ->
        val cb = afterConsent; afterConsent = null
        // On cancel the continuation is dropped and the busy flag cleared.
        if (r.resultCode == Activity.RESULT_OK) cb?.invoke() else { busyDrive = false }
    }
    var driveOffer by remember { mutableStateOf<Pair<CleanBackup, String>?>(null) }
    var importFile by remember { mutableStateOf<CleanBackup?>(null) }
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        try {
            val text = ctx.contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() } ?: ""
            val parsed = com.ixvonex.expensemanager.Data.cleanBackup(com.ixvonex.expensemanager.Data.parse(text))
            // Both a null parse result and any thrown exception end in the same import error.
            if (parsed == null) say(w.importErr, true)
            else { importFile = parsed }
        } catch (_: Exception) { say(w.importErr, true) }
    }

    fun signIn() {
        signBusy = true; signProblem = null
        scope.launch {
            val account = try {
                GoogleAuth.signIn(activity)
            } catch (e: Exception) {
                null
            }
            signBusy = false
            if (account == null) {
                signProblem = w.googleFail
                return@launch
            }
            store.setAccount(account, false)
            refresh()
            busyDrive = true
            // If Drive needs consent, the continuation waits in afterConsent until the consent
            // result comes back OK.
            DriveSync.findBackup(ctx, onConsent = { request, next ->
                afterConsent = next
                consent.launch(request)
            }) { found ->
                busyDrive = false
                if (found != null) { driveOffer = found }
            }
        }
    }

    fun savedOn(saved: String): String {
        // Reads the first 10 characters as an ISO date; anything unparseable is shown as given.
        val date = runCatching { LocalDate.parse(saved.take(10)) }.getOrNull() ?: return saved
        // Identity check on the word set picks the month-name locale.
        val locale = if (w === KN) Locale("kn") else Locale.ENGLISH
        return date.format(DateTimeFormatter.ofPattern("d MMM yyyy", locale))
    }

    /** Either a gate page (sign-in or PIN pad) or the main tabs, with modal layers drawn on top. */
    Box(Modifier.fillMaxSize().background(C.bg)) {
        val data = store.data
        // The sign-in gate shows until the user has an account or chose guest.
        val needsGate = data.account == null && !data.guest
        if (needsGate) {
            SignInScreen(
                w, data.lang,
                { l -> store.setLang(l); refresh() },
                signBusy, signProblem,
                ::signIn,
                { store.setAccount(null, true); refresh() }
            )
        } else if (locked || pinMode != null) {
            val title = when (pinMode) {
                PinMode.SET1 -> w.pinNew
                PinMode.SET2 -> w.pinAgain
                PinMode.VERIFY -> w.pinCurrent
                else -> w.pinEnter
            }
            LockScreen(
                w, title, pinEntry.length,
                pinMsg, waitUntil > System.currentTimeMillis(),
                shake, pinMode != PinMode.UNLOCK,
                pinMode == PinMode.UNLOCK,
                { d ->
                    if (pinEntry.length < 6) {
                        pinEntry += d
                        if (pinEntry.length == 6) {
                            // Hashed once at the sixth digit. SET1 keeps the raw entry instead,
                            // for comparison in SET2.
                            val h = com.ixvonex.expensemanager.Crypto.hex(com.ixvonex.expensemanager.Crypto.pinHash(pinEntry))
                            when (pinMode) {
                                PinMode.SET1 -> { pinPending = pinEntry; pinMsg = null; pinMode = PinMode.SET2; pinEntry = "" }
                                PinMode.SET2 -> {
                                    // Both entries are compared as plain digits. On a match the
                                    // hash is stored.
                                    if (pinPending == pinEntry) {
                                        store.update { it.copy(pinHash = h) }
                                        fails = 0
                                        say(w.pinSet)
                                        val next = pinDone; pinDone = null
                                        // pinDone is taken and cleared before the pad closes and
                                        // it runs, so it runs at most once and may open the pad
                                        // again.
                                        pinPending = ""; closePad(); next?.invoke(); refresh()
                                    } else {
                                        // A mismatch restarts from the first entry, not just the
                                        // second.
                                        pinPending = ""; pinEntry = ""; pinMode = PinMode.SET1
                                        pinMsg = w.pinMismatch; shake++
                                    }
                                }
                                PinMode.VERIFY -> {
                                    if (h == store.data.pinHash) {
                                        fails = 0; locked = false; closePad()
                                        val next = pinDone; pinDone = null
                                        // A verified PIN runs the action that asked for it. UNLOCK
                                        // below never does.
                                        next?.invoke()
                                    } else {
                                        fails++; shake++; pinEntry = ""
                                        pinMsg = w.badPin
                                        // Five wrong PINs in a row start a 30 s wait. The count
                                        // restarts, so the next wait comes after five more
                                        // failures.
                                        if (fails >= 5) { fails = 0; waitUntil = System.currentTimeMillis() + 30000 }
                                    }
                                }
                                PinMode.UNLOCK -> {
                                    if (h == store.data.pinHash) {
                                        fails = 0; locked = false
                                        closePad()
                                    } else {
                                        fails++; shake++; pinEntry = ""
                                        pinMsg = w.badPin
                                        if (fails >= 5) { fails = 0; waitUntil = System.currentTimeMillis() + 30000 }
                                    }
                                }
                                null -> Unit
                            }
                        }
                    }
                },
                { pinPending = ""; closePad() },
                {
                    // Two confirmations are needed before the wipe.
                    askConfirm = Ask(w.pinForgotQ1, w.yes, w.no, danger = true) {
                        askConfirm = Ask(w.pinForgotQ2, w.yes, w.no, danger = true) {
                            store.wipe()
                            locked = false; pinMode = null; pinEntry = ""
                            say(w.pinForgot, true); refresh()
                        }
                    }
                }
            )
        } else {
            // Main tabs
            val name = (data.account?.name?.ifEmpty { data.account?.email } ?: "")
                .take(1).uppercase().takeIf { it.isNotEmpty() }
            MainScreens(
                w, data.lang,
                { l -> store.setLang(l); refresh() },
                name,
                tab, { t -> tab = t },
                { showShare = true }
            ) {
                TabBody(tab, store, w, today, ::refresh, ::say)
            }
        }

        // ── modal layers drawn over either state ──
        amountJob?.let { job ->
            AmountSheet(
                job, store, w, today,
                { cur, done -> cal = CalReq(w.calTitleEntry, w.calUse, cur, done) },
                { cat, amt, note, date, editId ->
                    store.saveEntry(editId, cat, amt, note, date)
                    amountJob = null
                    say(w.saved); refresh()
                },
                { e ->
                    askConfirm = Ask(w.delQ(cname(w, store.cat(e.cat)), Money.rupee(e.amt)), w.yes, w.no, danger = true) {
                        store.deleteEntry(e.id, e.date); amountJob = null; say(w.deleted); refresh()
                    }
                },
                { say(w.enterAmt, true) },
                { amountJob = null }
            )
        }
        if (newCat) NewCatSheet(w, { name, icon, color ->
            store.addCat(name, icon, color); newCat = false; say(w.saved); refresh()
        }) { newCat = false }
        if (showShare) ShareAppSheet(w, { Share.message(activity, w.shareApp, w.shareMsg); showShare = false }) { showShare = false }

        cal?.let { req ->
            CalendarSheet(req.title, req.ok, req.value, store, w, today, { picked -> cal = null; req.done(picked) }) { cal = null }
        }

        // restore import preview confirm
        importFile?.let { backup ->
            Confirm(w.restoreQ(backup.entries.size, savedOn(backup.saved)), w.restoreIt, w.cancel, {
                // Replaces all stored data with the backup, not a merge.
                store.replaceAll(backup)
                say(w.restored(backup.entries.size))
                importFile = null
                refresh()
            }, { importFile = null })
        }

        driveOffer?.let { (backup, saved) ->
            Confirm(w.foundDrive(backup.entries.size, savedOn(saved)), w.restoreIt, w.notNow, {
                store.replaceAll(backup)
                say(w.restored(backup.entries.size))
                driveOffer = null
                refresh()
            }, { driveOffer = null })
        }

        askConfirm?.let { a ->
            Confirm(a.text, a.yes, a.no, { askConfirm = null; a.cb() }, { askConfirm = null }, a.danger)
        }

        Toast(toast, toastBad)
    }
}
