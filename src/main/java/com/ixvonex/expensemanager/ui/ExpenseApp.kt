/*
 * Root composable for the expense app. It keeps all screen state in remembered Compose state,
 * reads the shared Store through `store.data`, and uses the `tick` counter to force a
 * recomposition after the store changes. Each pass chooses one of three pages: the sign-in gate,
 * the PIN pad, or the main tabs. Sheets, confirmations and the toast are then drawn over that page
 * in a fixed order. Each new `resumeTick` from the host refreshes the date and can lock the app
 * again. `MainScreens` supplies the header, the scrolling body and the bottom tab bar around the
 * tab content.
 */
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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixvonex.expensemanager.R
import com.ixvonex.expensemanager.Words

/**
 * `activity` is the host for the result launchers, sharing and sign-in. `awayMs` is only compared
 * with one minute when `resumeTick` changes, so a new `awayMs` alone does not lock the app.
 */
@Composable
fun ExpenseApp(activity: ComponentActivity, awayMs: Long, resumeTick: Int) {
    val ctx = activity.applicationContext
    // Remembered so every recomposition uses the same Store. It is built from the application
    // context rather than the activity.
    val store = remember { Store.get(ctx) }
    val scope = rememberCoroutineScope()

    // UI state
    val tick = remember { mutableIntStateOf(0) }
    // Held in state so the resume effect can move it forward. Sheets and the calendar then see the
    // current day, for example after midnight has passed while the app was away.
    val today = remember { mutableStateOf(LocalDate.now()) }
    // Any language code other than "kn" falls back to the English words.
    val w = if (store.data.lang == "kn") KN else EN
    tick.intValue // read so that store changes recompose the screen
    fun refresh() = refresh(tick) // force recomposition after a store mutation
    val toast = remember { mutableStateOf<String?>(null) }
    val toastBad = remember { mutableStateOf(false) }
    val toastKey = remember { mutableIntStateOf(0) }
    // Keyed on `toastKey`, so a new key cancels a running delay and starts a fresh 2400 ms
    // countdown. When no message is set, the effect does nothing.
    LaunchedEffect(toastKey.intValue) { if (toast.value != null) { delay(2400); toast.value = null } }
    fun say(msg: String, alert: Boolean = false) = say(toast, toastBad, toastKey, msg, alert)
    // Tab index 0 to 3, matching the order of the bottom bar in `MainScreens`.
    val tab = remember { mutableIntStateOf(0) }

    // Inputs kept for the main tabs
    val query = remember { mutableStateOf("") }
    val year = remember { mutableIntStateOf(today.value.year) }
    // Zero-based month: March has a `monthValue` of 3 and is stored as 2.
    val month = remember { mutableIntStateOf(today.value.monthValue - 1) }
    val filterDay = remember { mutableStateOf<String?>(null) }
    val filterCat = remember { mutableStateOf<String?>(null) }

    // Sheets / dialogs
    val amountJob = remember { mutableStateOf<AmountJob?>(null) }
    // A non-null request opens the CalendarSheet drawn further down. Setting it back to null
    // closes the sheet.
    val cal = remember { mutableStateOf<CalReq?>(null) }
    val newCat = remember { mutableStateOf(false) }
    var showShare by remember { mutableStateOf(false) }
    // A non-null Ask shows the shared Confirm dialog near the end of the Box. The Ask carries the
    // action that runs on yes.
    val askConfirm = remember { mutableStateOf<Ask?>(null) }
    val pdfChoice = remember { mutableStateOf(PdfChoice()) }
    val busyPdf = remember { mutableStateOf(false) }
    val busyDrive = remember { mutableStateOf(false) }
    val signBusy = remember { mutableStateOf(false) }
    val signProblem = remember { mutableStateOf<String?>(null) }

    // PIN lock
    val locked = remember { mutableStateOf(store.data.pinHash != null) }
    // When a PIN hash exists, the app starts locked with the pad in UNLOCK mode. Otherwise
    // `pinMode` is null and no pad is shown until a mode is set.
    val pinMode = remember { mutableStateOf<PinMode?>(if (store.data.pinHash != null) PinMode.UNLOCK else null) }
    val pinEntry = remember { mutableStateOf("") }
    val pinPending = remember { mutableStateOf("") }
    val pinMsg = remember { mutableStateOf<String?>(null) }
    val pinDone = remember { mutableStateOf<(() -> Unit)?>(null) }
    val fails = remember { mutableIntStateOf(0) }
    // Deadline in epoch milliseconds for the wrong-PIN wait. 0 means no wait is running.
    val waitUntil = remember { mutableLongStateOf(0L) }
    val shake = remember { mutableIntStateOf(0) }

    // Runs on first composition and again each time `resumeTick` changes. It updates today's date.
    // It locks again only if a PIN is set, the app is not already locked and more than 60000 ms
    // have passed. It ends with a refresh so the screen redraws.
    LaunchedEffect(resumeTick) {
        today.value = LocalDate.now()
        // lock again after more than a minute away
        if (store.data.pinHash != null && !locked.value && awayMs > 60000L)
            lockApp(amountJob, cal, newCat, locked, pinMode, pinDone, pinEntry, pinMsg)
        refresh()
    }
    // count down the wait after too many wrong PINs
    LaunchedEffect(waitUntil.longValue) {
        // Keyed on the deadline, so a new deadline restarts this loop. The message rounds the
        // remaining time up: 1500 ms left shows 2 seconds and 1 ms left shows 1.
        while (waitUntil.longValue > System.currentTimeMillis()) {
            pinMsg.value = w.pinWait(((waitUntil.longValue - System.currentTimeMillis() + 999) / 1000).toInt())
            delay(1000)
        }
        // The check skips the reset when no wait was set, so an existing PIN message is not
        // cleared. Writing 0 re-keys the effect once more, and that pass does nothing.
        if (waitUntil.longValue != 0L) { waitUntil.longValue = 0L; pinMsg.value = null }
    }

    // Drive / import
    val afterConsent = remember { mutableStateOf<(() -> Unit)?>(null) }
    // The callback is taken and cleared before it runs, so it runs at most once per consent. If
    // consent is not granted, only the Drive busy flag is cleared.
    val consent = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { r ->
        val cb = afterConsent.value; afterConsent.value = null
        if (r.resultCode == Activity.RESULT_OK) cb?.invoke() else { busyDrive.value = false }
    }
    // A found Drive backup paired with its saved text. A non-null value shows the restore offer
    // below.
    val driveOffer = remember { mutableStateOf<Pair<CleanBackup, String>?>(null) }
    val importFile = remember { mutableStateOf<CleanBackup?>(null) }
    // OpenDocument gives a null Uri when the picker is cancelled. `onBackupPicked` receives the
    // Uri unchanged, and a parsed backup is put in `importFile` for the preview confirm.
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        onBackupPicked(w, ctx, ::say, { importFile.value = it }, uri)
    }

    /** Either a gate page (sign-in or PIN pad) or the main tabs, with modal layers drawn on top. */
    Box(Modifier.fillMaxSize().background(C.bg)) {
        // Read once per composition. All three branches see the same snapshot.
        val data = store.data
        // The gate stays up until an account is set or guest mode is chosen. The guest callback
        // below sets no account with guest set to true.
        val needsGate = data.account == null && !data.guest
        if (needsGate) {
            SignInScreen(
                w, data.lang,
                { l -> store.setLang(l); refresh() },
                signBusy.value, signProblem.value,
                SignInAction(scope, signBusy, signProblem, activity, w, store, ctx, tick, busyDrive, consent, afterConsent, driveOffer, toast, toastBad, toastKey),
                { store.setAccount(null, true); refresh() }
            )
        } else if (locked.value || pinMode.value != null) {
            // SET1 asks for a new PIN, SET2 asks for it again, and VERIFY asks for the current
            // one. UNLOCK or null shows the plain enter prompt.
            val title = when (pinMode.value) {
                PinMode.SET1 -> w.pinNew
                PinMode.SET2 -> w.pinAgain
                PinMode.VERIFY -> w.pinCurrent
                else -> w.pinEnter
            }
            // The countdown flag is worked out from the clock on each composition. The effect
            // above, which writes `pinMsg` every second, keeps it updated.
            LockScreen(
                w, title, pinEntry.value.length,
                pinMsg.value, waitUntil.longValue > System.currentTimeMillis(),
                shake.intValue, pinMode.value != PinMode.UNLOCK,
                pinMode.value == PinMode.UNLOCK,
                { d ->
                    // The fourth digit hands the PIN to pinComplete.
                    onPinKey(scope, pinEntry, pinMsg, { typed ->
                        PinSubmit(typed, pinEntry, w, store, pinMode, pinPending, pinDone, pinMsg, shake,
                            toast, toastBad, toastKey, tick, locked, fails, waitUntil).invoke(scope)
                    }, d)
                },
                { pinPending.value = ""; closePad(pinMode, pinEntry) },
                {
                    // Forgetting the PIN needs two danger confirmations in a row. The first yes
                    // replaces the dialog with the second question, and only the second yes calls
                    // `wipePin`.
                    askConfirm.value = Ask(w.pinForgotQ1, w.yes, w.no, danger = true) {
                        askConfirm.value = Ask(w.pinForgotQ2, w.yes, w.no, danger = true) {
                            // `wipePin` gets setters rather than state. One sets `locked`, one
                            // closes the pad, and the others show a toast and refresh.
                            wipePin(store, w, { locked.value = it }, { closePad(pinMode, pinEntry) }, ::say, ::refresh)
                        }
                    }
                }
            )
        } else {
            // Main tabs
            val name = (data.account?.name?.ifEmpty { data.account?.email } ?: "")
                .take(1).uppercase().takeIf { it.isNotEmpty() }
            // The avatar letter is the uppercased first character of the account name, or of the
            // email when the name is empty. A name starting "r" gives "R". With no account, or
            // with empty name and email, it is null and no avatar is drawn.
            MainScreens(
                w, data.lang,
                { l -> store.setLang(l); refresh() },
                name,
                tab.intValue, { t -> tab.intValue = t },
                { showShare = true }
            ) {
                // `this` is the outer BoxScope, since the content lambda has no receiver.
                // TabContent is built and invoked again on each recomposition of this slot, with
                // all the shared state passed by reference.
                TabContent(store, w, data, this, scope, ctx, consent, activity, importer, tick, tab, today, query,
                    busyDrive, toast, toastBad, toastKey, afterConsent, amountJob, newCat, filterDay, filterCat, year, month, cal,
                    askConfirm, busyPdf, signBusy, signProblem, driveOffer, pdfChoice, pinMode, pinDone, pinEntry, pinMsg).invoke()
            }
        }

        // ── modal layers drawn over either state ──
        amountJob.value?.let { job ->
            AmountSheet(
                job, store, w, today.value,
                { cur, done -> cal.value = CalReq(w.calTitleEntry, w.calUse, cur, done) },
                { cat, amt, date, mode, note ->
                    saveEntry(w, store, ::say, { amountJob.value = it }, ::refresh, job, today, cat, amt, date, mode, note)
                },
                { e ->
                    askConfirm.value = Ask(w.delQ(cname(w, store.cat(e.cat)), Money.rupee(e.amt)), w.yes, w.no, danger = true) {
                        // Deletion runs only after the user answers yes in the confirm that
                        // replaced `askConfirm`. It is then closed through the setter for
                        // `amountJob`.
                        deleteEntry(store, e, w, { amountJob.value = it }, ::say, ::refresh)
                    }
                },
                { say(w.enterAmt, true) },
                { amountJob.value = null }
            )
        }
        // The sheet stays open until `addCategory` clears `newCat` through the setter, or the user
        // dismisses it.
        if (newCat.value) NewCatSheet(w, { name, icon, group ->
            addCategory(w, store, ::say, { newCat.value = it }, ::refresh, name, icon, group)
        }) { newCat.value = false }
        // Sending the share message also closes the sheet. Dismissing closes it without sharing.
        if (showShare) ShareAppSheet(w, { Share.message(activity, w.shareApp, w.shareMsg); showShare = false }) { showShare = false }

        // The picked value goes through `onCalOk` together with a setter, so that function decides
        // whether the calendar closes.
        cal.value?.let { req ->
            CalendarSheet(req.title, req.ok, req.value, store, w, today.value, { picked -> onCalOk(req, { cal.value = it }, picked) }) { cal.value = null }
        }

        // restore import preview confirm
        importFile.value?.let { backup ->
            Confirm(w.restoreQ(backup.entries.size, savedOn(w, backup.saved)), w.restoreIt, w.cancel, {
                // A restore from a picked file clears the preview through the setter it is given.
                restoreBackup(store, backup, w, ::say, { importFile.value = it }, ::refresh)
            }, { importFile.value = null })
        }

        // The pair is destructured into the backup and its saved text, which is shown as the save
        // date.
        driveOffer.value?.let { (backup, saved) ->
            Confirm(w.foundDrive(backup.entries.size, savedOn(w, saved)), w.restoreIt, w.notNow, {
                // The setter ignores the value it receives, so any call through it clears the
                // offer.
                restoreBackup(store, backup, w, ::say, { driveOffer.value = null }, ::refresh)
            }, { driveOffer.value = null })
        }

        // The yes path goes through `onAskYes` with a setter. This lets an action put a follow-up
        // Ask in place, as the two-step forgot-PIN flow does.
        askConfirm.value?.let { a ->
            Confirm(a.text, a.yes, a.no, { onAskYes(a) { askConfirm.value = it } }, { askConfirm.value = null }, a.danger)
        }

        // Drawn last in the Box, so the toast sits above every sheet and dialog on the gate, the
        // lock pad and the main tabs.
        Toast(toast.value, toastBad.value)
    }
}

