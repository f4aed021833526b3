/*
 * Builds a PDF report for the range r on a background dispatcher, then turns the outcome into a
 * share action and a toast. A made report is shared and announced with its page count. A too-many
 * result, an empty result or any thrown error each produce an error toast. The busyPdf flag is
 * then set back to false.
 */
package com.ixvonex.expensemanager.ui

import android.content.Context

import androidx.activity.ComponentActivity

import com.ixvonex.expensemanager.Pdf
import com.ixvonex.expensemanager.Share
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words

import java.time.LocalDate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Builds the PDF report off the main thread, shares it and reports the outcome; any failure counts as a failed export. */
internal suspend fun exportPdf(
    w: Words,
    activity: ComponentActivity,
    r: Pair<String, String>,
    ctx: Context,
    store: Store,
    today: androidx.compose.runtime.MutableState<LocalDate>,
    toast: androidx.compose.runtime.MutableState<String?>,
    toastBad: androidx.compose.runtime.MutableState<Boolean>,
    toastKey: androidx.compose.runtime.MutableIntState,
    busyPdf: androidx.compose.runtime.MutableState<Boolean>,
) {
    // Any throwable from the build becomes null through getOrNull, so failures reach the null
    // branch instead of propagating.
    val res = runCatching {
        withContext(Dispatchers.Default) {
            // The range's first and second strings are passed as the report bounds, with the
            // current value of the shared today state.
            Pdf.make(ctx, store, w, r.first, r.second, dateValue(today))
        }
    }.getOrNull()
    when (res) {
        is Pdf.Result.Made -> {
            // The file name is built from the range strings, so r = (a, b) gives
            // expense-report-a-to-b.pdf.
            Share.bytes(activity, "expense-report-${r.first}-to-${r.second}.pdf",
                res.bytes, "application/pdf")
            say(toast, toastBad, toastKey, w.pdfDone(res.pages))
        }
        is Pdf.Result.TooMany -> say(toast, toastBad, toastKey, w.pdfTooMany(res.n), bad = true)
        Pdf.Result.Empty -> say(toast, toastBad, toastKey, w.pdfNothing, bad = true)
        // The build threw.
        null -> say(toast, toastBad, toastKey, w.pdfFail, bad = true)
    }
    setExporting(busyPdf, false)
}
