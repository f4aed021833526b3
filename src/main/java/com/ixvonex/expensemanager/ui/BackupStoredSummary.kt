package com.ixvonex.expensemanager.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.ixvonex.expensemanager.AppData
import com.ixvonex.expensemanager.Money
import com.ixvonex.expensemanager.Store
import com.ixvonex.expensemanager.Words

// what's stored
@Composable
fun ColumnScope.StoredSummary(w: Words, store: Store, data: AppData) {
    H4(w.storedTitle)
    val ms = store.months()
    // Months are read as "yyyy-MM" strings with the first one taken as the latest: "yyyy-03" gives
    // months[2] plus the year.
    val latest = if (ms.isNotEmpty()) "${w.months[ms[0].substring(5).toInt() - 1]} ${ms[0].take(4)}" else ""
    // The raw entry count in the text is swapped for its Money.num formatted form. Only the first
    // match is, so the year, which comes last, keeps its digits.
    Sub(w.stored(data.entries.size, ms.size, latest).replaceFirst(data.entries.size.toString(), Money.num(data.entries.size)))
}