// Main screen: header, the scrollable body with its content slot, and the bottom tab bar.
@Composable
internal fun MainScreens(
    words: Words,
    lang: String,
    onLang: (String) -> Unit,
    avatar: String?,
    tab: Int,
    onTab: (Int) -> Unit,
    onShare: () -> Unit,
    content: @Composable () -> Unit
) {
    // On any tab but the first, Back returns to tab 0 instead of exiting the app.
    BackHandler(enabled = tab != 0) { onTab(0) }
    // Status bar padding keeps the header clear of the system bar. The nav bar below handles the
    // navigation bar inset itself.
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        // Weight 1f gives the body all the height left above the tab bar. Only this column
        // scrolls, so the bar stays fixed at the bottom.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Logo(56.dp, radius = 12.dp)
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    // Fixed title, not taken from `words`, so it is the same in both languages.
                    Text(
                        "BLUE HARBOR INSTITUTE",
                        color = C.yellow,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Black,
                        lineHeight = 18.sp
                    )
                    Text(
                        words.appName.uppercase(),
                        color = C.muted,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 1.2.sp
                    )
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The round pill uses the same shape for the clip and the border, so the tap
                // ripple stays inside the outline.
                Text(
                    "📤 ${words.shareApp}",
                    Modifier
                        .clip(RoundedCornerShape(99.dp))
                        .border(1.dp, C.yellowDim, RoundedCornerShape(99.dp))
                        .clickable(role = Role.Button, onClick = onShare)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = C.yellow,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // The weighted spacer pushes the avatar and the language switch to the right edge.
                Box(Modifier.weight(1f))
                // Tapping the avatar opens tab 3, the backup entry in the tab list below.
                if (avatar != null) Avatar(avatar) { onTab(3) }
                LangSwitch(lang, onLang)
            }
            // The tab content sits inside the scrolling column, so it scrolls together with the
            // header rows.
            content()
        }
        // The background is set before the navigation bar padding, so the bar colour also fills
        // the inset under the system navigation bar.
        Row(
            Modifier
                .fillMaxWidth()
                .background(C.nav)
                .navigationBarsPadding(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The third value in each triple is the tab index. It must match the values used
            // elsewhere: 0 is the default and Back target, and 3 is the avatar target.
            listOf(
                Triple(R.drawable.nav_home, words.navAdd, 0),
                Triple(R.drawable.nav_month, words.navMonth, 1),
                Triple(R.drawable.nav_cats, words.navCats, 2),
                Triple(R.drawable.nav_backup, words.navBackup, 3)
            ).forEach { (icon, label, index) ->
                val selected = tab == index
                // Each item has weight 1f, so the four tabs share the width equally and the whole
                // column is the tap target.
                Column(
                    Modifier.weight(1f)
                        .clickable(role = Role.Tab) { onTab(index) }
                        .padding(top = 8.dp, bottom = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Capsule behind the icon, tinted when selected.
                    Box(
                        Modifier
                            .size(60.dp, 30.dp)
                            .clip(RoundedCornerShape(15.dp))
                            .background(if (selected) C.yellowTint else C.nav),
                        contentAlignment = Alignment.Center
                    ) {
                        // No content description is set because the text label under the icon
                        // names the tab.
                        Icon(
                            painter = painterResource(icon),
                            contentDescription = null,
                            modifier = Modifier.size(22.dp),
                            tint = if (selected) C.yellow else C.muted
                        )
                    }
                    // A selected tab gets the ink colour for its label and yellow for its icon.
                    // The others are muted.
                    Text(label, color = if (selected) C.ink else C.muted, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
    }
}
