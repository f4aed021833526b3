/*
 * Chooses which screen to show from the tab index and connects each screen's callbacks to the
 * shared state holders passed in, to Store writes, or to the backup, export and sign-in helpers.
 * Screens never open dialogs themselves: they write requests into holders such as amountJob, cal,
 * ask and pinMode. Every Store write is followed by refresh(tick), which is passed the same tick
 * holder that key() watches below. Some flows are chained through callbacks: changing or removing
 * the PIN first opens the pad in VERIFY mode and runs the next step only from its completion
 * lambda.
 */
package com.ixvonex.expensemanager.ui

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import com.ixvonex.expensemanager.AppData
import com.ixvonex.expensemanager.BuildConfig
import com.ixvonex.expensemanager.CleanBackup
import com.ixvonex.expensemanager.Csv
import com.ixvonex.expensemanager.Days
import com.ixvonex.expensemanager.Pdf
import com.ixvonex.expensemanager.Share
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words
import com.ixvonex.expensemanager.cname
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Content of the main box: shows the screen of the current tab, rebuilt whenever tick changes. */
internal class TabContent(
    private val store: Store,
    private val words: Words,
    private val data: AppData,
    private val boxScope: BoxScope,
    private val scope: CoroutineScope,
    private val context: Context,
    private val consent: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    private val activity: ComponentActivity,
    private val openDoc: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val tick: MutableIntState,
    private val tab: MutableIntState,
    private val today: MutableState<LocalDate>,
    private val query: MutableState<String>,
    private val busyDrive: MutableState<Boolean>,
    private val toast: MutableState<String?>,
    private val toastBad: MutableState<Boolean>,
    private val toastKey: MutableIntState,
    private val afterConsent: MutableState<(() -> Unit)?>,
    private val amountJob: MutableState<AmountJob?>,
    private val newCat: MutableState<Boolean>,
    private val filterDay: MutableState<String?>,
    private val filterCat: MutableState<String?>,
    private val monthY: MutableIntState,
    private val monthM: MutableIntState,
    private val cal: MutableState<CalReq?>,
    private val ask: MutableState<Ask?>,
    private val busyPdf: MutableState<Boolean>,
    private val signBusy: MutableState<Boolean>,
    private val signProblem: MutableState<String?>,
    private val driveOffer: MutableState<Pair<CleanBackup, String>?>,
    private val pdf: MutableState<PdfChoice>,
    private val pinMode: MutableState<PinMode?>,
    private val pinDone: MutableState<(() -> Unit)?>,
    private val pinEntry: MutableState<String>,
    private val pinMsg: MutableState<String?>,
) : @Composable () -> Unit {
    // Implementing the composable function type lets an instance be passed or called wherever a
    // composable lambda is expected.
    @Composable
    override fun invoke() {
        // A new tick value makes Compose treat the whole subtree as new, dropping any remembered
        // state inside the screens so they read the store again.
        key(tick.value) {
            // Index 0 is home, 1 is month, 2 is categories, and every other value, negative ones
            // included, shows the backup screen.
            when (tab.value) {
                // If neither timestamp parses, the duration falls back to now-to-now, which is
                // zero days, so no reminder shows. For example, a last backup 31 days ago gives 31
                // > 30 and shows the reminder, while exactly 30 does not. Backing up goes to Drive
                // only when an account is stored, and otherwise saves a local file. The last
                // callback opens the month tab on today's month with both filters cleared.
                0 -> HomeScreen(store, words, today.value, query.value, { query.value = it },
                    // Remind to back up when there are entries and the last backup (or first use) is over 30 days old.
                    data.entries.isNotEmpty() && runCatching { Instant.parse(data.lastBackup ?: data.firstUse) }.getOrNull()
                        .let { Duration.between(it ?: Instant.now(), Instant.now()).toDays() > 30 },
                    { if (data.account != null) backUpNow(scope, busyDrive, context, store, words, consent, toast, toastBad, toastKey, afterConsent, tick) else saveBackupFile(activity, store, today, words, { m, bad -> say(toast, toastBad, toastKey, m, bad) }, { refresh(tick) }) },
                    { amountJob.value = AmountJob(it) },
                    { newCat.value = true },
                    { amountJob.value = AmountJob(it.cat, it) },
                    { filterDay.value = null; filterCat.value = null; monthY.value = today.value.year; monthM.value = today.value.monthValue - 1; tab.value = 1 })
                // monthM is zero-based, so going back from 0 wraps to 11 in the previous year, and
                // going forward from 11 wraps to 0 in the next year. Any month change, and any
                // choice of one filter, clears the other filter, so the day and category filters
                // never apply together. A picked day string is read as year from its first four
                // characters and month from characters 5–6, so month "03" becomes monthM 2.
                1 -> MonthScreen(store, words, monthY.value, monthM.value, filterCat.value, filterDay.value,
                    { if (monthM.value == 0) { monthM.value = 11; monthY.value-- } else monthM.value--; filterCat.value = null; filterDay.value = null },
                    { if (monthM.value == 11) { monthM.value = 0; monthY.value++ } else monthM.value++; filterCat.value = null; filterDay.value = null },
                    { filterCat.value = it; filterDay.value = null },
                    { filterCat.value = null; filterDay.value = null },
                    { cal.value = CalReq(words.calTitleDay, words.calShow, filterDay.value) { d -> filterDay.value = d; filterCat.value = null; monthY.value = d.take(4).toInt(); monthM.value = d.substring(5, 7).toInt() - 1 } },
                    { amountJob.value = AmountJob(it.cat, it) })
                // Budget edits and visibility toggles rebuild the whole category list, changing
                // only the entry whose id matches.
                2 -> CatsScreen(store, words, { newCat.value = true },
                    { store.setBudget(it); say(toast, toastBad, toastKey, words.budgetSaved); refresh(tick) },
                    { c, v -> store.setCats(data.cats.map { if (it.id == c.id) it.copy(budget = v) else it }); say(toast, toastBad, toastKey, words.limitSaved); refresh(tick) },
                    { c -> store.setCats(data.cats.map { if (it.id == c.id) it.copy(hidden = !it.hidden) else it }); refresh(tick) },
                    { c ->
                        val used = store.catCount(c.id)
                        // Deletion is refused while entries still use the category, and the toast
                        // shows how many do. Otherwise nothing is removed until the user confirms
                        // the danger prompt.
                        if (used > 0) say(toast, toastBad, toastKey, words.usedIn(used), true)
                        else ask.value = Ask(words.delCatQ(cname(words, c)), words.yes, words.no, danger = true) {
                            // Removes the category by id and then rebuilds the screen.
                            store.setCats(data.cats.filter { it.id != c.id }); refresh(tick)
                        }
                    })
                else -> BackupScreen(store, words, BuildConfig.VERSION_NAME, busyDrive.value, busyPdf.value,
                    { backUpNow(scope, busyDrive, context, store, words, consent, toast, toastBad, toastKey, afterConsent, tick) },
                    { signIn(scope, signBusy, signProblem, activity, words, store, context, tick, busyDrive, consent, afterConsent, driveOffer, toast, toastBad, toastKey) },
                    { saveBackupFile(activity, store, today, words, { m, bad -> say(toast, toastBad, toastKey, m, bad) }, { refresh(tick) }) },
                    { openDoc.launch(arrayOf("application/json", "application/octet-stream", "text/plain", "*/*")) },
                    {
                        // Exports the current calendar month, using the same zero-based month
                        // convention as monthM.
                        val list = store.month(Days.ym(today.value.year, today.value.monthValue - 1))
                        // With no entries, nothing is shared and an error toast appears instead.
                        if (list.isEmpty()) say(toast, toastBad, toastKey, words.nothingExport, true)
                        else {
                            // The file name reuses the month key, and store::cat is handed to
                            // Csv.make as its lookup.
                            Share.text(activity, "expenses-" + Days.ym(today.value.year, today.value.monthValue - 1) + ".csv",
                                Csv.make(list, words, store::cat), "text/csv")
                            // Reports how many entries went into the file.
                            say(toast, toastBad, toastKey, words.exported(list.size))
                        }
                    },
                    {
                        // Takes a snapshot of every entry for the full export.
                        val list = data.entries.toList()
                        // An empty list again shows the error toast and shares nothing.
                        if (list.isEmpty()) say(toast, toastBad, toastKey, words.nothingExport, true)
                        else {
                            // LocalDate.toString() gives the ISO year-month-day form, so the file
                            // name carries today's date.
                            Share.text(activity, "expenses-all-" + today.value.toString() + ".csv",
                                Csv.make(list, words, store::cat), "text/csv")
                            say(toast, toastBad, toastKey, words.exported(list.size))
                        }
                    },
                    pdf.value, { pdf.value = it },
                    { cal.value = CalReq(words.fromLab, words.calUse, pdf.value.from) { pdf.value = pdf.value.copy(from = it) } },
                    { cal.value = CalReq(words.toLab, words.calUse, pdf.value.to) { pdf.value = pdf.value.copy(to = it) } },
                    {
                        // A null range means the period, month or from/to choice could not form a
                        // valid span.
                        val range = Pdf.range(pdf.value.period, pdf.value.month.toString(), pdf.value.from, pdf.value.to, today.value)
                        // An invalid range only shows a toast and never sets the busy flag.
                        if (range == null) say(toast, toastBad, toastKey, words.pdfBadRange, true)
                        else {
                            // The flag is set before the coroutine starts, so the screen shows it
                            // as busy on the same recomposition.
                            busyPdf.value = true
                            // Runs the export in the caller's scope, and busyPdf is passed along
                            // to it.
                            scope.launch { exportPdf(words, activity, range, context, store, today, toast, toastBad, toastKey, busyPdf) }
                        }
                    },
                    { openPad(pinMode, pinDone, pinEntry, pinMsg, PinMode.SET1, null) },
                    { openPad(pinMode, pinDone, pinEntry, pinMsg, PinMode.VERIFY) { openPad(pinMode, pinDone, pinEntry, pinMsg, PinMode.SET1, null) } },
                    { openPad(pinMode, pinDone, pinEntry, pinMsg, PinMode.VERIFY) { store.setPin(null, null); say(toast, toastBad, toastKey, words.pinRemoved); refresh(tick) } },
                    { ask.value = Ask(words.signOutQ, words.signOut, words.cancel, danger = true) { scope.launch { signOutAndRefresh(context, store, tick) } } },
                )
            }
        }
    }
}
